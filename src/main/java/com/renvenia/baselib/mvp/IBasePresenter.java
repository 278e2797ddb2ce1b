package com.renvenia.baselib.mvp;

import io.reactivex.disposables.Disposable;

/**
 * Presenter contract that binds a view type V and tracks disposables.
 */
public interface IBasePresenter<V> {

    void attachView(V v);

    V getView();

    /**
     * @method detachView
     * @description 释放View层通用方法
     */
    void detachView();

    /**
     * @method addDisposable
     * @description 防止内存泄漏
     */
    void addDisposable(Disposable subscription);

    void unDisposable();
}
