/*
 * Passes WebView progress and titles to bound views, and serves page file inputs by launching the
 * system content picker. Both the old single-Uri callback and the Lollipop array callback are held
 * until the host forwards onActivityResult. At that point the picked Uri, or null on cancel, goes
 * to whichever callback matches the running SDK level. The context must be an Activity because the
 * picker is started from it, and bindProgress must be called before the first progress update.
 */
package com.renvenia.clicktoread.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MyDsBridgeChromeClient extends WebChromeClient {

    /**
     * Request code that links the picker result in onActivityResult back to this client.
     */
    private static final int REQUEST_FILE_CHOOSER = 0x1001;

    private ProgressBar mProgressBar;
    private TextView mTitleView;

    public MyDsBridgeChromeClient(Context context) {
        mContext = context;
    }

    public void bindProgress(ProgressBar bar) {
        this.mProgressBar = bar;
    }

    public void bindTitleView(TextView titleView) {
        this.mTitleView = titleView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // newProgress runs from 0 to 100, which matches the bar's default maximum.
        mProgressBar.setProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Null or empty titles leave the previous title in place.
        String titleStr = title == null ? "" : title;
        if (mTitleView != null && !TextUtils.isEmpty(titleStr) && !TextUtils.isEmpty(title)) {
            mTitleView.setText(titleStr);
        }

    }

    private ValueCallback<Uri> mUploadMessages;
    private ValueCallback<Uri[]> mUploadMessageAboveL;

    private Context mContext;

    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        openFileChooser(valueCallback, "*/*");
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        openFileChooser(valueCallback, acceptType, null);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType, String capture) {
        // A still-pending callback is answered with null first, because the WebView expects one
        // answer per file request, and an unanswered callback blocks later file inputs.
        if (mUploadMessages != null) {
            mUploadMessages.onReceiveValue(null);
        }
        mUploadMessages = uploadMsg;
        showDialog();
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        if (mUploadMessageAboveL != null) {
            mUploadMessageAboveL.onReceiveValue(null);
        }
        mUploadMessageAboveL = filePathCallback;
        showDialog();
        // Returning true tells the WebView that this client owns the callback and will answer it.
        return true;
    }

    /**
     * Which callback is answered depends only on the SDK level. For example, on Lollipop and later
     * a single picked Uri goes to the array callback as a one-element array; on older versions it
     * is passed as that Uri. The callback is then cleared so it is answered only once.
     */
    private void handleCallback(Uri[] results) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mUploadMessageAboveL != null) {
                if (results != null) {
                    mUploadMessageAboveL.onReceiveValue(results);
                } else {
                    mUploadMessageAboveL.onReceiveValue(null);
                }
                mUploadMessageAboveL = null;
            }
        } else {
            if (mUploadMessages != null) {
                if (results != null && results.length > 0) {
                    mUploadMessages.onReceiveValue(results[0]);
                } else {
                    mUploadMessages.onReceiveValue(null);
                }
                mUploadMessages = null;
            }
        }
    }

    private void showDialog() {
        // The picked file comes back through onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any file type is offered, whatever type the page asked for.
        intent.setType("*/*");
        ((Activity) mContext).startActivityForResult(intent, REQUEST_FILE_CHOOSER);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_FILE_CHOOSER) {
            // Results with another request code are ignored. A cancel, or a result without a data
            // Uri, passes null so the page sees that no file was chosen.
            handleCallback(resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null);
        }
    }

}
