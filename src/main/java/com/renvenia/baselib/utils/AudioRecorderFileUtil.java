/*
 * Builds and lists paths for recorded audio in the pcm and wav subfolders under Records.
 * getFilePath chooses the storage root. The path getters create the target folder before returning
 * a full file path. The list methods return that folder's entries.
 */
package com.renvenia.baselib.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AudioRecorderFileUtil {

    private static String rootPath = "Records";  //根目录
    private final static String AUDIO_PCM_BASEPATH = "/" + rootPath + "/pcm/";
    private final static String AUDIO_WAV_BASEPATH = "/" + rootPath + "/wav/";

    private static void setRootPath(String rootPath) {
        AudioRecorderFileUtil.rootPath = rootPath;
    }


    /**
     * 获取存储录音文件的路径
     *
     * @param fileName pcm录音文件名称
     * @return 录音文件的绝对路径
     * @throws NullPointerException fileName is null
     */
    public static String getPcmFileAbsolutePath(String fileName) {

        if (TextUtils.isEmpty(fileName)) {
            throw new NullPointerException("fileName isEmpty");
        }

        // The extension is added only when missing: "take1" becomes "take1.pcm", and "take1.pcm"
        // stays as it is.
        if (!fileName.endsWith(".pcm")) {
            fileName = fileName + ".pcm";
        }

        String mAudioFileAbsolutePath = getFilePath() + AUDIO_PCM_BASEPATH;

        File file = new File(mAudioFileAbsolutePath);
        // Creates the folder and any missing parents, so a writer can open the returned path
        // directly.
        if (!file.exists()) {
            file.mkdirs();
        }
        return mAudioFileAbsolutePath + fileName;
    }

    /**
     * 获取存储录音文件的路径
     *
     * @param fileName wav文件名称
     * @return 录音文件的绝对路径
     * @throws NullPointerException fileName is null
     */
    public static String getWavFileAbsolutePath(String fileName) {
        // Unlike the pcm variant, only null is rejected and no extension is added, so the caller
        // supplies the full name.
        Objects.requireNonNull(fileName, "fileName can't be null");
        String mAudioFileAbsolutePath = getFilePath() + AUDIO_WAV_BASEPATH;

        File file = new File(mAudioFileAbsolutePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return mAudioFileAbsolutePath + fileName;
    }

    /**
     * 判断是否有SD卡
     *
     * @return 有返回true
     */
    public static boolean isSdcardExit() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 获取/rootPath/pcm/目录下录音文件列表
     *
     * @return pcm文件列表
     */
    public static List<File> getPcmFiles() {
        List<File> fileList = new ArrayList<>();

        String path = getFilePath() + AUDIO_PCM_BASEPATH;
        File file = new File(path);
        // A missing folder gives an empty list; otherwise every entry, including any subfolder, is
        // added in no set order.
        if (file.exists()) {
            for (File f : file.listFiles()) {
                fileList.add(f);
            }
        }
        return fileList;
    }

    /**
     * 获取/rootPath/wav/目录下录音文件列表
     *
     * @return wav文件列表
     */
    public static List<File> getWavFiles() {
        List<File> fileList = new ArrayList<>();
        String path = getFilePath() + AUDIO_WAV_BASEPATH;

        File file = new File(path);
        if (file.exists()) {
            for (File f : file.listFiles()) {
                fileList.add(f);
            }
        }
        return fileList;
    }


    public static String getFilePath() {
        // External storage counts when it is mounted or not removable. getExternalFilesDir can
        // still return null, so internal files storage is the fallback.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = BaseTool.getContext().getExternalFilesDir(null);
            if (externalCacheDir != null) {
                return externalCacheDir.getPath();
            }
        }

        return BaseTool.getContext().getFilesDir().getPath();
    }
}
