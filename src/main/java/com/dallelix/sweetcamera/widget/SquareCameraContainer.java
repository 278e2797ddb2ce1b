/*
 * Shows the back camera's preview in a square and saves shots to disk. The camera comes from the
 * shared CameraManager in onStart and goes back to it in onStop, while the surface callbacks track
 * whether the SurfaceView can draw. startPreview runs from both onStart and surfaceCreated and
 * goes ahead only once both are ready, so whichever comes second starts the preview. takePicture's
 * JPEG goes to onPictureSaved, which writes it and then calls the bound activity.
 */
package com.dallelix.sweetcamera.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.dallelix.sweetcamera.CameraActivity2;
import com.dallelix.sweetcamera.CameraManager;
import com.renvenia.clicktoread.App;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Square camera preview: opens the back camera on start, releases it on stop, and saves a taken
 * picture as the next photo file before telling the activity.
 */
public class SquareCameraContainer extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "SquareCameraContainer";
    private final SurfaceView mSurfaceView;
    private CameraActivity2 mActivity;
    private Camera mCamera;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; it guards startPreview so the camera
     * is never given a holder without a surface.
     */
    private boolean mSurfaceReady;

    public SquareCameraContainer(Context context) {
        this(context, null);
    }

    public SquareCameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSurfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the smaller side so the view is square, e.g. 1080 by 1920 gives 1080; a height of
        // 0 falls back to the width, so a view with no height bound still gets a square of its
        // width.
        int side = height == 0 ? width : Math.min(width, height);
        int spec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }

    public void bindActivity(CameraActivity2 activity) {
        mActivity = activity;
    }

    public void onStart() {
        // openCamera returns null when the camera can't be opened; startPreview then does nothing
        // and takePicture returns early.
        mCamera = CameraManager.getInstance(getContext()).openCamera();
        startPreview();
    }

    public void onStop() {
        if (mCamera != null) {
            // CameraManager stops the preview and releases the camera; clearing the local
            // reference keeps takePicture and startPreview idle until the next onStart.
            CameraManager.getInstance(getContext()).releaseActivityCamera();
            mCamera = null;
        }
    }

    public void takePicture() {
        if (mCamera == null) {
            return;
        }
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                onPictureSaved(data);
            }
        });
    }

    /**
     * Writes the JPEG to the next photo path and lets the activity hand it on.
     */
    void onPictureSaved(byte[] jpeg) {
        if (jpeg == null) {
            return;
        }
        // The file is written before the activity hears of it, and a failed write returns without
        // calling postTakePhoto, so the activity is told only about a saved photo.
        try (FileOutputStream out = new FileOutputStream(App.getPhotoPath())) {
            out.write(jpeg);
        } catch (IOException e) {
            Log.e(TAG, "cannot save the photo", e);
            return;
        }
        if (mActivity != null) {
            mActivity.postTakePhoto();
        }
    }

    private void startPreview() {
        if (mCamera == null || !mSurfaceReady) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "cannot start the preview", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera stays open until onStop, and the next
        // surfaceCreated starts the preview again.
        mSurfaceReady = false;
    }
}
