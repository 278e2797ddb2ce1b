package com.dallelix.sweetcamera.util;

import android.os.Environment;

import com.renvenia.baselib.utils.BaseTool;

import java.io.File;

public class FileUtil {

    /**
     * Makes sure the app's picture folder, where photos are saved, exists.
     */
    public static void initFolder() {
        File pictures = BaseTool.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (pictures != null && !pictures.exists()) {
            pictures.mkdirs();
        }
    }
}
