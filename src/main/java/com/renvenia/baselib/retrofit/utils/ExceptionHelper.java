/*
 * Maps a request failure to a Chinese message for the user by testing its type in order, with a
 * generic message for anything unmatched.
 */
package com.renvenia.baselib.retrofit.utils;

import com.google.gson.JsonParseException;
import com.renvenia.baselib.retrofit.model.ApiException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * Turns a request's failure into the message shown to the user.
 */
public class ExceptionHelper {

    public static String handleException(Throwable e) {
        if (e instanceof ApiException) {
            return e.getMessage();
        } else if (e instanceof SocketTimeoutException) {
            return "网络连接超时，请稍后重试";
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return "网络连接失败，请检查网络";
        } else if (e instanceof HttpException) {
            // The HTTP status code goes into the text, so a 500 reply reads 服务器异常(500).
            return "服务器异常(" + ((HttpException) e).code() + ")";
        } else if (e instanceof JsonParseException) {
            return "数据解析错误";
        } else if (e instanceof IOException) {
            // Reached only by IOExceptions not matched above; the timeout and connect checks must
            // stay before this one, since they are IOException subclasses.
            return "网络异常，请稍后重试";
        }
        return "未知错误";
    }
}
