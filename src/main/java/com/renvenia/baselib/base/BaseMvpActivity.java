/*
 * Activity base that builds a presenter through createPresenter and attaches itself as that
 * presenter's view before initView and onNewCreate run. On destroy it detaches the presenter,
 * calls unDisposable and drops it. The view callbacks send loading to the inherited dialog and
 * results to toasts.
 */
package com.renvenia.baselib.base;

import android.app.Activity;

import com.renvenia.baselib.custom.CustomToast;
import com.renvenia.baselib.mvp.IBasePresenter;
import com.renvenia.baselib.mvp.IBaseView;

public abstract class BaseMvpActivity<P extends IBasePresenter> extends BaseActivity implements IBaseView {
    private P mPresenter;
    protected Activity mActivity;

    @Override
    protected void onActCreat() {
        mActivity = this;

        // Created in onActCreat, after the layout is set; a null presenter is allowed and skips
        // both attach and teardown.
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        super.onActCreat();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁presenter中的view和model
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter.unDisposable();
            mPresenter = null;
        }
    }

    public P getPresenter() {
        return mPresenter;
    }

    public abstract P createPresenter();

    @Override
    public void showLoading(String msg) {
        showLoadingDialog(msg);
    }

    @Override
    public void dismissLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showError(String msg) {
        CustomToast.error(msg);
    }

    @Override
    public void showSucceed(String msg) {
        CustomToast.success(msg);
    }
}
