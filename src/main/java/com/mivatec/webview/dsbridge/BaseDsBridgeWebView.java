/*
 * A WebView built on DWebView that configures itself on construction with default settings, a "
 * JsBridge" user-agent suffix, a logcat logger and a download listener, and offers helpers to
 * register bridge plugins, dispatch DOM events to the page and tear plugins down. Each constructor
 * calls init after super, so every instance gets the same setup whichever way it is inflated.
 * onDestroy walks the JavaScript namespace objects and calls onDestroy on each one that is a
 * DsBridgePlugin.
 */
package com.mivatec.webview.dsbridge;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.mivatec.base.AppInfoUtils;
import com.mivatec.webview.baseinterface.DsBridgePlugin;
import com.mivatec.webview.baseinterface.LongClickCallBack;
import com.mivatec.webview.dsbridge.impl.DefaultWebSettings;
import com.mivatec.webview.dsbridge.impl.DefaultWebViewDownloader;

import java.util.Map;

public class BaseDsBridgeWebView extends DWebView {
    private static final String API_PLUGIN = "apiPlugin";
    private String mCurrUrl;
    private LongClickCallBack mLongClickCallBack;
    private DWebView.DWebviewLog mDWebviewLog = new DWebView.DWebviewLog() {
        @Override
        public void log(String message) {
            Log.i("dsbridge", message);
        }
    };
    private String mWebViewTag;

    public BaseDsBridgeWebView(Context context) {
        super(context);
        init(context);
    }

    public BaseDsBridgeWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public BaseDsBridgeWebView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Transparent, so the parent shows through until the page paints.
        setBackgroundColor(Color.TRANSPARENT);
        new DefaultWebSettings().toSet(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dealJavascriptLeak();
        }
        // Appends rather than replaces, keeping the default agent while letting pages detect the
        // bridge by the " JsBridge" suffix.
        getSettings().setUserAgentString(getSettings().getUserAgentString() + " JsBridge");
        // Remote debugging of page contents is on only when the APK is debuggable, or when that
        // flag cannot be read.
        DWebView.setWebContentsDebuggingEnabled(AppInfoUtils.getIsApkDebugable(context));
        DWebView.setCustomLogcat(this.mDWebviewLog);
        setDownloadListener(new DefaultWebViewDownloader(context));
        initLongClickListener();
    }

    public void addJsPlugin(DsBridgePlugin dsBridgePlugin, String name) {
        addJavascriptObject(dsBridgePlugin, name);
    }

    private void initLongClickListener() {
        // Reports the URL of a long-pressed image to the callback, skipping other hit types, empty
        // URLs and SVG files; returning false in every case leaves the default long-press handling
        // in place.
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                WebView.HitTestResult hitTestResult = getHitTestResult();
                if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE) {
                    return false;
                }
                if (!TextUtils.isEmpty(hitTestResult.getExtra()) && !hitTestResult.getExtra().toLowerCase().endsWith(".svg") && mLongClickCallBack != null) {
                    mLongClickCallBack.onLongClickCallBack(hitTestResult.getExtra());
                }
                return false;
            }
        });
    }

    public void setLongClickCallback(LongClickCallBack longClickCallBack) {
        this.mLongClickCallBack = longClickCallBack;
    }

    // Removes interfaces that older WebViews inject and that expose Java objects to scripts
    private void dealJavascriptLeak() {
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }

    public String getCurrUrl() {
        return this.mCurrUrl;
    }

    /**
     * Ignores null, empty and non-http(s) URLs, so a scheme such as about: or file: never
     * overwrites the last web address.
     */
    public void setCurrUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                return;
            }
            this.mCurrUrl = url;
        }
    }

    /**
     * Builds script that creates a DOM event named by event, copies the own properties of param
     * onto it, and dispatches it on document; e.g. event "pay" with param "{\"id\":3}" lets page
     * listeners read event.id == 3. param is inlined as a script expression, so it must be valid
     * JavaScript such as a JSON object.
     */
    public void notifyToWeb(final String event, final String param) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        String format = String.format("var event=document.createEvent('Events');event.initEvent('%s', false, false);", event);
        evaluateJavascript((!TextUtils.isEmpty(param) ? format + String.format("var data=%s; if(data){for(var i in data){if(data.hasOwnProperty(i)){event[i]=data[i];}}}", param) : format) + "document.dispatchEvent(event);");
    }

    public String getWebTag() {
        return this.mWebViewTag;
    }

    public void setWebTag(String webTag) {
        this.mWebViewTag = webTag;
    }

    /**
     * Loads about:blank first to replace the current page, then gives each plugin its own cleanup.
     */
    public void onDestroy() {
        loadUrl("about:blank");
        Map<String, Object> javaScriptNamespaceInterfaces = getJavaScriptNamespaceInterfaces();
        if (javaScriptNamespaceInterfaces != null && javaScriptNamespaceInterfaces.size() != 0) {
            for (Object obj : javaScriptNamespaceInterfaces.values()) {
                if (obj != null && (obj instanceof DsBridgePlugin)) {
                    ((DsBridgePlugin) obj).onDestroy();
                }
            }
        }
    }
}
