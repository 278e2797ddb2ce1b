/*
 * Builds Retrofit clients for one base URL from two shared builders. The constructor loads the
 * OkHttp builder with the header and logging interceptors, and the Retrofit builder with the Gson
 * converter and the RxJava2 adapter. getRetrofit and getTimeoutLongRetrofit each build their
 * instance lazily on first call and then cache it. Both go through build, which sets the timeouts
 * on those same builders, so interceptors or factories added through the setters before the first
 * get call reach both clients.
 */
package com.renvenia.baselib.retrofit;

import com.renvenia.baselib.retrofit.interceptor.HeaderInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for one base address: Gson bodies, RxJava2 calls, and an OkHttp client that adds the
 * app's headers (HeaderInterceptor) and logs each call. The long-timeout instance is for uploads
 * that the server takes long to answer.
 */
public class BaseApiImpl implements IBaseApi {
    private static final int TIMEOUT_SECONDS = 15;
    private static final int LONG_TIMEOUT_SECONDS = 60;

    private final String baseUrl;
    private final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
    private final OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
    private Retrofit retrofit;
    private Retrofit timeoutLongRetrofit;

    public BaseApiImpl(String baseUrl) {
        this.baseUrl = baseUrl;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // The header interceptor is added first, so the logger sees the request with those headers
        // already on it.
        setInterceptor(new HeaderInterceptor()).addInterceptor(logging);
        setConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }

    @Override
    public Retrofit.Builder setConverterFactory(Converter.Factory factory) {
        return retrofitBuilder.addConverterFactory(factory);
    }

    @Override
    public OkHttpClient.Builder setInterceptor(Interceptor interceptor) {
        return httpBuilder.addInterceptor(interceptor);
    }

    @Override
    public Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = build(TIMEOUT_SECONDS);
        }
        return retrofit;
    }

    @Override
    public Retrofit getTimeoutLongRetrofit() {
        if (timeoutLongRetrofit == null) {
            timeoutLongRetrofit = build(LONG_TIMEOUT_SECONDS);
        }
        return timeoutLongRetrofit;
    }

    /**
     * Both builders are shared, so each call overwrites their timeouts and client. The 15-second
     * and 60-second instances differ only because each one is built at its own call. An
     * interceptor or factory added after a build goes into later builds only.
     */
    private Retrofit build(int timeoutSeconds) {
        OkHttpClient client = httpBuilder
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
        return retrofitBuilder.client(client).baseUrl(baseUrl).build();
    }
}
