/*
 * Hosts CommDsBridgeWebView as a full-screen page, opened through start with a url and an optional
 * title in the Intent. onCreate registers a DSPluginApi whose back and close actions map to
 * onBackPressed and finish, and exposes this Activity to page scripts as AppExt. It then loads the
 * url. onActivityResult and onDestroy are forwarded to the container, so file picking and teardown
 * reach the web view.
 */
package com.renvenia.clicktoread.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.renvenia.baselib.custom.views.TitlebarView;
import com.renvenia.baselib.utils.StringUtils;
import com.renvenia.clicktoread.R;

public class CommWebActivity extends Activity {

    private CommDsBridgeWebView webContainer;
    private String title;

    /**
     * An empty or null title sets hideTitle instead, which hides the title bar. A non-Activity
     * context needs FLAG_ACTIVITY_NEW_TASK because it has no task to start the Activity into.
     */
    public static void start(Context aty, String url, String title) {
        Intent intent = new Intent(aty, CommWebActivity.class);
        intent.putExtra("url", StringUtils.nonNullString(url));
        if(TextUtils.isEmpty(title))
            intent.putExtra("hideTitle", true);
        else
            intent.putExtra("title", StringUtils.nonNullString(title));
        if (!(aty instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        aty.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_web);
        String url =StringUtils.nonNullString(getIntent().getStringExtra("url"));
        webContainer = findViewById(R.id.webContainer);
        // The plugin is registered before loadUrl so the bridge methods exist when the page
        // starts.
        webContainer.addJsPlugIn(new DSPluginApi(this,webContainer.getRealWebView(), new DSPluginApi.OnTitleItemListener() {
            @Override
            public void onBackBtnClicked() {
                onBackPressed();
            }

            @Override
            public void onCloseClicked() {
                finish();
            }
        }));
        addJavaInterface();
        // An empty url leaves the container blank without calling its loadUrl.
        if (!TextUtils.isEmpty(url)) {
            webContainer.loadUrl(url);
        }

        if (getIntent().getBooleanExtra("hideTitle", false)) {
            findViewById(R.id.title).setVisibility(View.GONE);
        }else{
            String title =StringUtils.nonNullString(getIntent().getStringExtra("title"));
            TitlebarView titlebarView =  findViewById(R.id.title);
            titlebarView.setTitle(title);
        }

    }
    private void addJavaInterface() {
        webContainer.getRealWebView().addJavascriptInterface(this, "AppExt");
    }
    /**
     * Page scripts call AppExt.ReturnAndClose to close the page; the string argument is ignored.
     */
    @JavascriptInterface
    public void ReturnAndClose(String str) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webContainer.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webContainer is assigned only in onCreate, hence the null check.
        if (webContainer != null) {
            webContainer.onDestroy();
        }
    }

}
