/*
 * Contract for setting a Retrofit converter and an OkHttp interceptor, and for getting normal and
 * long-timeout Retrofit instances.
 */
package com.renvenia.baselib.retrofit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public interface IBaseApi {

    Retrofit.Builder setConverterFactory(Converter.Factory factory);

    OkHttpClient.Builder setInterceptor(Interceptor interceptor);

    Retrofit getRetrofit();

    Retrofit getTimeoutLongRetrofit();

}
