package com.dallelix.sweetcamera.album;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Access to the device's photo album, through the content resolver of the context given to init.
 */
public class AlbumHelper {
    private static final AlbumHelper sHelper = new AlbumHelper();
    private ContentResolver mContentResolver;

    public static AlbumHelper getHelper() {
        return sHelper;
    }

    public void init(Context context) {
        if (mContentResolver == null) {
            mContentResolver = context.getContentResolver();
        }
    }
}
