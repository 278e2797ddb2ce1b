package com.renvenia.clicktoread.request;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

//基本网络请求层，使用retrofit注解
public interface RequestHttpService {
    /**
     * 图片识别
     */
    @Multipart
    @POST(value = "/identify.htm")
    Observable<ResponseBody> postImage(@HeaderMap Map<String, String> headers, @Part MultipartBody.Part file);
}
