package com.renvenia.baselib.retrofit.model;

/**
 * A failure the server reported, carrying its message.
 */
public class ApiException extends RuntimeException {
    public ApiException(String message) {
        super(message);
    }
}
