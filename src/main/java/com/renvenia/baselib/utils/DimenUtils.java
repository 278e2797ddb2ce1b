/*
 * Converts between dp, sp and pixels and reports screen size, using resources taken from
 * BaseTool.getContext() once at class load, so that context must exist before any method here is
 * first used.
 */
package com.renvenia.baselib.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DimenUtils {

    private static final Resources sResource = BaseTool.getContext().getResources();

    public static int getDisplayWidth() {
        return sResource.getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return sResource.getDisplayMetrics().heightPixels;
    }

    public static int getDisplayRealHeight( Activity activity)
    {
        // Starts from the resource metrics, so a null activity returns the app-area size; with an
        // activity, getRealMetrics overwrites them with the full display size.
        DisplayMetrics dm = new DisplayMetrics();
        dm.setTo(sResource.getDisplayMetrics());
        if( activity != null ) {
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        }
        return dm.heightPixels ;
    }

    public static int getDisplayRealWidth( Activity activity )
    {
        DisplayMetrics dm = new DisplayMetrics();
        dm.setTo(sResource.getDisplayMetrics());
        if( activity != null ) {
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        }
        return dm.widthPixels ;
    }

    public static int dpToPx(int dp) {
        // Truncates toward zero, unlike the float overload, which rounds by adding 0.5; at density
        // 1.5, 3 dp gives 4 here but 5 there.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,sResource.getDisplayMetrics());
    }

    /**
     * convert pixel to dp
     */
    public static int pxToDp(float pxValue)
    {
        // Adding 0.5 rounds positive values to the nearest integer; 100 px at density 3 gives
        // 33.83, then 33.
        return (int) (pxValue / sResource.getDisplayMetrics().density + 0.5f);
    }

    /**
     * convert dip or dp to pixel
     */
    public static int dpToPx(float dpValue)
    {
        return (int) (dpValue * sResource.getDisplayMetrics().density + 0.5f);
    }

    /**
     * convert pixel to sp
     */
    public static int pxToSp(float pxValue)
    {
        // scaledDensity includes the user's font scale, so sp results change with the text size
        // setting.
        return (int) (pxValue / sResource.getDisplayMetrics().scaledDensity + 0.5f);

    }

    /**
     * convert sp to pixel
     */
    public static int spToPx( float spValue )
    {
        return (int) (spValue * sResource.getDisplayMetrics().scaledDensity + 0.5f);
    }




}
