package com.renvenia.baselib.base;

import android.os.Bundle;

import com.renvenia.baselib.custom.CustomToast;
import com.renvenia.baselib.mvp.IBasePresenter;
import com.renvenia.baselib.mvp.IBaseView;

public abstract class BaseMvpFragment<P extends IBasePresenter> extends BaseFragment implements IBaseView {
    private P mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created only here but released in onDestroyView, so after the view is recreated from the
        // back stack getPresenter stays null.
        mPresenter = createPresenter();
        if (mPresenter != null)
            mPresenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        //销毁presenter中的view和model
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter.unDisposable();
            mPresenter = null;
        }
        super.onDestroyView();
    }

    public P getPresenter() {
        return mPresenter;
    }

    protected abstract P createPresenter();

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
