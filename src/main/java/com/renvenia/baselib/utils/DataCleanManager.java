/*
 * Measures and deletes the app's internal cache and, when external storage is mounted, its
 * external cache and external files folders. getTotalCacheSize sums those folders with the
 * recursive getFolderSize and formats the total through getFormatSize. clearAllCache removes the
 * same folders with the recursive deleteDir.
 */
package com.renvenia.baselib.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class DataCleanManager {

    /**
     * 获取缓存大小
     */
    public static String getTotalCacheSize(Context context) {
        long cacheSize = getFolderSize(context.getCacheDir());

        //直接获取：/storage/emulated/0/Android/data/包名/cache/
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheSize += getFolderSize(context.getExternalCacheDir());
            cacheSize += getFolderSize(context.getExternalFilesDir(null));
        }
        return getFormatSize(cacheSize);
    }

    /**
     * 清除缓
     */
    public static void clearAllCache(Context context) {
        //内存（data/data/<pck>/cache）
        deleteDir(context.getCacheDir());
        //外存（/storage/emulated/0/Android/data/<pck>/cache）
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir());
            deleteDir(context.getExternalFilesDir(null));
        }
    }

    /**
     * 递归删除文件夹内所有子文件夹
     */
    private static boolean deleteDir(File dir) {
        // Children are deleted depth-first, and the walk stops at the first failure and returns
        // false. The folder itself is deleted last because File.delete removes only an empty
        // directory.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * 获取文件大小
     */
    public static long getFolderSize(File file) {
        long size = 0;
        // Adds file lengths through every nested folder; directory entries themselves add no size.
        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getFolderSize(fileList[i]);
            } else {
                size = size + fileList[i].length();
            }
        }
        return size;
    }

    /**
     * 格式化单位
     */
    public static String getFormatSize(double size) {
        // Divides by 1024 per step and stops at the first unit whose value is 1 or more but below
        // 1024: 1536 bytes gives 1.50K, 3145728 bytes gives 3.00M, and anything under 1024 bytes
        // reads 0K.
        double kb = size / 1024;
        if (kb < 1) {
            return "0K";
        }

        double mb = kb / 1024;
        if (mb < 1) {
            // Double.toString gives the short decimal text, so HALF_UP rounds the digits as
            // written: 1.005 becomes 1.01.
            BigDecimal bd = new BigDecimal(Double.toString(kb));
            return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        }

        double gb = mb / 1024;
        if (gb < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(mb));
            return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }

        double tb = gb / 1024;
        if (tb < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(gb));
            return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }

        BigDecimal bd = new BigDecimal(tb);
        return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
