/*
 * Defines the contract for the image-recognition screen: the presenter submits an image as a file
 * path, bitmap or raw bytes, or queries a stored result, and the view receives the image ID or the
 * recognition result.
 */
package com.renvenia.clicktoread.mvp;

import android.graphics.Bitmap;

import com.renvenia.baselib.mvp.IBasePresenter;
import com.renvenia.baselib.mvp.IBaseView;
import com.renvenia.clicktoread.entity.ImageDiscern;

public class MainContract {
    public interface Presenter extends IBasePresenter<View> {
        void discernImage(String filePath);
        void discernImageBitmap(Bitmap bitmap);
        void discernImageContent(final byte[] content);
        void queryDiscernResult(String imgID);
    }

    public interface View extends IBaseView {
        void onGetDiscernResult(ImageDiscern discernResult, String imgId);
        void onImageDiscernOk(String imgId);
    }
}
