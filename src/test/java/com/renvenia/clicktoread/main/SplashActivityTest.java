/*
 * Checks SplashActivity's two start paths under Robolectric. With consent reset, a
 * ServiceTermDialog appears whose OK button stays disabled until the agree row is clicked, and
 * accepting stores the agreement and makes the PrivacyPolicy header "yes". With agreement already
 * stored, no dialog appears. In both paths MainActivity is started once the main looper's clock is
 * moved 1500 ms.
 */
package com.renvenia.clicktoread.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.renvenia.baselib.utils.DeviceUuidFactory;
import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.utils.SpDataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartAsksForTheTermsThenOpensMain() {
        // Clearing the stored consent makes the splash take the terms-dialog path.
        DeviceUuidFactory.ResetPrivacyPolicy();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ServiceTermDialog);
        assertFalse(dialog.findViewById(R.id.tv_ok).isEnabled());

        dialog.findViewById(R.id.ll_agree).performClick();
        assertTrue(dialog.findViewById(R.id.tv_ok).isEnabled());
        dialog.findViewById(R.id.tv_ok).performClick();
        assertTrue(SpDataUtils.isAgreeTerm());
        assertEquals("yes", DeviceUuidFactory.GetHttpHeaders(false).get("PrivacyPolicy"));

        // idle runs the tasks already due on the main looper, then idleFor moves the fake clock
        // 1500 ms so that a delayed start of MainActivity can run.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartSkipsTheTerms() {
        SpDataUtils.setAgreeTerm(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A null latest dialog means no dialog was shown at all during this setup.
        assertEquals(null, ShadowDialog.getLatestDialog());

        // peek leaves the queue unchanged, so this proves nothing was started before the clock
        // moves, while the get below then takes the started intent.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
