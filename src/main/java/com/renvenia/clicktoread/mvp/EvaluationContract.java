/*
 * Defines the contract for the speaking-evaluation screen: the presenter uploads a recording or
 * asks for a text's evaluation list, and the view receives the user's own result and the remaining
 * entries.
 */
package com.renvenia.clicktoread.mvp;

import com.renvenia.baselib.mvp.IBasePresenter;
import com.renvenia.baselib.mvp.IBaseView;
import com.renvenia.clicktoread.entity.EvaluationItem;

import java.util.List;

public class EvaluationContract {
    public interface Presenter  extends IBasePresenter<View> {
        void evaluationAudio(String wordText,String filePath);
        void querySpeackList(String textId);
    }

    public interface View extends IBaseView {
        void onEvaluationAudio(EvaluationItem speakResult);
        void onGetEvaluationList(List<EvaluationItem> speakList);
    }
}
