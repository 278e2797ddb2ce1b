/*
 * Base presenter that holds its view weakly and collects RxJava subscriptions so they can be
 * cancelled together. getView returns null before attachView, after detachView, or once the view
 * has been garbage collected, so callers must check the result.
 */
package com.renvenia.baselib.mvp;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BasePresenterImpl<V extends IBaseView> implements IBasePresenter<V>{

    Reference<V> mViewRef;
    private CompositeDisposable mCompositeDisposable;

    @Override
    public void attachView(V mView) {
        mViewRef = new WeakReference<>(mView);
    }

    @Override
    public V getView() {
        if (isViewAttached()){
            return mViewRef.get();
        }
        return null;
    }

    private boolean isViewAttached() {
        return mViewRef != null && mViewRef.get() != null;
    }

    @Override
    public void detachView() {
        if (mViewRef != null) {
            mViewRef.clear();
            mViewRef = null;
        }
    }

    /**
     * @method 防止内存泄漏
     */
    @Override
    public void addDisposable(Disposable subscription) {
        // A disposed CompositeDisposable disposes anything added to it, so a fresh one is made
        // after unDisposable and the presenter can subscribe again.
        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(subscription);
    }

    @Override
    public void unDisposable() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }
}
