/*
 * Exercises DiscernResultActivity on a page image that TestSupport renders and recognises. It
 * covers tapping sentences on the photo, the sentence list, the text tab's edit, copy and save,
 * and the download tab's crop and save. Each test first loads the recognition JSON into the
 * DataCenter singleton, then builds the activity and idles the main looper so its fragments and
 * images load. Fragments are looked up by type, and taps in image pixels are converted to view
 * pixels through PhotoView's display rect, so photos are awaited until that rect exists.
 */
package com.renvenia.clicktoread.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.Gson;
import com.luck.picture.lib.photoview.PhotoView;
import com.renvenia.baselib.custom.views.CropBoxView;
import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.TestSupport;
import com.renvenia.clicktoread.data.DataCenter;
import com.renvenia.clicktoread.entity.DialogueInfo;
import com.renvenia.clicktoread.entity.ImageDiscern;
import com.renvenia.clicktoread.main.fragments.DiscernListFragment;
import com.renvenia.clicktoread.main.fragments.DownLoadFragment;
import com.renvenia.clicktoread.main.fragments.EditFragment;
import com.renvenia.clicktoread.main.fragments.ImageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscernResultActivityTest {
    private ActivityController<DiscernResultActivity> controller;
    private DiscernResultActivity activity;
    private View fab;

    @Before
    public void setUp() {
        // Every media source is reported as a 500 ms clip with no preparation delay, so audio the
        // screen starts can play under Robolectric and the play button's visibility can change.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /**
     * DataCenter is filled before buildActivity so the activity finds its data when created;
     * idling 300 ms afterwards lets posted UI work run before the views are looked up.
     */
    private void open(int lines, String idOverride) throws Exception {
        File page = TestSupport.pageImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png"), lines);
        String json = TestSupport.recognise(page);
        if (idOverride != null) {
            // Only the first quoted numeric ID is replaced, so "ID":"123" becomes for example
            // "ID":"404"; failedCropSaysSo passes 404 and then expects the crop preview to fail.
            json = json.replaceFirst("\"ID\":\"\\d+\"", "\"ID\":\"" + idOverride + "\"");
        }
        DataCenter.get().init(new Gson().fromJson(json, ImageDiscern.class));
        controller = Robolectric.buildActivity(DiscernResultActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        fab = activity.findViewById(R.id.fbtn_play);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError(type + " missing");
    }

    /**
     * Waits for both the drawable and the display rect, because tapImage and the crop drag convert
     * coordinates through that rect, which is null until the image has been laid out.
     */
    private PhotoView loadedPhoto(Fragment fragment) {
        PhotoView photo = fragment.getView().findViewById(R.id.photoview);
        TestSupport.waitFor(() -> photo.getDrawable() != null && photo.getDisplayRect() != null);
        return photo;
    }

    /**
     * Sends a down/up pair 10 ms apart in view coordinates, then advances the looper past the
     * double-tap timeout so the gesture is confirmed as a single tap instead of waiting for a
     * second one.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    /** Taps the photo at a point of the original image. */
    private static void tapImage(PhotoView photo, float imageX, float imageY) {
        // The scale is the displayed width over the image width. For example, a 1000 px image
        // shown 500 px wide gives 0.5, so image x 200 lands at rect.left + 100.
        RectF rect = photo.getDisplayRect();
        float scale = rect.width() / DataCenter.get().getImageWidth();
        tap(photo, rect.left + imageX * scale, rect.top + imageY * scale);
    }

    @Test
    public void tapOnASentencePlaysItAndShowsItEnlarged() throws Exception {
        open(3, null);
        ImageFragment image = fragment(ImageFragment.class);
        PhotoView photo = loadedPhoto(image);
        View enlarged = image.getView().findViewById(R.id.iv_click_area);
        DialogueInfo first = DataCenter.get().getDialogueInfo(0);

        // A tap one pixel left of the first sentence's box misses it, so nothing plays and the
        // play button stays hidden.
        tapImage(photo, first.getLeft() - 1, (first.getTop() + first.getBottom()) / 2);
        assertEquals(View.GONE, fab.getVisibility());

        // The centre of the box hits the sentence; playback starts asynchronously, hence the wait
        // for the play button rather than an immediate assertion.
        tapImage(photo, (first.getLeft() + first.getRight()) / 2, (first.getTop() + first.getBottom()) / 2);
        TestSupport.waitFor(() -> fab.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, enlarged.getVisibility());

        // The play button ends the session: it hides itself and the enlarged sentence image
        // together.
        fab.performClick();
        assertEquals(View.GONE, fab.getVisibility());
        assertEquals(View.GONE, enlarged.getVisibility());
    }

    @Test
    public void enlargedAreaSitsBelowOrAboveTheSentence() throws Exception {
        // With twelve lines the first and last sentences sit at opposite ends of the page, so the
        // test can check both placements of the enlarged view.
        open(12, null);
        ImageFragment image = fragment(ImageFragment.class);
        PhotoView photo = loadedPhoto(image);
        View enlarged = image.getView().findViewById(R.id.iv_click_area);
        RectF rect = photo.getDisplayRect();
        float scale = rect.width() / DataCenter.get().getImageWidth();

        DialogueInfo first = DataCenter.get().getDialogueInfo(0);
        tapImage(photo, first.getLeft() + 5, first.getTop() + 5);
        ConstraintLayout.LayoutParams below = (ConstraintLayout.LayoutParams) enlarged.getLayoutParams();
        // topMargin is in view pixels, so the sentence bottom is converted with the same rect and
        // scale that tapImage uses before the two are compared.
        assertTrue(below.topMargin > rect.top + first.getBottom() * scale);

        DialogueInfo last = DataCenter.get().getDialogueInfo(11);
        tapImage(photo, last.getLeft() + 5, last.getTop() + 5);
        ConstraintLayout.LayoutParams above = (ConstraintLayout.LayoutParams) enlarged.getLayoutParams();
        // For the last sentence the whole enlarged view, top margin plus height, must end above
        // the sentence's converted top.
        assertTrue(above.topMargin + above.height < rect.top + last.getTop() * scale);
    }

    @Test
    public void sentenceListPlaysAndOpensTheEvaluation() throws Exception {
        open(2, null);
        RecyclerView list = fragment(DiscernListFragment.class).getView().findViewById(R.id.rv);
        // The list fragment's RecyclerView is measured and laid out by hand so that both rows get
        // view holders that can be looked up by position.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(DataCenter.get().getDialogueInfo(1).getText(), ((TextView) row.findViewById(R.id.tv_original)).getText().toString());
        // The translation shown for row 1 comes from the recognition result for the second
        // sentence.
        assertEquals("第2句", ((TextView) row.findViewById(R.id.tv_translation)).getText().toString());

        // Playing a sentence from its row brings up the activity-level play button once audio
        // starts, which is awaited asynchronously.
        row.findViewById(R.id.ibtn_paly).performClick();
        TestSupport.waitFor(() -> fab.getVisibility() == View.VISIBLE);

        row.findViewById(R.id.ibtn_talk).performClick();
        // The talk button starts EvaluationActivity with the row's DialogueInfo as the
        // serializable "data" extra; matching ids shows that row 1, not row 0, was passed.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EvaluationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DataCenter.get().getDialogueInfo(1).getId(), ((DialogueInfo) next.getSerializableExtra("data")).getId());
    }

    @Test
    public void textTabEditsCopiesAndSaves() throws Exception {
        open(2, null);
        View text = fragment(EditFragment.class).getView();
        TextView wall = text.findViewById(R.id.tv_wall);
        EditText edit = text.findViewById(R.id.et_wall);
        assertEquals(DataCenter.get().getFullText(), wall.getText().toString());

        // ibtn_edit toggles the editor. The first click opens it, and the second commits "changed"
        // to the wall. After a third click, cancel discards "dropped" and hides the editor again.
        text.findViewById(R.id.ibtn_edit).performClick();
        edit.setText("changed");
        text.findViewById(R.id.ibtn_edit).performClick();
        assertEquals("changed", wall.getText().toString());
        text.findViewById(R.id.ibtn_edit).performClick();
        edit.setText("dropped");
        text.findViewById(R.id.ibtn_cancel).performClick();
        assertEquals("changed", wall.getText().toString());
        assertEquals(View.GONE, edit.getVisibility());

        // Copy takes the committed wall text, so the clipboard holds "changed" rather than the
        // discarded edit.
        text.findViewById(R.id.ibtn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("changed", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The Documents directory is created first so the save has a directory to write into; the
        // toast must name the relative path of the written file.
        File documents = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        documents.mkdirs();
        text.findViewById(R.id.ibtn_save).performClick();
        assertEquals("changed", new String(Files.readAllBytes(new File(documents, "智能提取.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Documents/智能提取.txt"));
    }

    @Test
    public void downloadTabCropsResetsAndSaves() throws Exception {
        open(3, null);
        DownLoadFragment download = fragment(DownLoadFragment.class);
        PhotoView photo = loadedPhoto(download);
        ((ViewPager2) activity.findViewById(R.id.vp)).setCurrentItem(3, false);
        // Shows the download tab at pager index 3; idling lets the page switch finish before its
        // buttons are used.
        shadowOf(Looper.getMainLooper()).idle();
        TextView crop = download.getView().findViewById(R.id.btn_crop);

        // Saving before any crop is refused with a toast instead of writing a file.
        download.getView().findViewById(R.id.btn_save).performClick();
        assertEquals("请先进行裁剪", ShadowToast.getTextOfLatestToast());

        // drag the top-left corner to the middle of the page
        CropBoxView box = download.getView().findViewById(R.id.cropbox);
        // Dragging corner 0 from its position to the display rect's centre leaves the crop box
        // covering the lower-right quarter. The cropped bitmap is therefore about half the image's
        // width and height.
        RectF rect = photo.getDisplayRect();
        PointF corner = box.getPoints()[0];
        long now = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, corner.x, corner.y, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        // The pre-crop bitmap is kept so the wait below can tell when the photo has been replaced
        // by the cropped one.
        Bitmap original = ((BitmapDrawable) photo.getDrawable()).getBitmap();

        // Crop relabels the button as a reset and loads the cropped bitmap asynchronously.
        crop.performClick();
        assertEquals("重置", crop.getText().toString());
        TestSupport.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap() != original);
        Bitmap cropped = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // A delta of 2 absorbs rounding from converting the half-way point between view and image
        // pixels, e.g. a 1001 px wide image may crop to 500 or 501.
        assertEquals(DataCenter.get().getImageWidth() / 2, cropped.getWidth(), 2);
        assertEquals(DataCenter.get().getImageHeight() / 2, cropped.getHeight(), 2);

        // Saving needs the storage permission. Once it is granted, the crop is written as a JPEG
        // under DCIM/Camera named after the image id, and the decoded width must match the cropped
        // bitmap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download.getView().findViewById(R.id.btn_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/拍照点读" + DataCenter.get().getImageId() + ".JPEG");
        assertEquals(cropped.getWidth(), android.graphics.BitmapFactory.decodeFile(saved.getPath()).getWidth());
        // the written file is the gallery's only entry: the scan indexes it, nothing else is inserted
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());

        // A second click resets the crop and restores the button's crop label.
        crop.performClick();
        assertEquals("裁剪", crop.getText().toString());
    }

    @Test
    public void tabsComeBackWhenTheScreenIsRecreated() throws Exception {
        open(1, null);
        // recreate() destroys and rebuilds the activity, so all four tab fragments must be found
        // again in the new fragment manager.
        activity = controller.recreate().get();
        fragment(ImageFragment.class);
        fragment(DiscernListFragment.class);
        fragment(EditFragment.class);
        fragment(DownLoadFragment.class);
    }

    @Test
    public void failedCropSaysSo() throws Exception {
        // With the image id replaced by 404 the crop preview cannot be obtained, so the failure
        // toast is awaited instead of a new bitmap.
        open(1, "404");
        DownLoadFragment download = fragment(DownLoadFragment.class);
        loadedPhoto(download);
        ((ViewPager2) activity.findViewById(R.id.vp)).setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        download.getView().findViewById(R.id.btn_crop).performClick();
        TestSupport.waitFor(() -> "预览失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
