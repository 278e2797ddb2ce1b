/*
 * Sends a photo for recognition and fetches recognition results, reporting back through the view.
 * The three submit methods all end in onImageDiscernOk with the server's image ID. A bitmap is
 * compressed to JPEG bytes and then goes the same way as raw bytes. queryDiscernResult fetches the
 * result for such an ID and hands it to the view together with that ID. Each request shows a
 * loading message and registers its subscription; on error it hides the message and shows the
 * error.
 */
package com.renvenia.clicktoread.mvp;

import android.graphics.Bitmap;

import com.mivatec.base.AppUtils;
import com.renvenia.baselib.mvp.BasePresenterImpl;
import com.renvenia.baselib.retrofit.observer.RxObserver;
import com.renvenia.clicktoread.entity.ImageDiscern;
import com.renvenia.clicktoread.net.RetrofitApi;
import com.renvenia.clicktoread.utils.FileUtils;

import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;

public class MainPresenterImpl extends BasePresenterImpl<MainContract.View>
        implements MainContract.Presenter {

    @Override
    public void queryDiscernResult(final String imgId) {
        RetrofitApi.getInstance().queryDiscernResult(new RxObserver<ImageDiscern>() {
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
            protected void _onNext(ImageDiscern discernResult) {
                getView().dismissLoading();
                // The requested imgId is passed along from the call, not read from the response.
                getView().onGetDiscernResult(discernResult, imgId);
            }
        }, imgId);
    }

    @Override
    public void discernImage(String filePath) {
        RetrofitApi.getInstance().discernImage(new RxObserver<ImageDiscern>() {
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
            protected void _onNext(ImageDiscern discernResult) {
                getView().dismissLoading();
                getView().onImageDiscernOk(discernResult.getId());
                //delete the file if it lies in the app's own storage
                if (filePath.contains(AppUtils.getAppContext().getPackageName())) {
                    // Deletion happens only after a successful upload. On error the file is kept,
                    // and paths not containing the package name are never deleted.
                    FileUtils.delete(filePath);
                }
            }
        }, filePath);
    }

    @Override
    public void discernImageBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 95 of 100 keeps the JPEG close to the source. The bytes stay in memory and no
        // temporary file is written, so there is nothing to delete afterwards.
        bitmap.compress(Bitmap.CompressFormat.JPEG,95, stream);
        discernImageContent(stream.toByteArray());
    }

    @Override
    public void discernImageContent(final byte[] content) {
        RetrofitApi.getInstance().discernImageContent(new RxObserver<ImageDiscern>() {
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
            protected void _onNext(ImageDiscern discernResult) {
                getView().dismissLoading();
                getView().onImageDiscernOk(discernResult.getId());
            }
        }, content);
    }
}
