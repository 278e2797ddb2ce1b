/*
 * Hosts a square camera preview and returns one image path to the caller, taken either with the
 * camera or picked from the gallery. On create it lays out the screen, asks for any missing camera
 * and storage permissions, and builds a CameraTool whose listener ends the activity. A capture
 * goes through mCameraContainer.takePicture, then postTakePhoto, which shows a loading dialog and
 * hands off to CameraTool. A gallery pick comes back through onActivityResult into CameraTool. The
 * listener's onResult or onFailed closes the dialog, sets the result intent and finishes, and
 * onResult also starts a media scan through msc.
 */
package com.dallelix.sweetcamera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.renvenia.clicktoread.App;
import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.camera.util.ErrorDialog;
import com.renvenia.clicktoread.tools.CameraTool;
import com.renvenia.clicktoread.tools.CommonUtils;
import com.renvenia.clicktoread.view.CustomProgressDialog;
import com.dallelix.sweetcamera.album.AlbumHelper;
import com.dallelix.sweetcamera.widget.SquareCameraContainer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import pub.devrel.easypermissions.EasyPermissions;

public class CameraActivity2 extends AppCompatActivity {

    AlbumHelper helper;
    public static final String TAG = "CameraActivity2";

    /**
     * Sent with the permission request in requestPermission and matched in
     * onRequestPermissionsResult.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 1000;

    /**
     * camera manager
     */
    private CameraManager mCameraManager;

    private int mFinishCount = 2;

    /**
     * the container of camera
     */
    private SquareCameraContainer mCameraContainer;

    /**
     * 底部布局
     */
    private View bottomLayout;

    private CustomProgressDialog progressDialog;

    private CameraTool cameraTool;

    /**
     * Passed to cameraTool.gallery and matched in onActivityResult to recognise the gallery reply.
     */
    private final int REQUEST_GALLERY_CODE = 1001;

    /**
     * 启动相机容器
     */
    private void startCamera() {
        // The container is looked up and bound only on the first start, so later onStart calls
        // reuse the same bound view and just restart it.
        if (mCameraContainer == null) {
            mCameraContainer = findViewById(R.id.cameraContainer);
            mCameraContainer.bindActivity(this);
        }
        if (null != mCameraContainer) {
            mCameraContainer.setVisibility(View.VISIBLE);
            mCameraContainer.onStart();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera2);
        mCameraManager = CameraManager.getInstance(this);
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        progressDialog = new CustomProgressDialog(this, R.style.loading_dialog);
        progressDialog.setCancelable(false);
        bottomLayout = findViewById(R.id.bottom_layout);
        bottomLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.more_info).setOnClickListener(view -> finish());
        // cameraTool is read when the button is clicked, not when the listener is set;
        // initCameraTool below assigns it before onCreate returns.
        findViewById(R.id.btn_select).setOnClickListener(view -> cameraTool.gallery(REQUEST_GALLERY_CODE));
        // The request is asynchronous, so initCameraTool still runs right away whether or not
        // permissions are held yet.
        if (!hasPermission(CameraActivity2.this)) {
            requestPermission();
        }
        initCameraTool();
    }

    private void initCameraTool(){
        // The null guard keeps the first CameraTool and its listener, so the call from a
        // permission grant does not replace them.
        if(cameraTool == null){
            cameraTool = new CameraTool(this);
            cameraTool.setCameraListener(new CameraTool.ICameraListener() {
                @Override
                public void onResult(final String path, boolean isFromGallery) {
                    // The dismiss is posted to the main thread so it runs on the UI thread
                    // whichever thread delivers the callback.
                    AndroidSchedulers.mainThread().scheduleDirect(() -> progressDialog.dismiss());
                    // Connecting triggers onMediaScannerConnected, which scans
                    // App.m_strLastFileName rather than the path passed in here.
                    msc.connect();
                    Intent intent = new Intent();
                    // The caller reads the extras "ImagePath" and "isFromGallery" from the
                    // RESULT_OK intent.
                    intent.putExtra("ImagePath", path);
                    intent.putExtra("isFromGallery", isFromGallery);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onFailed(String msg) {
                    // The message is stored on the tool before the activity ends with
                    // RESULT_CANCELED and an intent without extras.
                    cameraTool.mLastError = msg;
                    AndroidSchedulers.mainThread().scheduleDirect(() -> progressDialog.dismiss());
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startCamera();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != mCameraContainer) {
            mCameraContainer.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera is released in onDestroy, while the container is only stopped in onStop.
        mCameraManager.releaseActivityCamera();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void rest() {
        this.mFinishCount = 2;
    }

    /**
     * exit button click listener
     *
     * @param view the exit button
     */
    public void onExitClicked(View view) {
        onBackPressed();
    }

    /**
     * take photo button click listener
     *
     * @param view the take photo button
     */
    public void onTakePhotoClicked(View view) {
        mCameraContainer.takePicture();
    }

    /**
     * take photo finish
     */
    public void postTakePhoto() {
        showLoading();
        cameraTool.onCameraBack();
    }


    private void showLoading(){
        if(progressDialog != null){
            progressDialog.show();
        }
    }

    private void dismissLoading(){
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery request is handled. A cancel or a null intent returns without showing
        // the dialog or calling the tool.
        switch(requestCode){
            case REQUEST_GALLERY_CODE:{
                if(resultCode == Activity.RESULT_CANCELED){
                    return;
                }
                if (null != data) {
                    showLoading();
                    cameraTool.onGalleryBack(data);
                }
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_CAMERA_REQUEST_CODE: {
                // granted starts true, so an empty permissions array counts as granted and leads
                // to initCameraTool.
                boolean granted = true;
                for (int i = 0; i < permissions.length; i++) {
                    // One toast is shown for each denied permission.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        if(permissions[i].equals(Manifest.permission.CAMERA)){
                            showToast("请去设置中打开相机权限");
                        }
                        else{
                            showToast("请去设置中打开sd卡读写权限");
                        }
                    }
                }
                if (granted) {
                    initCameraTool();
                }else{
                    // When any permission is denied, the user is sent to the app's settings screen
                    // after the toasts.
                    CommonUtils.getAppDetailSettingIntent(this);
                }
                return;
            }
            case 1: {
                // This request code passes only if exactly one result came back and it was
                // granted. Otherwise an error dialog is shown.
                if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ErrorDialog.newInstance(getString(R.string.request_permission)).show(getFragmentManager(), "dialog");
                }
                return;
            }
            default:{
                // Any other request code goes to the superclass and then to cameraTool, which must
                // already exist.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                cameraTool.onPermissionResult(requestCode, permissions, grantResults);
            }
        }
    }

    private static boolean hasPermission(final Activity activity) {
        // Returns true only when all three permissions (camera, storage read, storage write) are
        // held.
        return EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA)
                && EasyPermissions.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                && EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void requestPermission() {
        boolean hasCameraPermission = EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA);
        boolean hasStorageReadPermission = EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean hasStorageWritePermission = EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // First counts the missing permissions to size the array, then fills it in a fixed order.
        // For example, with the camera granted but both storage permissions missing, count is 2
        // and perms is [READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE].
        int count = 0;
        if (!hasCameraPermission) {
            ++count;
        }
        if (!hasStorageReadPermission) {
            ++count;
        }
        if (!hasStorageWritePermission) {
            ++count;
        }
        if (count > 0) {
            String[] perms = new String[count];
            int index = 0;
            if (!hasCameraPermission) {
                perms[index] = Manifest.permission.CAMERA;
                ++index;
            }
            if (!hasStorageReadPermission) {
                perms[index] = Manifest.permission.READ_EXTERNAL_STORAGE;
                ++index;
            }
            if (!hasStorageWritePermission) {
                // This is the last slot, so index is not advanced.
                perms[index] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
            ActivityCompat.requestPermissions(this, perms, MY_CAMERA_REQUEST_CODE);
        }
    }

    private void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Created with the activity itself, so it exists before onCreate. Each connect scans one file
     * as a JPEG, and the connection is closed once that scan completes.
     */
    final MediaScannerConnection msc = new MediaScannerConnection(this, new  MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {
            msc.scanFile(App.m_strLastFileName, "image/jpeg");
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            msc.disconnect();
        }
    });
}
