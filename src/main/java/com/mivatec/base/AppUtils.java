package com.mivatec.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renvenia.baselib.utils.BaseTool;

/**
 * The application context (as BaseTool holds it) and the main thread.
 */
public class AppUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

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
            sMainHandler.post(runnable);
        }
    }

    public static void runOnUIDelayed(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }
}
