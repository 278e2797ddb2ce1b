/*
 * A dialog with the loading style and layout, whose text line is reached through LoadingView.
 */
package com.renvenia.baselib.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.renvenia.baselib.R;

/**
 * A small spinner with a line of text, shown while a request runs.
 */
public class ShapeLoadingDialog extends Dialog {
    private final LoadingView mLoadingView;

    public ShapeLoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_loading);
        // The lookup must follow setContentView, since only then does the dialog hold the view
        // with id tv_loading.
        mLoadingView = new LoadingView(findViewById(R.id.tv_loading));
    }

    public LoadingView getLoadingView() {
        return mLoadingView;
    }

    /**
     * Wraps just the text line, so callers change the message without reaching into the dialog's
     * layout.
     */
    public static class LoadingView {
        private final TextView mTextView;

        LoadingView(TextView textView) {
            mTextView = textView;
        }

        public void setLoadingText(CharSequence text) {
            mTextView.setText(text);
        }
    }
}
