/*
 * Lets a bridge call finish with or without a value, or report progress.
 */
package com.mivatec.webview.baseinterface;

public interface CompletionHandler<T> {
    void complete();

    void complete(T value);

    void setProgressData(T value);
}
