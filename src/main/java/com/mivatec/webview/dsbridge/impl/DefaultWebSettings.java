/*
 * Applies one fixed configuration to a WebView's settings: JavaScript and DOM storage on, default
 * caching, file access, fixed text zoom, pinch zoom without on-screen buttons, a custom user
 * agent, and version-gated mixed-content and media-playback rules. The configured object is kept
 * so getWebSettings can return it later.
 */
package com.mivatec.webview.dsbridge.impl;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * @Description : 默认的设置类
 */
public class DefaultWebSettings {

    /**
     * Null until toSet has run; it is the WebView's own settings object, so changes made through
     * it affect that WebView.
     */
    private WebSettings mWebSettings;

    public WebSettings toSet(WebView webView) {
        mWebSettings = webView.getSettings();
        //支持JS
        mWebSettings.setJavaScriptEnabled(true);
        //这个是用来设置是否开启dom storage（dom缓存）功能
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        //设置缓存方式
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //允许访问文件
        mWebSettings.setAllowFileAccess(true);
        //基础字体
        mWebSettings.setTextZoom(100);
        // 支持缩放
        mWebSettings.setSupportZoom(true);
        //使能缩放按钮
        mWebSettings.setBuiltInZoomControls(true);
        //设置显示隐藏缩放按钮
        mWebSettings.setDisplayZoomControls(false);
        //UserAgent设定为kbb-android
        mWebSettings.setUserAgentString("kbb-android");

        // Mixed-content modes exist only from API 21, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //不允许https页面加载http资源
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //媒体播放不需要用户手势
            mWebSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        return mWebSettings;
    }

    /**
     * Returns null if toSet was never called.
     */
    public WebSettings getWebSettings() {
        return mWebSettings;
    }
}
