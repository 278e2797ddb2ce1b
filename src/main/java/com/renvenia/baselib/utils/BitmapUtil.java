package com.renvenia.baselib.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {


    /**
     * 保存Bitmap到系统相册, returning false when the picture could not be saved
     */
    public static boolean saveBmpToGallery(Context context, Bitmap bmp, String picName) {
        //生成路径
        String root = Environment.getExternalStorageDirectory().toString();
        String dirName = "Camera";
        // The target is DCIM/Camera under the external storage root, named picName plus ".JPEG".
        File appDir = new File(root + File.separator + Environment.DIRECTORY_DCIM + File.separator + dirName + File.separator);
        appDir.mkdirs();
        //获取文件名
        String fileName = picName + ".JPEG";
        //合成路径到文件
        File file = new File(appDir, fileName);
        String filePath = null;
        FileOutputStream fos = null;
        boolean saved = false;
        // Write errors are caught here; the gallery then stores its own copy of the bitmap instead.
        try {
            filePath = file.toString();
            fos = new FileOutputStream(filePath);
            saved = bmp.compress(Bitmap.CompressFormat.JPEG, 95, fos);
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        //保存图片后发送广播通知更新数据库
        // insertImage stores the bitmap as its own MediaStore entry with filePath as its title, so
        // it runs only when the file could not be written; else the scan would list it twice.
        if (!saved && MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, filePath, null) == null) {
            return false;
        }
        // This broadcast asks the scanner to index the written file.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
        return true;
    }
}
