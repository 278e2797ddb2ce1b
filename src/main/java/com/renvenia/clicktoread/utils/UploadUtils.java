/*
 * Compresses images with Luban into a temporary folder under the app's external pictures
 * directory, and builds multipart form bodies for upload. CompressManager counts the per-file
 * callbacks and delivers its output list once every file has reported. A file that fails to
 * compress is replaced by its original. Because each compression run empties the temporary folder,
 * files from an earlier run are deleted when the next run starts.
 */
package com.renvenia.clicktoread.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.mivatec.base.AppUtils;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class UploadUtils {
    public static String getImageTempDirPath() {
        final String imgDirPath = AppUtils.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/temp_image_dir";
        File imgDir = new File(imgDirPath);
        // An existing folder is emptied rather than reused, so callers must finish with a previous
        // run's outputs before compressing again.
        if (imgDir.exists()) {
            CacheHelper.deleteFilesInDirectory(imgDirPath);
        } else {
            imgDir.mkdirs();
        }
        return imgDirPath;
    }

    /**
     * Wraps the file in a one-element list and hands back the first result.
     */
    public static void compressSingleImage(final File photo, final OnFinished<File> onFinished) {
        List<File> tmp = new ArrayList<>();
        tmp.add(photo);
        new CompressManager(tmp).start(new OnFinished<List<File>>() {
            @Override
            public void onSucc(List<File> res) {
                onFinished.onSucc(res.get(0));
            }

            @Override
            public void onFail(String errno, String errmsg) {
                // Failure still goes to onSucc with the uncompressed photo, so the caller always
                // receives a usable file on this path.
                onFinished.onSucc(photo);
            }
        });
    }

    public static void compressImage(List<File> originalFiles, OnFinished<List<File>> onFinished) {
        new CompressManager(originalFiles).start(onFinished);
    }

    public static class CompressManager {
        private int totalCnt;
        private int currentCnt;
        List<File> originalFiles;

        public CompressManager(List<File> originalFiles) {
            // With a null list, originalFiles stays null and start later returns without any
            // callback.
            if (originalFiles == null) return;
            // The copy keeps the count and the indexes fixed even if the caller changes its list
            // afterwards.
            this.originalFiles = new ArrayList<>(originalFiles);
            totalCnt = originalFiles.size();
        }

        public void start(final OnFinished<List<File>> finishedCompress) {
            // An empty or null list ends here without calling finishedCompress.
            if (originalFiles == null || originalFiles.size() == 0) return;
            final List<File> outPutFiles = new ArrayList<>();
            // Luban's ignoreBy(100) leaves files under 100 KB uncompressed.
            Luban.with(AppUtils.getAppContext())
                    .load(originalFiles)
                    .ignoreBy(100)
                    .setTargetDir(getImageTempDirPath())
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            // Empty paths and .gif files are excluded from compression.
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(int index, File file) {
                            outPutFiles.add(file);
                            currentCnt++;
                            // Delivery happens only when the count reaches the input size. Outputs
                            // follow callback order.
                            if (currentCnt == totalCnt) {
                                finishedCompress.onSucc(outPutFiles);
                            }
                        }

                        @Override
                        public void onError(int index, Throwable e) {
                            // Uses the original at position currentCnt, which is the failed file
                            // when callbacks arrive in input order. For example, with 3 files
                            // where the second fails, the list becomes out0, original1, out2, and
                            // it is delivered when the count hits 3.
                            outPutFiles.add(originalFiles.get(currentCnt));
                            currentCnt++;
                            if (currentCnt == totalCnt) {
                                finishedCompress.onSucc(outPutFiles);
                            }
                        }
                    }).launch();
        }
    }

    public static RequestBody prepareUploadImage(List<File> imagePaths) {
        MultipartBody.Builder imageBuilder = new MultipartBody.Builder();
        imageBuilder.setType(MultipartBody.FORM);
        for (int i = 0; i < imagePaths.size(); i++) {
            File photoFile = imagePaths.get(i);
            String mimeType = getMimeType(photoFile.getName());
            RequestBody photoBody = RequestBody.create(MediaType.parse(mimeType), photoFile);
            // Every file goes under the same form field name "image", with its own file name.
            imageBuilder.addFormDataPart("image", photoFile.getName(), photoBody);
        }
        return imageBuilder.build();
    }

    /**
     * Single-file form of the method above, producing one "image" part.
     */
    public static RequestBody prepareUploadImage(File imgFileToUpload) {
        MultipartBody.Builder imageBuilder = new MultipartBody.Builder();
        imageBuilder.setType(MultipartBody.FORM);
        String mimeType = getMimeType(imgFileToUpload.getName());
        RequestBody photoBody = RequestBody.create(MediaType.parse(mimeType), imgFileToUpload);
        imageBuilder.addFormDataPart("image", imgFileToUpload.getName(), photoBody);
        return imageBuilder.build();
    }

    private static String getMimeType(String fileName) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        // The lookup uses the file name's extension. A name with an unknown extension gets null,
        // which falls back to application/octet-stream.
        String fileContentType = fileNameMap.getContentTypeFor(fileName);
        if (fileContentType == null) {
            fileContentType = "application/octet-stream";
        }
        return fileContentType;
    }
}
