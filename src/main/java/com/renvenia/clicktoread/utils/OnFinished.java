/*
 * Callback that delivers either a result or a failure code and message.
 */
package com.renvenia.clicktoread.utils;

public interface OnFinished<T>
{
    public void onSucc(T result);
    public void onFail(String code, String msg);
}
