/*
 * Callbacks a presenter uses to show loading, success and error messages.
 */
package com.renvenia.baselib.mvp;

public interface IBaseView {


    void showLoading(String msg);

    void showSucceed(String msg);

    void showError(String msg);

    void dismissLoading();
}
