/*
 * Tells whether a Context can still be used for an image-loading request. It returns false only
 * when the context is, or directly wraps, an Activity that is finishing or destroyed; any other
 * context, including a wrapper two levels deep, counts as valid.
 */
package com.renvenia.clicktoread.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ImageLoaderUtils
{
    public static boolean assertValidRequest(Context context)
    {
        if(context instanceof Activity)
        {
            return !isDestroy((Activity) context);
        }
        else if(context instanceof ContextWrapper)
        {
            ContextWrapper contextWrapper = (ContextWrapper) context;
            if(contextWrapper.getBaseContext() instanceof Activity)
            {
                return !isDestroy((Activity) contextWrapper.getBaseContext());
            }
        }
        return true;
    }

    private static boolean isDestroy(Activity activity)
    {
        if(activity == null)
        {
            return true;
        }

        return activity.isFinishing() || activity.isDestroyed();
    }
}
