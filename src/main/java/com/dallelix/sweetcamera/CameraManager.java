package com.dallelix.sweetcamera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

/**
 * Owns the one android.hardware.Camera the camera screen uses: opens the back camera on demand
 * and releases it.
 */
public class CameraManager {
    private static final String TAG = "CameraManager";
    private static CameraManager sInstance;
    private Camera mActivityCamera;

    private CameraManager() {
    }

    public static synchronized CameraManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CameraManager();
        }
        return sInstance;
    }

    /**
     * The back camera, opened once; null when it can't be opened.
     */
    public Camera openCamera() {
        if (mActivityCamera == null) {
            try {
                mActivityCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            } catch (RuntimeException e) {
                Log.e(TAG, "cannot open the camera", e);
            }
        }
        return mActivityCamera;
    }

    public void releaseActivityCamera() {
        if (mActivityCamera != null) {
            mActivityCamera.stopPreview();
            mActivityCamera.release();
            mActivityCamera = null;
        }
    }
}
