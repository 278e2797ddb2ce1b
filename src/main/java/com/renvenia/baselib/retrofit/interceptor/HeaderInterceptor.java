/*
 * OkHttp interceptor that copies every request it receives, adds a fixed set of headers and passes
 * the copy down the chain. Most header values come from DeviceUuidFactory when the request is
 * intercepted. The user hash is computed from the app ID and user ID read just before it, and
 * DeviceID repeats the user ID value.
 */
package com.renvenia.baselib.retrofit.interceptor;

import com.renvenia.baselib.utils.DeviceUuidFactory;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        /*
         * Header 必须要有的参数
         */
        new DeviceUuidFactory(null);
        String appID = DeviceUuidFactory.GetAppID();
        String UserID = DeviceUuidFactory.GetUserId();
        String UserHash = DeviceUuidFactory.GetUserHash(appID, UserID);

        // 封装Header
        Request request = chain.request()
                .newBuilder()
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Accept", "application/json")
                .addHeader("AppID", appID)
                .addHeader("VerCode", "50")
                .addHeader("UserID", UserID)
                .addHeader("UserHash", UserHash)
                .addHeader("AppTime", DeviceUuidFactory.GetAppTime())
                .addHeader("TimeZone", DeviceUuidFactory.GetTimeZone())
                .addHeader("PrivacyPolicy", DeviceUuidFactory.GetPrivacyPolicy())
                .addHeader("DeviceID", DeviceUuidFactory.GetUserId())
                .build();
        // Only the rebuilt copy is forwarded; the request from chain.request() keeps its original
        // headers.
        return chain.proceed(request);
    }
}
