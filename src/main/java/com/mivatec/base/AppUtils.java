package com.mivatec.base;

import android.content.Context;
import android.os.Looper;

import com.renvenia.baselib.utils.BaseTool;

/**
 * The application context and the main thread, as BaseTool holds them.
 */
public class AppUtils {

    public static Context getAppContext() {
        return BaseTool.getContext();
    }

    /**
     * Runs at once when already on the main thread, otherwise posts it there.
     */
    public static void runOnUI(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            BaseTool.runOnUIDelayed(runnable, 0);
        }
    }

    public static void runOnUIDelayed(Runnable runnable, long delayMillis) {
        BaseTool.runOnUIDelayed(runnable, delayMillis);
    }
}
