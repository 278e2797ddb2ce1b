/*
 * Runs the two evaluation requests through the shared API singleton and turns each response into
 * view callbacks. Both methods follow the same path. First they show a loading message and
 * register the subscription. On error they hide the message and show the error. On success they
 * stamp every item with the response's language type, split off the first item when it belongs to
 * the current user, and pass the rest on.
 */
package com.renvenia.clicktoread.mvp;

import com.renvenia.baselib.mvp.BasePresenterImpl;
import com.renvenia.baselib.retrofit.observer.RxObserver;
import com.renvenia.baselib.utils.StringUtils;
import com.renvenia.clicktoread.entity.EvaluationItem;
import com.renvenia.clicktoread.entity.EvaluationResult;
import com.renvenia.clicktoread.net.RetrofitApi;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class EvaluationPresenterImpl extends BasePresenterImpl<EvaluationContract.View>
        implements EvaluationContract.Presenter {

    @Override
    public void evaluationAudio(String textId, String filePath) {
        // The second argument is sent as the text ID of the recorded sentence, and RetrofitApi
        // delivers the response on the main thread.
        RetrofitApi.getInstance().evaluationAudio(new RxObserver<EvaluationResult>() {
            @Override
            protected void _onStart(Disposable d) {
                getView().showLoading("请稍后...");
                addDisposable(d);
            }

            @Override
            protected void _onError(String error) {
                getView().dismissLoading();
                getView().showError(error);
            }

            @Override
            protected void _onNext(EvaluationResult speakResults) {
                getView().dismissLoading();
                // The response-level language type is copied onto each non-null item, so every
                // entry the view gets carries it.
                List<EvaluationItem> list = speakResults.getItems();
                if (list != null) {
                    for (EvaluationItem item : list) {
                        if (item != null) {
                            item.setLangType(speakResults.getLangType());
                        }
                    }
                }
                //第一项若属于当前用户，单独回调并从列表中移除
                if (list != null && list.size() > 0
                        && StringUtils.isStringEqual(list.get(0).getUserID(), speakResults.getUserId())) {
                    getView().onEvaluationAudio(list.get(0));
                    list.remove(0);
                }
                // When the first item matched, the view gets the list without it: three items with
                // the user's result first arrive here as two. A null item list is passed on as
                // null.
                getView().onGetEvaluationList(list);
            }
        }, textId, filePath);
    }

    @Override
    public void querySpeackList(String textId) {
        // Same handling as evaluationAudio, but it only queries the stored list for the text,
        // without uploading audio.
        RetrofitApi.getInstance().querySpeackList(new RxObserver<EvaluationResult>() {
            @Override
            protected void _onStart(Disposable d) {
                getView().showLoading("请稍后...");
                addDisposable(d);
            }

            @Override
            protected void _onError(String error) {
                getView().dismissLoading();
                getView().showError(error);
            }

            @Override
            protected void _onNext(EvaluationResult speakResults) {
                getView().dismissLoading();
                List<EvaluationItem> list = speakResults.getItems();
                if (list != null) {
                    for (EvaluationItem item : list) {
                        if (item != null) {
                            item.setLangType(speakResults.getLangType());
                        }
                    }
                }
                //第一项若属于当前用户，单独回调并从列表中移除
                if (list != null && list.size() > 0
                        && StringUtils.isStringEqual(list.get(0).getUserID(), speakResults.getUserId())) {
                    getView().onEvaluationAudio(list.get(0));
                    list.remove(0);
                }
                getView().onGetEvaluationList(list);
            }
        }, textId);
    }
}
