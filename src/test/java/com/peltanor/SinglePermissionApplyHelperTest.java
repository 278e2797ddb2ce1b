/*
 * Drives SinglePermissionApplyHelper for RECORD_AUDIO on a SettingActivity. setUp starts one
 * request whose callbacks append to outcome, and answer() replies to the pending system request as
 * the platform would. Each test plays one path: a grant, a denial with rationale followed by a
 * retry, a lasting denial that leads to the app's settings page, or a cancelled explanation. The
 * helper's dialogs are read through ShadowDialog and pressed by their button ids.
 */
package com.peltanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.main.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SinglePermissionApplyHelperTest {
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private Activity activity;
    /**
     * Callbacks append here, so an exact match with "granted" or "failed" also shows that the
     * callback ran once.
     */
    private final StringBuilder outcome = new StringBuilder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The second argument is the text the rationale test expects in the dialog; the
        // lasting-denial dialog text contains "录音权限".
        new SinglePermissionApplyHelper(activity).start(AUDIO, "为使您正常使用点读功能，请授权使用录音权限", "录音",
                new SinglePermissionApplyHelper.OnPermissionApplyResult() {
                    @Override
                    public void onPermissionGranted() {
                        outcome.append("granted");
                    }

                    @Override
                    public void onPermissionFail() {
                        outcome.append("failed");
                    }
                });
    }

    /** Plays the system permission dialog: answers the pending request. */
    private void answer(boolean grant) {
        // Under Robolectric a permission request appears as a started-for-result intent with
        // ACTION_REQUEST_PERMISSIONS, so the pending request is taken from that queue.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        if (grant) {
            // Granting on the application shadow before replying keeps later permission checks in
            // line with the result delivered below.
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(AUDIO);
        }
        // The reply uses the platform's extra keys for names and results, which the activity turns
        // into onRequestPermissionsResult.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{AUDIO})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void grantedPermissionIsReported() {
        answer(true);
        assertEquals("granted", outcome.toString());
    }

    @Test
    public void denialWithRationaleExplainsAndAsksAgain() {
        // With rationale flagged, a denial counts as recoverable, so the helper shows the
        // explanation dialog rather than the settings prompt.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        answer(false);
        assertEquals("为使您正常使用点读功能，请授权使用录音权限", dialogMessage());
        // The positive button asks again, which queues a fresh request for the second answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        answer(true);
        assertEquals("granted", outcome.toString());
    }

    @Test
    public void permanentDenialLeadsToTheSettingsPage() {
        // The rationale flag defaults to false here, so this denial takes the settings-page path.
        answer(false);
        assertTrue(dialogMessage().contains("录音权限"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(AUDIO);
        // The settings page returns RESULT_CANCELED with no data, yet the outcome is "granted", so
        // the helper rechecks the permission after returning instead of trusting the result code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("granted", outcome.toString());
    }

    @Test
    public void cancelledExplanationFails() {
        answer(false);
        // The negative button on the explanation dialog ends the request with onPermissionFail.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertEquals("failed", outcome.toString());
    }
}
