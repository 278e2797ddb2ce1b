package com.renvenia.baselib.custom;

import android.widget.Toast;

import com.renvenia.baselib.utils.BaseTool;

/**
 * Short toasts on the application context. success, error and warning name the kind of message
 * for the caller; all show the text as given.
 */
public class CustomToast {

    public static void showToast(String msg) {
        Toast.makeText(BaseTool.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void success(String msg) {
        showToast(msg);
    }

    public static void error(String msg) {
        showToast(msg);
    }

    public static void warning(String msg) {
        showToast(msg);
    }
}
