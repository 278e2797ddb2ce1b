/*
 * Produces device identifiers: a UUID built from the lengths of build properties and the serial,
 * and the Android ID, which is cached in a static field after the first non-empty read.
 */
package com.renvenia.baselib.utils;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class PhoneInfoUtils {

    /**
     * 获得独一无二的Psuedo ID
     */
    public static String getUniquePsuedoID() {
        // Each digit after the fixed prefix is one property's length mod 10, so devices whose
        // properties have the same lengths share this value.
        String m_szDevIDShort = "35" +  (Build.BOARD.length()%10) +(Build.BRAND.length()%10)+(Build.CPU_ABI.length()%10)+ (Build.DEVICE.length()%10) +(Build.MANUFACTURER.length()%10)+(Build.MODEL.length()%10)+ (Build.PRODUCT.length()%10) ;
        String serial = null;
        try {
            // Reads Build.SERIAL by reflection; if that throws, a fixed string is used instead,
            // which gives every such device the same low half.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            serial = "serial"; // some value
        }
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    private static String mAndroidId = "";
    /**
     * 获取AndroidID
     */
    public static String getAndroidId() {
        if (!TextUtils.isEmpty(mAndroidId)) {
            return mAndroidId;
        }

        mAndroidId = Settings.Secure.getString(BaseTool.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Empty values and the text "null" are stored as empty, so a device without an ID queries
        // the settings provider again on every call.
        if (TextUtils.isEmpty(mAndroidId) || "null".equalsIgnoreCase(mAndroidId)) {
            mAndroidId = "";
        }

        return mAndroidId;
    }
}
