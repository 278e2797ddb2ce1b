/*
 * Stores two boolean flags in the shared-preference file named kbb_preference: whether the user
 * agreed to the terms, and whether the notice has been shown. Each flag reads false until it is
 * set.
 */
package com.renvenia.clicktoread.utils;

import com.renvenia.baselib.utils.SharedPreferenceUtils;

public class SpDataUtils {
    /**
     * Created once when the class loads and shared by every method.
     */
    private static SharedPreferenceUtils prefs = new SharedPreferenceUtils("kbb_preference");

    public static void setAgreeTerm(boolean agreeTerm) {
        prefs.saveBoolean("agree_term", agreeTerm);
    }

    public static boolean isAgreeTerm() {
        return prefs.getBoolean("agree_term", false);
    }

    /**
     * 是否显示过公告
     */
    public static boolean hasShowNotice() {
        return prefs.getBoolean("show_notice", false);
    }

    /**
     * 设置是否显示过公告
     */
    public static void setHasShowNotice(boolean showNotice) {
        prefs.saveBoolean("show_notice",showNotice);
    }
}
