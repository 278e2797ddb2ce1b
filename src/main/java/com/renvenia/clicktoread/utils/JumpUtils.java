package com.renvenia.clicktoread.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.renvenia.baselib.custom.CustomToast;

public class JumpUtils {

    /**
     * Opens this app's page in the app market; without a market a toast says so.
     */
    public static void jumpToAppMarket(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CustomToast.warning("未找到应用市场");
        }
    }
}
