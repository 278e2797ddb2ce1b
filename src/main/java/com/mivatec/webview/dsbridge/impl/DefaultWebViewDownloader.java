package com.mivatec.webview.dsbridge.impl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.DownloadListener;

/**
 * Hands a page's download to the system, which opens the link in an app that can fetch it.
 */
public class DefaultWebViewDownloader implements DownloadListener {
    private final Context mContext;

    public DefaultWebViewDownloader(Context context) {
        mContext = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("WebViewDownloader", "no app for " + url);
        }
    }
}
