/*
 * Shows short or long toasts through the application context from AppUtils, from either a string
 * or a string resource id; the debug variants behave the same as the plain ones.
 */
package com.renvenia.baselib.utils;

import android.widget.Toast;

import com.mivatec.base.AppUtils;

public class ToastUtils {

    public static void show(String msg){
        Toast.makeText(AppUtils.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg){

        Toast.makeText(AppUtils.getAppContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static void show(int stringResId)
    {
        // Resolves the resource before showing; an unknown id makes getString throw
        // Resources.NotFoundException.
        String errorMsgString = AppUtils.getAppContext().getString(stringResId);
        Toast.makeText(AppUtils.getAppContext(), errorMsgString, Toast.LENGTH_SHORT).show();
    }

    public static void showDebug(String msg){
        Toast.makeText(AppUtils.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showDebug(int stringResId)
    {
        String errorMsgString = AppUtils.getAppContext().getString(stringResId);
        Toast.makeText(AppUtils.getAppContext(), errorMsgString, Toast.LENGTH_SHORT).show();
    }
}
