/*
 * Observer base that forwards subscribe and next events to abstract hooks. Before _onError is
 * called, ExceptionHelper turns any error into a message string. Completion is ignored, and the
 * final overrides keep subclasses on these hooks.
 */
package com.renvenia.baselib.retrofit.observer;

import com.renvenia.baselib.retrofit.utils.ExceptionHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class RxObserver<T> implements Observer<T> {

    @Override
    public final void onSubscribe(Disposable d) {
        this._onStart(d);
    }

    protected abstract void _onStart(Disposable d);

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onNext(T t) {
        _onNext(t);
    }

    protected abstract void _onNext(T t);

    @Override
    public final void onError(Throwable t) {
        this._onError(ExceptionHelper.handleException(t));
    }

    protected abstract void _onError(String msg);
}
