/*
 * Declares the HTTP endpoints as a Retrofit interface returning RxJava Observables. Most responses
 * come wrapped in HttpResult, which RetrofitApi unwraps. The image download instead returns the
 * raw body, streamed rather than buffered. Recognition and evaluation each share one path: they
 * upload with a multipart POST and read back with a GET keyed by an ID.
 */
package com.renvenia.clicktoread.net;

import android.icu.util.VersionInfo;

import com.renvenia.baselib.retrofit.model.HttpResult;
import com.renvenia.clicktoread.entity.EvaluationResult;
import com.renvenia.clicktoread.entity.ImageDiscern;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface RetrofitService {
    /**
     * The leading slash makes every path absolute from the host, so Retrofit drops any path
     * segment the base URL carries. The version check GETs this prefix alone.
     */
    String BASE_PARAM = "/ZhiDianYingYu/";

    /**
     * 检查版本
     */
    @GET(BASE_PARAM)
    Observable<HttpResult<VersionInfo>> obtainVersionInfo();

    /**
     * 识别图片
     */
    @Multipart
    @POST(BASE_PARAM + "ClickToRead.json")
    Observable<HttpResult<ImageDiscern>> discernImage(@Part MultipartBody.Part
                                                            file);

    /**
     * 获取识别结果
     */
    @GET(BASE_PARAM + "ClickToRead.json")
    Observable<HttpResult<ImageDiscern>> queryDiscernResult(@Query("ID") String id);

    /**
     * 下载识别图片
     */
    @Streaming
    @GET(BASE_PARAM + "UserImages.jpg")
    Observable<ResponseBody> downloadImage(@Query("id") String id,
                                           @Query("x1") int x1, @Query("y1") int y1,
                                           @Query("x2") int x2, @Query("y2") int y2,
                                           @Query("x3") int x3, @Query("y3") int y3,
                                           @Query("x4") int x4, @Query("y4") int y4);

    /**
     * 评测
     */
    @Multipart
    @POST(BASE_PARAM + "AssessSentence.json")
    Observable<HttpResult<EvaluationResult>> evaluationAudio(
                                @Query("textId") String textId,
                                @Part MultipartBody.Part file);

    /**
     * 获取评测结果
     */
    @GET(BASE_PARAM + "AssessSentence.json")
    Observable<HttpResult<EvaluationResult>> querySpeackList(@Query("textId") String textId);
}
