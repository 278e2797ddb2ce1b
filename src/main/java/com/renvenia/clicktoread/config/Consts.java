/*
 * Holds fixed app-wide values: the privacy policy address, an intent extra key, a flag for
 * deleting camera photos, retry count and interval, and splash duration.
 */
package com.renvenia.clicktoread.config;

public class Consts {
    //隐私权政策地址
    public static final String PRIVACY_URL="http://webapi.vendor.example/app/PrivacyPolicy_APP.html";
    public static final String INTENT_EVALUATION = "data";
    public static final boolean DELETE_ORIGINAL_CAMERA_PHOTO = true;
    public static final int RETRY_INTERVAL = 1000;
    public static final int RETRY = 3;
    public static final int SPLASH_DURATION = 1500;
}
