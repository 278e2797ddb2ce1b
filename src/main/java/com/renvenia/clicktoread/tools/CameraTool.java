/*
 * Lets an Activity take or pick a photo, asking for camera and storage permissions first, and
 * hands the resulting file path to an ICameraListener. Callers build it with the Activity, set the
 * listener and call camera or gallery with their own request code. If permissions are missing,
 * that code is kept in curRequestCode. The Activity must forward its permission callback to
 * onPermissionResult, which then launches the camera or picker. Activity results must likewise go
 * to onCameraBack or onGalleryBack, which resolve the path and notify the listener.
 */
package com.renvenia.clicktoread.tools;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.renvenia.baselib.utils.DeviceUuidFactory;
import com.renvenia.clicktoread.App;
import com.renvenia.clicktoread.request.RequestHttp;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.lang.ref.WeakReference;

import pub.devrel.easypermissions.EasyPermissions;

public class CameraTool {
    public String mLastError;

    /**
     * Permission request codes, kept apart from the caller's activity request code;
     * onPermissionResult tells the camera and gallery flows apart by them.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 101;

    private ICameraListener cameraListener;
    /**
     * Held weakly so the helper does not keep the Activity alive; each launch and query calls
     * get() and expects it still present.
     */
    private WeakReference<Activity> act;
    private int curRequestCode;
    private DeviceUuidFactory deviceUuidFactory;

    public interface ICameraListener {
        void onResult(final String path,final boolean isFromGallery);
        void onFailed(final String errMsg);
    }

    /**
     * Requests only the missing permissions, in the order camera, read, write: with camera granted
     * and storage missing it asks for read and write. True means a request was made and the caller
     * must wait for the permission callback.
     */
    public static boolean requestPermissions(Activity act, int requestCode){
        Context ctx = DeviceUuidFactory.GetContext();
        boolean isCaPer = EasyPermissions.hasPermissions(ctx, android.Manifest.permission.CAMERA);
        boolean isReadEx = EasyPermissions.hasPermissions(ctx, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean isWriteEx = EasyPermissions.hasPermissions(ctx, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int count = 0;
        if (!isCaPer) ++count;
        if (!isReadEx) ++count;
        if (!isWriteEx) ++count;
        if (count > 0) {
            String[] perms = new String[count];
            count = 0;
            if (!isCaPer) perms[count++] = android.Manifest.permission.CAMERA;
            if (!isReadEx) perms[count++] = android.Manifest.permission.READ_EXTERNAL_STORAGE;
            if (!isWriteEx) perms[count++] = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

            ActivityCompat.requestPermissions(act, perms, requestCode);
            return true;
        }

        return false;
    }

    public void setCameraListener(ICameraListener listener) {
        cameraListener = listener;
    }

    public CameraTool(Activity activity) {
        act = new WeakReference<Activity>(activity);
        if (null != activity) {
            deviceUuidFactory = new DeviceUuidFactory(activity);
        }
    }

    private static final  String PROVIDERS_CONTENT = "content";
    private static final String PROVIDERS_DOWNLOADS = "com.android.providers.downloads.documents";
    private static final String PROVIDERS_MEDIA = "com.android.providers.media.documents";

    @Deprecated
    public void camera(int requestCode) {
        curRequestCode = requestCode;
        // Runtime permissions apply from API 23, so older versions go straight to the camera.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && requestPermissions(act.get(), MY_CAMERA_REQUEST_CODE)) return;
        doCamera(requestCode);
    }

    public void doCamera(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File saveFolder = new File(App.getPhotoPath());
        // Only the parent directory is made; the camera app writes the photo itself to the URI
        // given as EXTRA_OUTPUT.
        if (!saveFolder.getParentFile().exists()) saveFolder.getParentFile().mkdirs();

        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(act.get(), "com.renvenia.clicktoread.fileprovider", saveFolder);
        } else {
            imageUri = Uri.fromFile(saveFolder);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        act.get().startActivityForResult(intent, requestCode);
    }

    public void gallery(int requestCode) {
        curRequestCode = requestCode;
        // With nothing missing no picker starts here; the listener is called at once with an empty
        // path and isFromGallery true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && requestPermissions(act.get(), MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)) return;

        imageHandler("", true);
    }

    private void doGallery(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        act.get().startActivityForResult(intent, requestCode);
    }

    public void onCameraBack() {
        // The capture result carries no image because an output URI was set, so the path is read
        // from App instead.
        imageHandler(App.m_strLastFileName, false);
    }

    public void onGalleryBack(Intent intent) {
        imageHandler(handleImageOnKitKat(intent), true);
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result decides; it belongs to the first missing permission in the order
        // camera, read, write.
        if (grantResults.length == 0)
            return;

        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doCamera(curRequestCode);
            } else {
                Toast.makeText(act.get(), "您拒绝了拍照授权，无法拍照识别", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doGallery(curRequestCode);
            } else {
                Toast.makeText(act.get(), "您拒绝了相册访问授权，无法相册识别", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * For media documents the part after the colon, e.g. 123 from image:123, selects the row with
     * _id 123 among external images; download documents append their numeric id to the public
     * downloads URI. Other document authorities give null, file URIs yield their path, and any
     * other URI is queried directly.
     */
    private String handleImageOnKitKat(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(act.get(), uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if (PROVIDERS_MEDIA.equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if (PROVIDERS_DOWNLOADS.equals(uri.getAuthority())) {
                Uri contendUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getImagePath(contendUri, null);
            }
        } else if (PROVIDERS_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        } else {
            imagePath = getImagePath(uri, null);
        }

        return imagePath;
    }

    private String getImagePath(Uri uri, String selection) {
        String path = null;
        // Reads the DATA column of the first row only; a null cursor or no rows gives null.
        Cursor cursor = act.get().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    private void imageHandler(final String path, final boolean isFromGallery) {
        if (null != cameraListener) {
            cameraListener.onResult(path, isFromGallery);
        }
    }

    @Deprecated
    public void loadCameraResult(WebView webView, final Bitmap bitmap) {
        // Sends the bitmap as JPEG bytes, Base64-encoded with line wrapping, as the raw POST body
        // loaded in the WebView.
        webView.postUrl(RequestHttp.C_IDENTIFY_IMAGE, Base64.encode(BitmapTool.Bitmap2Bytes(bitmap), Base64.DEFAULT));
    }
}
