/*
 * Wraps the HTTP endpoints behind a process-wide singleton and runs every call on RxJava. Each
 * public method builds the request (a single multipart part for uploads, query values otherwise)
 * and calls the Retrofit service. It then unwraps the HttpResult envelope with HttpResultFunc, or
 * decodes a bitmap, and subscribes the caller's RxObserver via toSubscribe. Two service instances
 * are created lazily from the same base URL: the normal one, made by getInstance, and a
 * long-timeout one, which evaluationAudio uses. Methods that read retrofitService rely on
 * getInstance having been called first.
 */
package com.renvenia.clicktoread.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.icu.util.VersionInfo;

import com.renvenia.baselib.retrofit.BaseApiImpl;
import com.renvenia.baselib.retrofit.model.HttpResult;
import com.renvenia.baselib.retrofit.observer.RxObserver;
import com.renvenia.baselib.retrofit.utils.HttpResultFunc;
import com.renvenia.clicktoread.entity.EvaluationResult;
import com.renvenia.clicktoread.entity.ImageDiscern;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class RetrofitApi extends BaseApiImpl {
    // The server address is a setting (system property clicktoread.api.url); the default is the real server.
    private static RetrofitApi retrofitApi = new RetrofitApi(System.getProperty("clicktoread.api.url", "http://api.reader-service.example"));
    /**
     * Created on the first getInstance call and null until then.
     */
    private static RetrofitService retrofitService;
    private static RetrofitService longTimeRetrofitService;

    public RetrofitApi(String baseUrl) {
        super(baseUrl);
    }

    /**
     * Always returns the same instance. Beyond that, its job is to build retrofitService on first
     * use, which is why callers reach the instance methods through it.
     */
    public static RetrofitApi getInstance() {
        if (retrofitService == null) {
            retrofitService = retrofitApi
                    .getRetrofit().create(RetrofitService.class);
        }
        return retrofitApi;
    }

    /**
     * Built lazily from the base class's getTimeoutLongRetrofit instead of getRetrofit, with the
     * same base URL.
     */
    public static RetrofitService getLongTimeRetrofit() {
        if (longTimeRetrofitService == null) {
            longTimeRetrofitService = retrofitApi
                    .getTimeoutLongRetrofit().create(RetrofitService.class);
        }
        return longTimeRetrofitService;
    }

    /**
     * Network work and disposal run on the IO scheduler, while the observer's callbacks are
     * delivered on the Android main thread, so presenters can update views directly from them.
     */
    private <T> void toSubscribe(Observable<T> o, RxObserver<T> s) {
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    //检测版本
    public void obtainVersionInfo(RxObserver<VersionInfo> rxObserver) {
        Observable<VersionInfo> observable = retrofitService.obtainVersionInfo().map(new HttpResultFunc<VersionInfo>());
        toSubscribe(observable, rxObserver);
    }

    //图片识别
    public void discernImage(RxObserver<ImageDiscern> rxObserver, String filePath) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        File file = new File(filePath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The part name imgfile and the file's own name go into the form. Only that one part is
        // then taken from the built body, because the service method accepts a single @Part.
        builder.addFormDataPart("imgfile", file.getName(), requestBody);
        MultipartBody multipartBody = builder.build();
        MultipartBody.Part part = multipartBody.part(0);
        Observable<ImageDiscern> observable = retrofitService.discernImage(part)
                .map(new HttpResultFunc<ImageDiscern>());
        toSubscribe(observable, rxObserver);
    }

    public void discernImageContent(RxObserver<ImageDiscern> rxObserver, final byte[] content) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), content);
        // Bytes have no file name, so a fixed one is supplied for the form part.
        builder.addFormDataPart("imgfile", "bitmap.file", requestBody);
        MultipartBody multipartBody = builder.build();
        MultipartBody.Part part = multipartBody.part(0);
        Observable<ImageDiscern> observable = retrofitService.discernImage(part)
                .map(new HttpResultFunc<ImageDiscern>());
        toSubscribe(observable, rxObserver);
    }

    public void discernImageBitmap(RxObserver<ImageDiscern> rxObserver, Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,95, stream);
        // Same JPEG step as in MainPresenterImpl, after which the bytes go through
        // discernImageContent.
        discernImageContent(rxObserver, stream.toByteArray());
    }

    //识别结果
    public void queryDiscernResult(RxObserver<ImageDiscern> rxObserver, String imgId) {
        Observable<ImageDiscern> observable = retrofitService.queryDiscernResult(imgId)
                .map(new HttpResultFunc<ImageDiscern>());
        toSubscribe(observable, rxObserver);
    }

    public void downloadImage(RxObserver<Bitmap> rxObserver, String imgId, Point[] paints) {
        // paints must hold at least four points. Points 0 to 3 become the x1/y1 through x4/y4
        // query values: paints[2] = (40, 75) sends x3=40 and y3=75.
        Observable<Bitmap> observable = retrofitService.downloadImage(imgId,
                paints[0].x, paints[0].y,
                paints[1].x, paints[1].y,
                paints[2].x, paints[2].y,
                paints[3].x, paints[3].y)
                .map(new Function<ResponseBody, Bitmap>() {
                    @Override
                    public Bitmap apply(ResponseBody responseBody) throws Exception {
                        // BitmapFactory.decodeStream returns null when the bytes are not a
                        // decodable image.
                        return BitmapFactory.decodeStream(responseBody.byteStream());
                    }
                });
        toSubscribe(observable, rxObserver);
    }

    //评测接口
    public void evaluationAudio(RxObserver<EvaluationResult> rxObserver, String textId, String filePath) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        File file = new File(filePath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        builder.addFormDataPart("audiofile", file.getName(), requestBody);
        MultipartBody multipartBody = builder.build();
        MultipartBody.Part part = multipartBody.part(0);
        // Unlike the other requests, this upload goes through the long-timeout service.
        Observable<EvaluationResult> observable = getLongTimeRetrofit()
                .evaluationAudio(textId, part)
                .map(new HttpResultFunc<EvaluationResult>() {
                    @Override
                    public void handleCustom(HttpResult<EvaluationResult> httpResult) {
                        httpResult.getData().setUserId(httpResult.getUserID());
                    }
                });
        toSubscribe(observable, rxObserver);
    }

    //评测结果列表
    public void querySpeackList(RxObserver<EvaluationResult> rxObserver, String textId) {
        Observable<EvaluationResult> observable = retrofitService.querySpeackList(textId)
                .map(new HttpResultFunc<EvaluationResult>() {
                    @Override
                    public void handleCustom(HttpResult<EvaluationResult> httpResult) {
                        // Same copy as in evaluationAudio, so the presenter can split both results
                        // the same way.
                        httpResult.getData().setUserId(httpResult.getUserID());
                    }
                });
        toSubscribe(observable, rxObserver);
    }
}
