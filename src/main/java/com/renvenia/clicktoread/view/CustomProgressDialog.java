package com.renvenia.clicktoread.view;

import android.app.Dialog;
import android.content.Context;

import com.renvenia.clicktoread.R;

/**
 * A spinner shown while a photo is being handled.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_loading);
    }
}
