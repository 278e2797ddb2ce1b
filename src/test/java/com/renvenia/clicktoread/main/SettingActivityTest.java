/*
 * Drives SettingActivity under Robolectric in a single test whose steps depend on their order: it
 * seeds a 1536-byte file in the app cache, checks the cache-size and version labels, clears the
 * cache, then clicks the three link rows. The size is read before clearing, and each
 * getNextStartedActivity call takes the intent that the click just before it started.
 */
package com.renvenia.clicktoread.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.web.CommWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void showsClearsAndLinksOut() throws Exception {
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pages/p.bin");
        cache.getParentFile().mkdirs();
        // 1536 bytes is 1.5 × 1024, which becomes the "1.50K" checked below; the file sits one
        // folder below the cache directory itself, under pages/.
        Files.write(cache.toPath(), new byte[1536]);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = activity.findViewById(R.id.tv_cache_size);
        assertEquals("1.50K", size.getText().toString());
        assertEquals("1.0.2.220311", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        activity.findViewById(R.id.ll_clear_cache).performClick();
        // The empty cache is shown as "0K", not "0.00K", so zero is formatted differently from the
        // 1.50K case.
        assertEquals("0K", size.getText().toString());
        assertEquals("清除缓存成功！", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.ll_privacy_policy).performClick();
        assertEquals(CommWebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ll_praise).performClick();
        // The rating row and the version-check row both start a view of the same market link for
        // the app's package.
        assertEquals("market://details?id=com.renvenia.clicktoread", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.ll_version_check).performClick();
        assertEquals("market://details?id=com.renvenia.clicktoread", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
