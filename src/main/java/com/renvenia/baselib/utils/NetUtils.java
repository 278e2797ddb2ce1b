/*
 * Reports whether the active network is connected, using the ConnectivityManager reached through
 * BaseTool's application context, so BaseTool.init must have run.
 */
package com.renvenia.baselib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    /**
     * True when the active network is connected; false without one.
     */
    public static boolean isNetConnected() {
        ConnectivityManager manager = (ConnectivityManager) BaseTool.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
