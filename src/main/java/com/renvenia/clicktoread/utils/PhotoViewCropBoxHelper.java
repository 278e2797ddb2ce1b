/*
 * Keeps a crop box overlay bounded to the PhotoView's displayed image and converts the box's
 * corners back to image pixel coordinates. Bounds are reset on each scale change, on onResume and
 * on reset, and getRealCropPoints divides out the current display scale.
 */
package com.renvenia.clicktoread.utils;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.renvenia.baselib.custom.views.CropBoxView;
import com.luck.picture.lib.photoview.OnScaleChangedListener;
import com.luck.picture.lib.photoview.PhotoView;

public class PhotoViewCropBoxHelper
{
    private PhotoView mPhotoView;
    private CropBoxView mCropBoxView;

    public PhotoViewCropBoxHelper(PhotoView photoView, CropBoxView cropBoxView)
    {
        mPhotoView = photoView;
        mCropBoxView = cropBoxView;
        initListener();
    }

    private void initListener()
    {
        if (mPhotoView != null)
        {
            mPhotoView.setOnScaleChangeListener(new OnScaleChangedListener()
            {
                @Override
                public void onScaleChange(float scaleFactor, float focusX, float focusY)
                {
                    resetCropBounds();
                }
            });
        }
    }
    
    public void onResume()
    {
        resetCropBounds();
    }

    public void reset()
    {
        mCropBoxView.resetBounds();
        resetCropBounds();
    }

    private void resetCropBounds()
    {
        if (mPhotoView != null)
        {
            mCropBoxView.setCropBounds(mPhotoView.getDisplayRect());
        }
    }

    public Point[] getRealCropPoints(int realWidth, int realHeight)
    {
        // Sized for four corners, so getPoints must return at most four, and any slot not filled
        // stays null.
        Point[] realPoints = new Point[4];
        RectF displayRect = mPhotoView.getDisplayRect();
        // Screen pixels per real pixel of the current display, e.g. a 2000-wide image shown 1000
        // pixels wide gives 0.5.
        float widthRatio = (displayRect.right - displayRect.left) / realWidth;
        float heightRatio = (displayRect.bottom - displayRect.top) / realHeight;
        PointF[] cropBoxPoints =  mCropBoxView.getPoints();
        for (int i = 0; i < cropBoxPoints.length; i++)
        {
            PointF cropPoint = cropBoxPoints[i];
            // Offset from the displayed image's left edge, divided by the ratio, e.g. a box point
            // at x 300 with the image drawn from x 50 gives (300 - 50) / 0.5 = 500; truncation to
            // int rounds toward zero.
            float x = (cropPoint.x - displayRect.left) / widthRatio;
            float y = (cropPoint.y - displayRect.top) / heightRatio;
            realPoints[i] = new Point((int)x, (int)y);
        }

        return realPoints;
    }
}
