/*
 * Fragment counterpart of the MVP activity base: the presenter is created and given this fragment
 * as its view in onCreate, and it is torn down in onDestroy. View callbacks go to the inherited
 * loading dialog and to toasts.
 */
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
        mPresenter = createPresenter();
        if (mPresenter != null)
            mPresenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        //销毁presenter中的view和model
        if (mPresenter != null) {
            // Detached and released before super.onDestroy is called, the reverse of the order
            // used in the activity base; a null presenter skips this.
            mPresenter.detachView();
            mPresenter.unDisposable();
            mPresenter = null;
        }
        super.onDestroy();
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
