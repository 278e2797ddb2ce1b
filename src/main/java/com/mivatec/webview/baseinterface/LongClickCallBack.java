/*
 * Receives the URL of a long-pressed item.
 */
package com.mivatec.webview.baseinterface;

public interface LongClickCallBack {
    void onLongClickCallBack(String url);
}
