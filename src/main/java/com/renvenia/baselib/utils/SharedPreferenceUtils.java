package com.renvenia.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named preference file. It is opened on each call, so an instance may be created before
 * BaseTool.init has run.
 */
public class SharedPreferenceUtils {
    private final String mFileName;

    public SharedPreferenceUtils(String fileName) {
        mFileName = fileName;
    }

    private SharedPreferences prefs() {
        return BaseTool.getContext().getSharedPreferences(mFileName, Context.MODE_PRIVATE);
    }

    public void saveBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }
}
