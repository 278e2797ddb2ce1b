/*
 * Application subclass that, at process start, initializes BaseTool with itself and registers
 * AtyManager's activity lifecycle tracking.
 */
package com.renvenia.baselib;

import android.app.Application;

import com.renvenia.baselib.activity.AtyManager;
import com.renvenia.baselib.utils.BaseTool;

public class BaseApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        BaseTool.init(this);

        AtyManager.instance().init(this);
    }

}
