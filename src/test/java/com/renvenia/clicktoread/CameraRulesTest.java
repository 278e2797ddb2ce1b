/*
 * Pins camera-side rules of the app. Photo names cycle through 100 values, and batch compression
 * reports once with both files, a file that fails to decode passed back as it is. Repeated clicks
 * within the interval are flagged, wide photos are scaled down once to the screen width, and a
 * failed file copy raises IOException. Asynchronous steps are awaited through TestSupport.waitFor
 * and by idling the main looper.
 */
package com.renvenia.clicktoread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.renvenia.baselib.utils.DimenUtils;
import com.renvenia.clicktoread.tools.BitmapTool;
import com.renvenia.clicktoread.utils.AvoidRepeatClickUtils;
import com.renvenia.clicktoread.utils.FileUtils;
import com.renvenia.clicktoread.utils.OnFinished;
import com.renvenia.clicktoread.utils.UploadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraRulesTest {

    @Test
    public void photoNamesRotateOverAHundred() {
        // The next 99 names all differ from the first and the hundredth repeats it, so the cycle
        // is 100 long; m_strLastFileName holds the latest name returned.
        String first = App.getPhotoPath();
        for (int i = 1; i < 100; i++) {
            assertNotEquals(first, App.getPhotoPath());
        }
        assertEquals(first, App.getPhotoPath());
        assertEquals(first, App.m_strLastFileName);
    }

    @Test
    public void compressionReportsOnceWithTheOriginalOfAFailure() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // A one-line page image is a small valid PNG; the second file is 200 KB of zero bytes,
        // which does not decode as an image.
        File small = TestSupport.pageImage(new File(dir, "small.png"), 1);
        File broken = new File(dir, "broken.jpg");
        Files.write(broken.toPath(), new byte[200 * 1024]);
        List<List<File>> reports = new ArrayList<>();
        // onFail is left empty because the assertions only look at what onSucc reports.
        UploadUtils.compressImage(Arrays.asList(small, broken), new OnFinished<List<File>>() {
            @Override
            public void onSucc(List<File> result) {
                reports.add(result);
            }

            @Override
            public void onFail(String code, String msg) {
            }
        });
        TestSupport.waitFor(() -> !reports.isEmpty());
        // An extra second of looper time gives any second report the chance to arrive before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, reports.size());
        // The undecodable file comes back as the original file object, next to the small one.
        assertTrue(reports.get(0).containsAll(Arrays.asList(small, broken)));
    }

    @Test
    public void repeatedClicksWithinTheIntervalAreCaught() throws InterruptedException {
        // With an 800 ms interval the first call only records the time, so a second call at once
        // counts as a repeat.
        AvoidRepeatClickUtils clicks = new AvoidRepeatClickUtils(800);
        clicks.isDoubleClick();
        assertTrue(clicks.isDoubleClick());
        // past the interval, whichever clock the app reads
        Thread.sleep(900);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(clicks.isDoubleClick());
    }

    @Test
    public void widePhotosAreReducedOnceToTheScreen() throws Exception {
        // A photo four times the display width comes back at the display width, which is width /
        // 4, after a single reduction.
        int width = DimenUtils.getDisplayWidth() * 4;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(width / 4, BitmapTool.compressImageByWidth(photo.getPath(), false).getWidth());
    }

    @Test
    public void failedCopyIsReported() {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Copying from a file that does not exist must throw IOException rather than fail
        // silently.
        assertThrows(IOException.class, () -> FileUtils.copy(new File(dir, "missing.jpg"), new File(dir, "copy.jpg")));
    }
}
