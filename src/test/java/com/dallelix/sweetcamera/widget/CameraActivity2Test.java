/*
 * Robolectric tests that drive CameraActivity2 with a shadowed back camera, granted or missing
 * permissions and registered content providers, then check the result the activity finishes with.
 * Each test builds a fresh activity through open, which grants exactly the listed permissions
 * first. pick walks the album path, granting storage only when the activity asks for it.
 * MediaProvider answers every query with one file path and records the URI it was asked for, so a
 * test can check which URI a picked document was resolved to.
 */
package com.dallelix.sweetcamera.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.hardware.Camera;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import com.dallelix.sweetcamera.CameraActivity2;
import com.renvenia.clicktoread.App;
import com.renvenia.clicktoread.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CameraActivity2Test {
    /**
     * The three permissions in the order the permission-request test expects them to be requested.
     */
    private static final String[] ALL = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The device's photo album: one picture, whose file path is asked for. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so a test can read the last queried URI after the activity has run; the value is
         * kept from one test to the next.
         */
        static Uri asked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            asked = uri;
            // Every query gets a single row in the DATA column, whatever the URI, and the
            // content-URI test expects that row's value as the returned path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/sdcard/DCIM/page.jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // A back-facing camera is registered at index 0 before each test, so the activity has a
        // back camera to find.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    private CameraActivity2 open(String... granted) {
        // Only the listed permissions are granted; every other permission stays denied, which the
        // permission tests rely on.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(granted);
        return Robolectric.buildActivity(CameraActivity2.class).setup().get();
    }

    @Test
    public void takenPhotoIsSavedAndReturned() throws Exception {
        CameraActivity2 activity = open(ALL);
        // A short byte array that the test later reads back from the saved file to check it was
        // written unchanged.
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        // Takes the photo, then hands the bytes straight to the container's save callback in place
        // of a real camera capture.
        activity.onTakePhotoClicked(null);
        ((SquareCameraContainer) activity.findViewById(R.id.cameraContainer)).onPictureSaved(jpeg);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The returned path must be the file name the app stored in App.m_strLastFileName, and
        // that file must hold the given bytes.
        assertEquals(App.m_strLastFileName, result.getStringExtra("ImagePath"));
        assertFalse(result.getBooleanExtra("isFromGallery", true));
        assertArrayEquals(jpeg, Files.readAllBytes(new File(App.m_strLastFileName).toPath()));
    }

    @Test
    public void albumButtonAsksForTheAlbumAndCloseFinishes() {
        CameraActivity2 activity = open(ALL);
        activity.findViewById(R.id.btn_select).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isFromGallery", false));
        // With all permissions granted, the album button finishes with isFromGallery true and
        // starts no picker itself.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        CameraActivity2 other = open(ALL);
        // The more_info view closes the screen: the activity finishes with RESULT_CANCELED.
        other.findViewById(R.id.more_info).performClick();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    /** Album button without the storage permission: once it is granted the picker opens; returns its pick. */
    private CameraActivity2 pick(Uri picked) {
        // Only the camera is granted, so the album button has to ask for storage first.
        CameraActivity2 activity = open(Manifest.permission.CAMERA);
        activity.findViewById(R.id.btn_select).performClick();
        // The answer comes back under request code 101 with both storage permissions granted, 0
        // being PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(101, new String[]{ALL[1], ALL[2]}, new int[]{0, 0});
        // After the grant, the activity must have started a pick intent; its result is then fed
        // back as if the user had chosen the given URI.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isFromGallery", false));
        return activity;
    }

    @Test
    public void pickedImageIsFoundByItsUri() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // A content URI is resolved through the provider query and gives the row's path; a file
        // URI gives its own path.
        CameraActivity2 fromContent = pick(Uri.parse("content://media/external/images/media/5"));
        assertEquals("/sdcard/DCIM/page.jpg", shadowOf(fromContent).getResultIntent().getStringExtra("ImagePath"));
        CameraActivity2 fromFile = pick(Uri.parse("file:///sdcard/Pictures/p.jpg"));
        assertEquals("/sdcard/Pictures/p.jpg", shadowOf(fromFile).getResultIntent().getStringExtra("ImagePath"));

        // a pick through the downloads document provider is looked up among the public downloads
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        // Makes the package manager report a documents provider with the downloads authority, so
        // DocumentsContract treats the picked URI as a document URI.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        Robolectric.setupContentProvider(MediaProvider.class, "downloads");
        pick(Uri.parse("content://com.android.providers.downloads.documents/document/7"));
        assertEquals("content://downloads/public_downloads/7", MediaProvider.asked.toString());
    }

    @Test
    public void onlyMissingPermissionsAreAsked() {
        // With nothing granted all three permissions are requested; with the camera granted only
        // the two storage permissions are.
        CameraActivity2 none = open();
        assertArrayEquals(ALL, shadowOf(none).getLastRequestedPermission().requestedPermissions);
        CameraActivity2 withCamera = open(Manifest.permission.CAMERA);
        assertArrayEquals(new String[]{ALL[1], ALL[2]}, shadowOf(withCamera).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void denialSendsToTheSettings() {
        CameraActivity2 activity = open();
        // A denial under request code 1000 shows the toast and opens this app's details page in
        // the system settings.
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("请去设置中打开相机权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A denial under request code 1 shows a dialog fragment tagged "dialog" instead;
        // executePendingTransactions commits it so that findFragmentByTag can find it.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentByTag("dialog") != null);
    }
}
