package com.renvenia.baselib.retrofit.model;

/**
 * The server's reply wrapper: Code "0" on success, otherwise Msg tells why; UserID is the asking
 * user.
 */
public class HttpResult<T> {
    private String Code;
    private String Msg;
    private T Data;
    private String UserID;

    public String getCode() {
        return Code;
    }

    public String getMsg() {
        return Msg;
    }

    public T getData() {
        return Data;
    }

    public String getUserID() {
        return UserID;
    }
}
