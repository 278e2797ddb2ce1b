/*
 * Small null-tolerant string helpers.
 */
package com.renvenia.baselib.utils;

public class StringUtils {
    /**
     * 字符串比较
     */
    public static boolean isStringEqual(String left, String right) {
        // Two nulls count as equal; a null and a non-null do not.
        if (left == null) {
            if (right == null) {
                return true;
            }
            return false;
        }
        return left.equals(right);
    }

    public static int numberStrToInt(String numberStr) {
        double temp ;
        try {
            temp = Double.parseDouble(numberStr);
            // Rounds up before the cast: "2.1" gives 3 and "-2.5" gives -2. Null or unparseable
            // input gives 0, and values beyond int range clamp to the int maximum or minimum in
            // the cast.
            temp = Math.ceil(temp);
        }
        catch (Exception e){
            return 0 ;
        }
        return (int)temp ;
    }

    public static String nonNullString(String url){
        return url == null ? "" : url;
    }
}
