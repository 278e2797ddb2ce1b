package com.renvenia.clicktoread.utils;

import java.io.File;

public class CacheHelper {

    /**
     * Deletes everything inside the directory and keeps the directory itself.
     */
    public static void deleteFilesInDirectory(String dirPath) {
        File[] children = new File(dirPath).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            FileUtils.delete(child);
        }
    }
}
