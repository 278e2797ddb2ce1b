/*
 * Loads a photo from a path, shrinks it, applies its EXIF rotation, re-encodes it as JPEG and
 * crops the centre to a square or to at most 2:3 portrait. compressImageByWidth runs these steps
 * in order and passes one Options object along; each decode updates its outWidth and outHeight,
 * and getRotationBitmap reads them. The crop helpers recycle the bitmap they are given when they
 * return a new one, so callers must not reuse their input afterwards.
 */
package com.renvenia.clicktoread.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.renvenia.baselib.utils.DimenUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapTool {
    //保证图片清晰度,并进行裁剪
    public static Bitmap compressImageByWidth (String pathName){
        return compressImageByWidth(pathName, true);
    }

    public static Bitmap compressImageByWidth (String pathName, boolean isSquare) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(pathName, opts);
        int bmpWidth = opts.outWidth;
        int bmpHeight = opts.outHeight;
        int maxSize =  Math.max(bmpWidth, bmpHeight);
        // E.g. 4000x3000 on a 1080-wide display gives 3, which the decoder rounds down to 2,
        // decoding 2000x1500; any value below 2, including 0 for small images, means no sampling.
        opts.inSampleSize = maxSize / DimenUtils.getDisplayWidth();
        opts.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeFile(pathName, opts);
        bmp = getRotationBitmap(pathName, bmp, opts);

        byte[] imgBytes = BitmapTool.Bitmap2Bytes(bmp);
        bmp.recycle();
        // The bytes are already reduced, so they are decoded at full size.
        opts.inSampleSize = 1;
        bmp = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, opts);

        if (isSquare) {
            // For an upright photo the example ends at 853x640, so the side is 640 and the centre
            // crop starts at x 106.
            int tempSize = Math.min(opts.outWidth, opts.outHeight); //实际尺寸
            tempSize = Math.min(tempSize, DimenUtils.getDisplayWidth());
            bmp = extraCenterScaleBitmap(bmp, tempSize, tempSize);
        } else {
            // Only portraits taller than 2:3 are cut: 640x1200 exceeds 960 and keeps the middle
            // 640x960 starting at y 120.
            if (opts.outHeight > opts.outWidth * 1.5) {
                int newHeight = opts.outWidth + opts.outWidth / 2;
                bmp = extraCenterScaleBitmap(bmp, opts.outWidth, newHeight);
            }
        }

        return bmp;
    }

    //切除图片顶部
    public static Bitmap CuttheToppart (Bitmap bitmap, float wball){
        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();
        float newW = bitmapW;
        // Keeps the strip from the top edge down to wball times the width; wball 1.5 on 640x1200
        // keeps the top 640x960, and images no taller than that return unchanged.
        float newH = wball*bitmapW;
        Bitmap inbitmap = bitmap;

        if (bitmapH > newH) {
            try {
                inbitmap = Bitmap.createBitmap(bitmap, 0, 0, (int)newW, (int)newH);
                if (null != inbitmap && inbitmap != bitmap) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                return null;
            }
        }
        return inbitmap;
    }

    //截取中心
    private static Bitmap extraCenterScaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap inbitmap = bitmap;
        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();
        // A target larger than the bitmap on either axis leaves it uncropped, as do offsets of
        // zero on both axes, which mean the sizes already match.
        if (bitmapW < newWidth || bitmapH < newHeight) {
            return inbitmap;
        }
        int x = (bitmapW - newWidth) / 2;
        int y = (bitmapH - newHeight) / 2;
        if (x <= 0 && y <= 0) {
            return inbitmap;
        }
        try {
            inbitmap = Bitmap.createBitmap(bitmap, x, y, newWidth, newHeight);
            // createBitmap may hand back the source itself, so the source is recycled only when a
            // distinct bitmap was made.
            if (null != inbitmap && inbitmap != bitmap) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            return null;
        }
        return inbitmap;
    }

    //图片转口字节码流
    static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        return baos.toByteArray();
    }

    //矫正因手机选装而翻转的图片
    private static Bitmap getRotationBitmap(String pathName, Bitmap bmp, BitmapFactory.Options opts){
        if (bmp == null) {
            BitmapFactory.Options opts1= new BitmapFactory.Options();
            bmp = BitmapFactory.decodeFile(pathName, opts1);
        }

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(pathName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String option = null;
        if (exif != null) {
            option = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        }
        // Only the 90, 180 and 270 degree tags rotate; a missing tag or any other value, mirrored
        // ones included, leaves the angle at 0.
        int orientation = option != null ? Integer.parseInt(option) : ExifInterface.ORIENTATION_NORMAL;  //将当前值的0~8置于对应旋转角度
        int rotationAngle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            rotationAngle = 90;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
            rotationAngle = 180;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
            rotationAngle = 270;
        //旋转图片，生成最终图片,并进行图片缩放
        Matrix matrix = new Matrix();
        matrix.setRotate(rotationAngle, (float)bmp.getWidth() / 2, (float)bmp.getHeight() / 2);

        int minSize = Math.min(opts.outWidth, opts.outHeight);
        // Scales so the shorter side becomes 640: 2000x1500 gets zoom 640/1500, about 0.43, giving
        // roughly 853x640.
        if (minSize > 640) {
            float zoom = 640 / (float)minSize;
            matrix.postScale(zoom, zoom);
        }

        return Bitmap.createBitmap(bmp, 0, 0, opts.outWidth, opts.outHeight, matrix, true);
    }
}
