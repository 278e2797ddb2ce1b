/*
 * Shows a full-screen custom camera. onCreate sets the window flags, then checks storage and then
 * camera permission; the camera view is built only when both are granted, either right away, from
 * onRequestPermissionsResult, or from onResume after a visit to the settings page. A taken picture
 * is compressed and handed as one LocalMedia to the static result listener on
 * PictureSelectionConfig before the screen exits, while a recorded video is passed on by intent.
 * The album button opens the single-image selector and finishes this screen. Back and the
 * permission dialog's cancel button can report onCancel to the same listener.
 */
package com.luck.picture.lib;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renvenia.baselib.utils.ToastUtils;
import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.utils.AvoidRepeatClickUtils;
import com.renvenia.clicktoread.utils.FileUtils;
import com.renvenia.clicktoread.utils.GlideEngine;
import com.renvenia.clicktoread.utils.OnFinished;
import com.renvenia.clicktoread.utils.UploadUtils;
import com.luck.picture.lib.camera.CustomCameraView;
import com.luck.picture.lib.camera.listener.CameraListener;
import com.luck.picture.lib.camera.listener.ClickListener;
import com.luck.picture.lib.camera.view.CaptureLayout;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.dialog.PictureCustomDialog;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomCameraActivity extends PictureSelectorCameraEmptyActivity {
    private static final String TAG = "CustomCameraActivity";
    /**
     * Null until both permissions are granted; createCameraView checks it so the view is built and
     * set as content once.
     */
    private CustomCameraView mCameraView;
    /**
     * Created on first use by isRepeatClick with the value 800 and kept for the life of the
     * activity.
     */
    private AvoidRepeatClickUtils avoidRepeatClickUtils;
    /**
     * 是否进入设置界面
     */
    protected boolean isEnterSetting;

    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full screen with translucent status and navigation bars, so the preview can draw behind
        // the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        //针对刘海屏机型顶部的处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // SHORT_EDGES lets the window extend into a display cutout on the short edges; the
            // field exists only from API 28, hence the version check.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // Keeps the screen on while the camera is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        // Storage is requested first, then camera. Returning here leaves the activity with no
        // content until onRequestPermissionsResult creates it.
        boolean isHasPermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                && PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!isHasPermission) {
            PermissionChecker.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PictureConfig.APPLY_STORAGE_PERMISSIONS_CODE);
            return;
        } else {
            isHasPermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (!isHasPermission) {
                PermissionChecker.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PictureConfig.APPLY_CAMERA_PERMISSIONS_CODE);
                return;
            }
        }
        createCameraView();
    }

    private void createCameraView() {
        // The null check matters because this is reached from onCreate, onRequestPermissionsResult
        // and onResume, and setContentView must not run twice.
        if (mCameraView == null) {
            mCameraView = new CustomCameraView(getContext());
            setContentView(mCameraView);
            initView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after returning from the settings page: repeats the storage-then-camera check and
        // shows the dialog again for whichever group is still missing.
        if (isEnterSetting) {
            boolean isHasPermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!isHasPermission) {
                showPermissionsDialog(false, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, getString(R.string.picture_jurisdiction));
            } else {
                isHasPermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA);
                if (!isHasPermission) {
                    showPermissionsDialog(false, new String[]{Manifest.permission.CAMERA}, getString(R.string.picture_camera));
                } else {
                    createCameraView();
                }
            }
            // Cleared whatever the outcome, so a later resume without a settings visit does no
            // permission check.
            isEnterSetting = false;
        }
    }

    /**
     * Called only by createCameraView, right after mCameraView becomes the content view; it reads
     * config, which the base class holds.
     */
    protected void initView() {
        // 设置配置并绑定生命周期
        mCameraView.initCamera(config);
        // 设置视频最大时长
        if (config.recordVideoSecond > 0) {
            mCameraView.setRecordVideoMaxTime(config.recordVideoSecond);
        }
        // 设置视频最小时长
        if (config.recordVideoMinSecond > 0) {
            mCameraView.setRecordVideoMinTime(config.recordVideoMinSecond);
        }
        //手动调整拍照
        CaptureLayout captureLayout = mCameraView.getCaptureLayout();
        if (captureLayout != null) {
            captureLayout.setButtonFeatures(config.buttonFeatures);
        }
        // CameraView监听
        mCameraView.setImageCallbackListener((file, type) ->
                onTakePicSuccess(file)
        );
        mCameraView.setCameraListener(new CameraListener() {
            @Override
            public void onPictureSuccess(File file) {
            }

            @Override
            public void onRecordSuccess(File file) {
                // 录视频
                config.cameraMimeType = PictureMimeType.ofVideo();
                Intent intent = new Intent();
                intent.putExtra("mediaPath", file.getAbsolutePath());
                intent.putExtra("PictureSelectorConfig", config);
                if (config.camera) {
                    // With config.camera set the result goes through the base class's
                    // dispatchHandleCamera; otherwise the path is set as the activity result and
                    // onBackPressed closes the screen, sending no onCancel because config.camera
                    // is false.
                    dispatchHandleCamera(intent);
                } else {
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                }
            }

            @Override
            public void onError(int videoCaptureError, String message, Throwable cause) {
                // Errors are only logged; the screen stays open and the user sees nothing.
                Log.i(TAG, "onError: " + message);
            }
        });

        // The camera view's click callback is used to open the album picker.
        mCameraView.setOnClickListener(() -> {
            selectPic();
        });
        // The right button calls exit directly and skips the onCancel that onBackPressed can send.
        mCameraView.getCaptureLayout().setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                exit();
            }
        });
    }

    private void selectPic() {
        if (isRepeatClick()) {
            return;
        }
        // 单选 单图
        OnResultCallbackListener<LocalMedia> listener = PictureSelectionConfig.listener;
        PictureSelector pictureSelector = PictureSelector.create(this);
        // With camera and isUseCustomCamera false and isWeChatStyle true, forResult in
        // PictureSelectorModelExt takes its WeChat-style selector branch.
        PictureSelectionModel selectorModel = new PictureSelectorModelExt(pictureSelector, PictureMimeType.ofImage(), false)
                .imageEngine(GlideEngine.createGlideEngine())
                .isCompress(true)
                .selectionMode(PictureConfig.SINGLE)
                .isWeChatStyle(true)
                .isSingleDirectReturn(true)
                .isUseCustomCamera(false)
                .isCamera(false);
        selectorModel.forResult(listener);
        // Finishes right after starting the selector, so this camera screen does not stay beneath
        // the album.
        finish();
    }

    private boolean isRepeatClick() {
        if (avoidRepeatClickUtils == null) {
            avoidRepeatClickUtils = new AvoidRepeatClickUtils(800);
        }
        // True when this click follows the previous one too closely, so a quick second tap on the
        // album button opens nothing.
        return avoidRepeatClickUtils.isDoubleClick();
    }

    // 图片压缩完成并回调数据结果
    private void onTakePicSuccess(File file) {
        // 拍照
        config.cameraMimeType = PictureMimeType.ofImage();
        // The waiting dialog is dismissed in both the success and failure callbacks.
        showPleaseDialog();
        UploadUtils.compressSingleImage(file, new OnFinished<File>() {
            @Override
            public void onSucc(File response) {
                dismissDialog();
                // The uncompressed capture is deleted only when a listener will receive a
                // compressed copy of it; when compression was skipped or failed, the capture itself
                // is handed on. Both path and compressPath point to the delivered file.
                if (PictureSelectionConfig.listener != null) {
                    if (!response.equals(file)) {
                        FileUtils.delete(file.getAbsolutePath());
                    }
                    LocalMedia media = new LocalMedia();
                    media.setPath(response.getAbsolutePath());
                    media.setCompressPath(response.getAbsolutePath());
                    List<LocalMedia> list = new ArrayList<>();
                    list.add(media);
                    PictureSelectionConfig.listener.onResult(list);
                }
                // Exits even with no listener set; then nothing is delivered and the capture file
                // stays on disk.
                exit();
            }

            @Override
            public void onFail(String errno, String message) {
                dismissDialog();
                // On failure the screen stays open so the user can shoot again; the capture file
                // is not deleted.
                ToastUtils.show("拍照失败，请重试");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // config can be null here, hence the check; onCancel is sent only in camera mode and only
        // if a listener is set.
        if (config != null && config.camera) {
            if (PictureSelectionConfig.listener != null) {
                PictureSelectionConfig.listener.onCancel();
            }
        }
        exit();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The codes match the requests in onCreate. Only grantResults[0] is checked, which for
        // storage is the read storage result.
        switch (requestCode) {
            case PictureConfig.APPLY_STORAGE_PERMISSIONS_CODE: {
                // An empty grantResults, as when the request is interrupted, counts as denied.
                boolean isHasPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isHasPermission) {
                    // Granting storage leads straight to the camera request, even if the camera
                    // permission is already held.
                    PermissionChecker.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PictureConfig.APPLY_CAMERA_PERMISSIONS_CODE);
                } else {
                    showPermissionsDialog(true, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, getString(R.string.picture_jurisdiction));
                }
                break;
            }
            case PictureConfig.APPLY_CAMERA_PERMISSIONS_CODE: {
                boolean isHasPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (isHasPermission) {
                    createCameraView();
                } else {
                    showPermissionsDialog(true, new String[]{Manifest.permission.CAMERA}, getString(R.string.picture_camera));
                }
                break;
            }
        }
    }

    @Override
    protected void showPermissionsDialog(boolean isCamera, String[] permissions, String errorMsg) {
        // No dialog is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        final PictureCustomDialog dialog = new PictureCustomDialog(getContext(), R.layout.picture_wind_base_dialog);
        // The dialog can't be dismissed by back or an outside touch, so one of the two buttons
        // must be chosen.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        Button btn_commit = dialog.findViewById(R.id.btn_commit);
        btn_commit.setText(getString(R.string.picture_go_setting));
        TextView title = dialog.findViewById(R.id.tvTitle);
        TextView tvContent = dialog.findViewById(R.id.tv_content);
        title.setText(getString(R.string.picture_prompt));
        tvContent.setText(errorMsg);
        // Cancel closes the dialog, reports onCancel to any listener and exits the screen.
        btn_cancel.setOnClickListener(view -> {
            if (!isFinishing()) {
                dialog.dismiss();
            }
            if (PictureSelectionConfig.listener != null) {
                PictureSelectionConfig.listener.onCancel();
            }
            exit();
        });
        btn_commit.setOnClickListener(view -> {
            if (!isFinishing()) {
                dialog.dismiss();
            }
            // 跳转到当前APP对应的权限页
            PermissionChecker.launchAppDetailsSettings(getContext());
            // The activity stays open behind the settings page; onResume sees this flag on return
            // and checks the permissions again.
            isEnterSetting = true;
        });
        dialog.show();
    }
}
