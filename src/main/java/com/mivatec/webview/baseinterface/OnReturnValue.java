/*
 * Receives a single returned value of type T.
 */
package com.mivatec.webview.baseinterface;

public interface OnReturnValue<T> {
    void onValue(T value);
}
