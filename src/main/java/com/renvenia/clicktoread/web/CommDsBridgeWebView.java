/*
 * Builds a DsBridge web view together with a progress bar, an error mask and a refresh button from
 * one layout, and wires page events to them. The constructor inflates the layout, installs the
 * WebViewClient and the chrome client, and then hooks the refresh button. Page starts update
 * mThisUrl, so the refresh button reloads the latest address. loadUrl and onReceivedError show or
 * hide the mask. The hosting Activity must forward onActivityResult so that file chooser results
 * reach the chrome client. The page callbacks cast the context to Activity, so this view must be
 * created with an Activity context.
 */
package com.renvenia.clicktoread.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivatec.webview.dsbridge.BaseDsBridgeWebView;
import com.mivatec.webview.utils.WebViewSdkUtils;
import com.renvenia.baselib.utils.NetUtils;
import com.renvenia.baselib.utils.ToastUtils;
import com.renvenia.clicktoread.R;

public class CommDsBridgeWebView extends RelativeLayout {



	private BaseDsBridgeWebView mWebView;
	private Context mContext;
	private LinearLayout mRefreshMask;
	private LinearLayout mRefreshBtn;
	private ProgressBar mProgressBar;
	/**
	 * When false, losing the network does not raise the error mask on load, and the progress bar
	 * stays hidden when a page starts; it is set through setRemoteWebView.
	 */
	private boolean mIsRemoteWebView = true;
	private boolean mIsKeyboardShown = false;

	/**
	 * Together with mIsRemoteWebView, this decides whether the progress bar appears when a page
	 * starts.
	 */
	private boolean mProgressBarVisable = true;
	private View mCertExceptionView;
	/**
	 * Address the refresh button reloads; loadUrl sets it for http or https addresses, and every
	 * onPageStarted sets it as well.
	 */
	private String mThisUrl;
	private long startTime;
	private MyDsBridgeChromeClient mDsBridgeChromeClient;
	private TextView tvTitle;



	public CommDsBridgeWebView(Context context) {
		this(context, null);
	}

	public CommDsBridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// In the layout editor the container stays empty, and all child fields remain null.
		if (isInEditMode()) {
			return;
		}
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.comm_dsbridge_webview, this);
		mWebView = findViewById(R.id.mywebview);
		mRefreshMask = findViewById(R.id.mask);
		mRefreshBtn = findViewById(R.id.refresh_btn);

		mCertExceptionView = findViewById(R.id.text_error);
		mProgressBar = findViewById(R.id.progress);
		bindView();
		initRefreshBtn();

	}

	private void bindView() {
		setWebViewClient();

		mDsBridgeChromeClient = new MyDsBridgeChromeClient(this.mContext);
		mDsBridgeChromeClient.bindProgress(mProgressBar);
		// tvTitle is set only by bindTitle, so it is null during construction; bindTitle therefore
		// forwards the view to the chrome client itself.
		if(tvTitle !=null) {
			mDsBridgeChromeClient.bindTitleView(tvTitle);
		}

		mWebView.setWebChromeClient(mDsBridgeChromeClient);
	}

	public void bindTitle(TextView tvTitle) {
		this.tvTitle = tvTitle;
		if(mDsBridgeChromeClient !=null) {
			mDsBridgeChromeClient.bindTitleView(tvTitle);
		}
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		return super.dispatchKeyEventPreIme(event);
	}
	public void onDestroy() {
		try {
			mWebView.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public WebView getRealWebView() {
		return mWebView;
	}

	/**
	 * Empty or null addresses are ignored. Non-http addresses are loaded but not stored for
	 * refresh. The network check runs after the load is issued: when offline, a toast appears and
	 * the mask covers the page; otherwise any stale mask is hidden.
	 */
	public void loadUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		startTime = System.currentTimeMillis();
		if (url.startsWith("http://") || url.startsWith("https://")) {
			mThisUrl = url;
		}
		mWebView.loadUrl(url);
		mWebView.setCurrUrl(url);
		if (!NetUtils.isNetConnected() && mIsRemoteWebView) {
			ToastUtils.show("网络不可用");
			showErrorMask(true);
		} else {
			showErrorMask(false);
		}
	}

	public boolean isErrorMaskShown() {
		return mRefreshMask.isShown();
	}

	public void setRemoteWebView(boolean isRemoteWebView) {
		this.mIsRemoteWebView = isRemoteWebView;
	}

	private void setWebViewClient() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Skipped once the Activity is finishing, so views are not touched during
				// teardown.
				if (mProgressBar != null && !((Activity) mContext).isFinishing()) {
					mProgressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (mProgressBarVisable && mIsRemoteWebView && mProgressBar != null && !((Activity) mContext).isFinishing()) {
					mProgressBar.setVisibility(View.VISIBLE);
				}
				// Redirects also pass through here, so refresh reloads the page that actually
				// started, not only the one that was requested.
				mThisUrl = url;
				mWebView.setCurrUrl(url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any reported load error covers the page with the refresh mask, which stays until
				// loadUrl or the refresh button hides it.
				showErrorMask(true);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
															  WebResourceRequest request) {
				return super.shouldInterceptRequest(view, request);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
													final WebResourceRequest request) {
				// Telephone and SMS links that WebViewSdkUtils handles are consumed here, and
				// everything else loads normally. Both overloads exist so the check runs on
				// WebView versions that call either form.
				if(WebViewSdkUtils.hasProcessTelSmsUrl(mContext,request))
					return true;
				else return super.shouldOverrideUrlLoading(view, request);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
													final String url) {

				if(WebViewSdkUtils.hasProcessTelSmsUrl(mContext,url))
					return true;
				else return super.shouldOverrideUrlLoading(view, url);
			}

		});
	}

	private void initRefreshBtn() {
		if (mRefreshBtn != null) {
			mRefreshBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no network the mask stays up and only a toast is shown. With a network
					// the mask is hidden even when there is no address to reload.
					if (!NetUtils.isNetConnected()) {
						ToastUtils.show("网络未连接");
						return;
					}
					showErrorMask(false);
					if (TextUtils.isEmpty(mThisUrl)) {
						return;
					}
					mWebView.loadUrl(mThisUrl);
					mWebView.setCurrUrl(mThisUrl);
				}
			});
		}
	}





	public String getCurrentUrl() {
		return mThisUrl;
	}

	public void showErrorMask(boolean isShow) {
		mRefreshMask.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public boolean isCustomViewShowing() {
		return mWebView.isCustomViewShowing();
	}
	public void hideCustomView() {
		mWebView.hideCustomView();
	}
	public void addJsPlugIn(DSPluginApi pluginApi) {
		mWebView.addJsPlugin(pluginApi,"");
	}
	/**
	 * The hosting Activity must call this; the chrome client completes pending file-chooser
	 * callbacks from it.
	 */
	public  void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		mDsBridgeChromeClient.onActivityResult(requestCode,resultCode,data);
	}
}
