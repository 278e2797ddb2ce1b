/*
 * Intercepts tel: and sms: links from a WebView and hands them to the system as ACTION_VIEW
 * intents. It returns true when the URL has one of those schemes, so the caller can stop the
 * WebView from loading it. The request overload unwraps the URL and delegates to the string
 * overload.
 */
package com.mivatec.webview.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;

/**
 * @des webview sdk util
 */
public class WebViewSdkUtils {

    /**
     * 处理电话短信,返回true表示已处理
     *
     * @param context         上下文
     * @param webResourceRequest 要处理的请求
     */
    public static boolean hasProcessTelSmsUrl(Context context, WebResourceRequest webResourceRequest) {
        if (context == null || webResourceRequest == null || webResourceRequest.getUrl() == null) {
            return false;
        }
        return hasProcessTelSmsUrl(context, webResourceRequest.getUrl().toString());
    }

    /**
     * 处理电话短信,返回true表示已处理
     *
     * @param context 上下文
     * @param url     要处理的地址
     */
    public static boolean hasProcessTelSmsUrl(Context context, String url) {
        if (context == null) {
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The scheme match ignores case, so TEL:123 also matches; any other URL, such as an https
        // one, returns false.
        if (url.toLowerCase().startsWith("tel:") || url.toLowerCase().startsWith("sms:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            // Returns true even when no app can handle the intent, because the exception is only
            // printed, so the link still counts as handled.
            return true;
        }
        return false;
    }
}
