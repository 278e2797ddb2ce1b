/*
 * Wraps the Tencent SDK WebView with fixed settings, and on every URL load adds an AppTime query
 * parameter and extra headers, with back and teardown helpers alongside. Each constructor runs
 * init, which applies the settings once. loadUrl records the rewritten address in currentUrl, and
 * isGoBack compares a clicked address against it, so a click on the page already shown does not
 * navigate back. loadFailure sends HTML addresses to a bundled failure page through the same
 * loadUrl path.
 */
package com.renvenia.clicktoread.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.renvenia.baselib.utils.DeviceUuidFactory;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class CustomWebView extends WebView{

	public CustomWebView(Context context) {
		super(context);
		init();
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	/**
	 * Last address passed to super.loadUrl, including the appended AppTime parameter.
	 */
	String 	currentUrl;
	DeviceUuidFactory deviceUuidFactory;
	public String userId;
	public int nCacheMode;
	public void init() {
		deviceUuidFactory = new DeviceUuidFactory(super.getContext());
		userId =  DeviceUuidFactory.GetUserId();
		// The mode is kept in a public field so callers can read what init applied; changing the
		// field later has no effect unless setCacheMode is called again.
		nCacheMode = WebSettings.LOAD_DEFAULT;
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setUseWideViewPort(true);
		this.getSettings().setLoadWithOverviewMode(true);
		this.getSettings().setDomStorageEnabled(true);
		this.getSettings().setSupportZoom(false);//禁止用户对页面缩放
		this.getSettings().setLoadsImagesAutomatically(true);//加载图片
		this.getSettings().setBlockNetworkImage(false);//网络图片不禁止
		this.getSettings().setCacheMode(nCacheMode);
		this.getSettings().setAllowContentAccess(false);//不允许使用内容接口
	    this.getSettings().setBuiltInZoomControls(false);
		this.getSettings().setSupportMultipleWindows(false);//不支持跳转新窗口
		this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// The mixed content setting exists only from Lollipop on; compatibility mode lets HTTPS
		// pages load some HTTP resources.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.getSettings().setMixedContentMode(
					android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}
	/**
	 * Returns true only when history exists and clickUrl differs from currentUrl, and then it also
	 * steps back. Because currentUrl holds the AppTime-suffixed form, clickUrl must match that
	 * form to count as the current page.
	 */
	public boolean isGoBack(String clickUrl) {
		if (this.canGoBack()) {
			if (clickUrl.equals(currentUrl))
			{
				return false;
			}else {
				this.goBack();
				return true;
			}
		}else return false;
	}
	/**
	 * Loads a blank page and clears history before detaching and destroying, so nothing keeps
	 * rendering once the view is removed; the view must still have a ViewGroup parent when this is
	 * called.
	 */
	public void onDestroy() {
		this.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		this.clearHistory();
		((ViewGroup)this.getParent()).removeView(this);
		this.destroy();
	}

	@Override
	public void loadUrl(String url) {
		// Only the fixed portal card address asks GetHttpHeaders for the header set built with
		// isJsInterFace true.
		boolean isJsInterFace = url.contains("http://webapi.example/Portal/CardIndex.html?SubDivision=app");
		// The separator depends on whether a query already exists: a?b=1 becomes
		// a?b=1&AppTime=..., while a becomes a?AppTime=...
		if (url.indexOf('?') != -1) {
			currentUrl = url+ "&AppTime=" + DeviceUuidFactory.GetAppTime();
		} else {
			currentUrl = url+ "?AppTime=" + DeviceUuidFactory.GetAppTime();
		}
		Map<String, String> extraHeaders = DeviceUuidFactory.GetHttpHeaders(isJsInterFace);
		super.loadUrl(currentUrl, extraHeaders);
	}
	private final static String WEB_FAILURE_HTML = "file:///android_asset/failure.html";
	/**
	 * Only addresses containing .htm in any letter case (so .html too) are redirected, with the
	 * failed address passed in the url query parameter; other addresses are left alone.
	 */
	public void loadFailure(String url) {
		if(url.toLowerCase().contains(".htm"))
			loadUrl(WEB_FAILURE_HTML+"?url="+url);
	}
}
