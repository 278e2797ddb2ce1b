/*
 * Lazily created singleton over the default SharedPreferences that keeps one string under the key
 * "str". The holder class reads BaseTool.getContext() only when get() is first called.
 */
package com.renvenia.baselib.helper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renvenia.baselib.utils.BaseTool;

public class SpHelper {
    private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseTool.getContext());

    public static SpHelper get() {
        return SingletonLoader.INSTANCE;
    }

    private static class SingletonLoader {
        private static final SpHelper INSTANCE = new SpHelper();
    }

    public void setStr(String str) {
        prefs.edit().putString("str", str).apply();
    }

    /**
     * Returns an empty string until setStr has stored a value.
     */
    public String getStr() {
        return prefs.getString("str", "");
    }


}
