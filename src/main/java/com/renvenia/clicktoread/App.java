/*
 * Sets up app-wide state at startup and holds one camera bitmap and a rotating photo file name for
 * the rest of the app. onCreate first initializes the shared helpers, screen size and folders. It
 * then configures and starts the X5 web engine. It sets the pictures directory last, so
 * getPhotoPath gives a usable path only after onCreate has finished. CameraX gets its Camera2
 * default config through getCameraXConfig.
 */
package com.renvenia.clicktoread;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraXConfig;

import com.renvenia.baselib.activity.AtyManager;
import com.renvenia.baselib.utils.BaseTool;
import com.renvenia.baselib.utils.DeviceUuidFactory;
import com.dallelix.sweetcamera.SweetApplication;
import com.dallelix.sweetcamera.util.FileUtil;
import com.tencent.smtt.sdk.QbSdk;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class App extends SweetApplication implements CameraXConfig.Provider {
    private static String APPID = "YOUR_APP_ID";
    public static String m_strLastFileName;
    public static String m_strExternalFilesDir;
    private static int mFileCount;
    private DeviceUuidFactory deviceUuidFactory;


    public static Context getAppContext() {
        return BaseTool.getContext();
    }

    private Bitmap mCameraBitmap;

    @Override
    public void onCreate() {
        super.onCreate();
        BaseTool.init(this);
        AtyManager.instance().init(this);
        deviceUuidFactory = new DeviceUuidFactory(this);
        // Screen size is stored in SweetApplication's static fields so that other code can read it
        // without a Context.
        DisplayMetrics metrics = this.getApplicationContext().getResources().getDisplayMetrics();
        SweetApplication.mScreenWidth=metrics.widthPixels;
        SweetApplication.mScreenHeight=metrics.heightPixels;
        FileUtil.initFolder();
        //搜集本地tbs内核信息并上报服务器，服务器返回结果决定使用哪个内核。
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.d("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        HashMap<String, Object> map = new HashMap<>();
        // The settings map must be passed to initTbsSettings before initX5Environment starts
        // loading the engine.
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        QbSdk.initX5Environment(getApplicationContext(), cb);
        m_strExternalFilesDir = BaseTool.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
    }

    @Override
    public CameraXConfig getCameraXConfig() {
        return Camera2Config.defaultConfig();
    }

    public Bitmap getCameraBitmap() {
        return mCameraBitmap;
    }

    /**
     * The parameter shadows the field, so the check tests the new bitmap. The old one is recycled
     * only when a non-null bitmap is passed; passing null just drops the reference.
     */
    public void setCameraBitmap(Bitmap mCameraBitmap) {
        if (mCameraBitmap != null)
            recycleCameraBitmap();
        this.mCameraBitmap = mCameraBitmap;
    }

    public void recycleCameraBitmap() {
        if (mCameraBitmap != null) {
            // Skipping an already recycled bitmap avoids recycling it twice; the field is cleared
            // either way.
            if (!mCameraBitmap.isRecycled())
                mCameraBitmap.recycle();
            mCameraBitmap = null;
        }
    }

    //循环使用100个文件名
    public static String getPhotoPath() {
        // The counter is taken modulo 100, so file names cycle: 0 gives "0.jpg", 99 gives "99.jpg"
        // and 100 gives "0.jpg" again, overwriting the oldest photo.
        m_strLastFileName = m_strExternalFilesDir + File.separator + mFileCount++ % 100 + ".jpg";
        return m_strLastFileName;
    }

    /**
     * Replaces any existing file and writes the bitmap as JPEG at quality 90. An IOException is
     * only printed, so the caller is not told that the save failed.
     */
    public static void savePhoto(Bitmap bmp, String strFileName) {
        File file = new File(strFileName);
        if (file.exists()) {
            file.delete();
        }
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
