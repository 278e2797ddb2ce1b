/*
 * Runs CustomCameraActivity under Robolectric the way the app reaches it, through the selector
 * model with the custom camera switched on. open() starts it and rebuilds it from the intent the
 * host fired, and grantAll() answers the storage request and then the camera request, in that
 * order. Each test then plays one path: a captured photo, a back press, a tap, or a refused
 * storage request. The result listener writes into the two instance fields, which start empty for
 * every test because JUnit makes a new instance for each.
 */
package com.luck.picture.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.luck.picture.lib.camera.CustomCameraView;
import com.luck.picture.lib.camera.listener.ClickListener;
import com.luck.picture.lib.camera.listener.ImageCallbackListener;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.TestSupport;
import com.renvenia.clicktoread.main.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomCameraActivityTest {
    /**
     * Filled by onResult; waitFor polls it because the captured photo is compressed and delivered
     * asynchronously.
     */
    private final List<LocalMedia> delivered = new ArrayList<>();
    /**
     * Each onCancel call appends "cancel", so an empty string means no cancel and "cancel" means
     * exactly one.
     */
    private final StringBuilder cancelled = new StringBuilder();

    /** Opens the custom camera the way the app's selection model does. */
    private CustomCameraActivity open() {
        // The host must be fully set up so the selector can start the next activity from it.
        SettingActivity host = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // forResult registers the listener and fires the start intent; the activity itself is not
        // launched by this call under Robolectric.
        new PictureSelectorModelExt(PictureSelector.create(host), PictureMimeType.ofImage(), true)
                .isUseCustomCamera(true)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        delivered.addAll(result);
                    }

                    @Override
                    public void onCancel() {
                        cancelled.append("cancel");
                    }
                });
        // Robolectric only records started intents, so the intent is taken from the host's shadow
        // and used to build the activity with the selector's extras.
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Proves isUseCustomCamera(true) routed to the custom camera and not to another picker.
        assertEquals(CustomCameraActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CustomCameraActivity.class, intent).setup().get();
    }

    /** Plays the permission dialogs: storage (code 1), then camera (code 2), both granted. */
    private static void grantAll(CustomCameraActivity activity) {
        // Grants go on the application shadow because permission checks read it; delivering
        // onRequestPermissionsResult alone would not change what the activity checks next.
        Application app = RuntimeEnvironment.getApplication();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The camera request with code 2 only appears after the storage result is delivered, so
        // these steps must stay in this order.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(storage);
        // 0 is PackageManager.PERMISSION_GRANTED for each of the two storage permissions.
        activity.onRequestPermissionsResult(1, storage, new int[]{0, 0});
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{0});
    }

    @Test
    public void capturedPhotoIsCompressedAndDelivered() throws Exception {
        CustomCameraActivity activity = open();
        grantAll(activity);
        // The activity's content view holds the camera view as its first child.
        CustomCameraView camera = (CustomCameraView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        CaptureLayoutExt bar = (CaptureLayoutExt) camera.getCaptureLayout();
        // Pins the colour of the text at child index 7 of the capture bar, and that child 5 is as
        // wide as child 6 is high.
        assertEquals(0xFFD0A54E, ((TextView) bar.getChildAt(7)).getCurrentTextColor());
        assertEquals(bar.getChildAt(5).getLayoutParams().width, bar.getChildAt(6).getLayoutParams().height);

        // the camera's part: a capture, large enough (over 100 KB) to be compressed
        BufferedImage noise = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same noise, and so the same file size, on every run; random noise
        // barely shrinks under PNG.
        Random random = new Random(1);
        for (int y = 0; y < 300; y++) for (int x = 0; x < 400; x++) noise.setRGB(x, y, random.nextInt());
        File shot = new File(activity.getExternalFilesDir(null), "shot.png");
        ImageIO.write(noise, "png", shot);
        // The listener is private, so reflection reaches it to hand over a file as the camera
        // would after a shot, with no camera hardware involved.
        ImageCallbackListener captured = ReflectionHelpers.getField(camera, "mImageCallbackListener");
        captured.onLoadImage(shot, null);
        // Polls for the asynchronous delivery, idling the main looper for up to 10 s, and fails
        // the test on timeout.
        TestSupport.waitFor(() -> !delivered.isEmpty());

        LocalMedia media = delivered.get(0);
        // After compression the media's path and compress path name the same file, which exists,
        // while the original shot has been deleted.
        assertEquals(media.getPath(), media.getCompressPath());
        assertTrue(new File(media.getCompressPath()).exists());
        assertFalse(shot.exists());
        assertTrue(activity.isFinishing());
        // A delivered result must not also report a cancel.
        assertEquals("", cancelled.toString());
    }

    @Test
    public void backReportsCancel() {
        CustomCameraActivity activity = open();
        // Back is pressed before any permission is answered, so cancelling does not depend on the
        // camera having started.
        activity.onBackPressed();
        assertEquals("cancel", cancelled.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapSwitchesToTheAlbum() {
        CustomCameraActivity activity = open();
        grantAll(activity);
        CustomCameraView camera = (CustomCameraView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ClickListener tap = ReflectionHelpers.getField(camera, "mOnClickListener");
        // The reflected click listener stands in for a tap on the camera view.
        tap.onClick();
        // The tap opens the WeChat-style album activity and closes the camera.
        assertEquals(PictureSelectorWeChatStyleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedStorageOffersSettingsOrCancel() {
        CustomCameraActivity activity = open();
        // -1 is PERMISSION_DENIED, and nothing is granted on the application shadow, so storage
        // stays refused.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The refusal dialog shows the picture_jurisdiction text; its cancel button reports a
        // cancel and finishes the activity.
        assertEquals(activity.getString(R.string.picture_jurisdiction), ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals("cancel", cancelled.toString());
        assertTrue(activity.isFinishing());
    }
}
