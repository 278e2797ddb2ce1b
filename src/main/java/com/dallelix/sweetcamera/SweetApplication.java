package com.dallelix.sweetcamera;

import android.app.Application;

/**
 * Application base of the camera module; the app stores the screen size here at start.
 */
public class SweetApplication extends Application {
    public static int mScreenWidth;
    public static int mScreenHeight;
}
