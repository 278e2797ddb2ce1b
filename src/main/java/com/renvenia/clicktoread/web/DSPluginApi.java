/*
 * Exposes back, close and open-page actions to page scripts through the DsBridge plugin base
 * class, running each one on the UI thread. When an OnTitleItemListener is supplied, the back and
 * close actions go to it. Otherwise they fall back to the WebView history and the plugin's
 * Activity. openWebView starts a new CommWebActivity with no title, and updateToSystemAlbum copies
 * an image file into the media store.
 */
package com.renvenia.clicktoread.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mivatec.base.AppUtils;
import com.mivatec.webview.baseinterface.CompletionHandler;
import com.mivatec.webview.baseinterface.DsBridgePlugin;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DSPluginApi extends DsBridgePlugin {
    OnTitleItemListener itemListener;
    WebView webView;
    public DSPluginApi(Activity activity, WebView webView, OnTitleItemListener itemListener) {
        super(activity);
        this.webView = webView;
        this.itemListener = itemListener;
    }
    /**
     * JavaScript bridge calls arrive off the main thread, so the close is posted through
     * AppUtils.runOnUI; when a listener is present, it decides how to close.
     */
    @JavascriptInterface
    public void ReturnAndClose(final Object params, CompletionHandler handler) {
        AppUtils.runOnUI(new Runnable() {
            @Override
            public void run() {
                if(itemListener !=null){
                    itemListener.onCloseClicked();
                }else {
                    mActivity.finish();
                }
            }
        });
    }
    @JavascriptInterface
    public void goBack(final Object params, CompletionHandler handler) {
        AppUtils.runOnUI(new Runnable() {
            @Override
            public void run() {
                if(itemListener !=null){
                    itemListener.onBackBtnClicked();
                }else {
                    // Without a listener, web history is walked back first, and the Activity is
                    // backed out of only when no history entry remains.
                    if(webView.canGoBack()){
                        webView.goBack();
                    }else{
                        mActivity.onBackPressed();
                    }
                }
            }
        });
    }
    @JavascriptInterface
    public void openWebView(final Object params, CompletionHandler handler) {
        AppUtils.runOnUI(new Runnable() {
            @Override
            public void run() {
                try {
                    // params must be a JSON object string such as {"url": "..."}; a missing url
                    // key throws JSONException, which is only printed, and no page opens.
                    JSONObject onJson = new JSONObject(params.toString());
                    String url = onJson.getString("url");
                    // The empty title makes the new page hide its title bar.
                    CommWebActivity.start(mActivity, url,"");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * update to system album
     */
    private static void updateToSystemAlbum(Context context, File file) {
        // A null file is ignored.
        if (file == null) {
            return;
        }
        // 把文件插入到系统图库
        String filePath = file.getAbsolutePath();
        String fileName = file.getName();
        try {
            // insertImage copies the file into the image store, and the scan broadcast asks the
            // media scanner to index the original path too. Any failure, such as an unreadable
            // file, is only printed.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    filePath, fileName, null);
            // 最后通知图库更新
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                    .parse("file://" + filePath)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Implemented by the host to take over the back and close actions.
     */
    public interface OnTitleItemListener {
        void onBackBtnClicked();
        void onCloseClicked();
    }

}
