/*
 * Notified of scroll height changes and of reaching the bottom.
 */
package com.mivatec.webview.baseinterface;

public interface WebViewOnScrollListener {
    void onScrolledToBottom();

    void scrollHeight(int height);
}
