/*
 * Static helpers that read the running app's version name, version code and package name through
 * the context held by AppUtils, compare dotted version strings, and check the debuggable flag;
 * each turns a missing context or a thrown exception into a fixed fallback value instead of
 * letting it propagate.
 */
package com.mivatec.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

public class AppInfoUtils {
    /**
     * Returns "" when no context is available, and also when the package lookup throws, because
     * versionName keeps its initial "" unless the lookup succeeds.
     */
    public static String getVersionName() {
        if (AppUtils.getAppContext() == null) {
            return "";
        }
        String versionName = "";
        try {
            versionName = AppUtils.getAppContext().getPackageManager().getPackageInfo(AppUtils.getAppContext().getPackageName(), 0).versionName;
            return TextUtils.isEmpty(versionName) ? "" : versionName;
        } catch (Exception e) {
            return versionName;
        }
    }

    /**
     * Compares segment by segment as integers: "1.2.10" vs "1.2.9" returns 1 at the third segment;
     * when the shared segments match the longer string wins, so "1.2" vs "1.2.0" returns -1. A
     * null argument or a differing non-numeric segment lands in the catch and returns 0.
     */
    public static int compareVersion(String version1, String version2) {
        try {
            if (version1.equals(version2)) {
                return 0;
            }
            String[] parts1 = version1.split("\\.");
            String[] parts2 = version2.split("\\.");
            int min = Math.min(parts1.length, parts2.length);
            int i = 0;
            while (i < min) {
                if (!parts1[i].equals(parts2[i])) {
                    return Integer.parseInt(parts1[i]) > Integer.parseInt(parts2[i]) ? 1 : -1;
                }
                i++;
            }
            if (parts1.length != parts2.length) {
                return parts1.length > parts2.length ? 1 : -1;
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getVersionCode() {
        if (AppUtils.getAppContext() == null) {
            return -1;
        }
        try {
            return AppUtils.getAppContext().getPackageManager().getPackageInfo(AppUtils.getAppContext().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getPackageName() {
        return AppUtils.getAppContext() == null ? "" : AppUtils.getAppContext().getPackageName();
    }

    public static boolean getIsApkDebugable(Context context) {
        try {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return true;
        }
    }
}
