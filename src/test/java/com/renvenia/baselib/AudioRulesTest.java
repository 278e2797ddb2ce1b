/*
 * Checks two recording-UI rules. AudioRecorderHelper.calculateVolume turns a PCM byte buffer into
 * a volume that is 0 for silence and matches fixed values for a loud and a quiet buffer.
 * RecognitionDialogManager shows one of the pictures nls_v1 to nls_v7 for a voice level and keeps
 * out-of-range levels at the top picture.
 */
package com.renvenia.baselib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.renvenia.baselib.helper.AudioRecorderHelper;
import com.renvenia.baselib.helper.RecognitionDialogManager;
import com.renvenia.clicktoread.main.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AudioRulesTest {

    @Test
    public void volumeIsZeroForSilenceAndRisesWithSound() {
        AudioRecorderHelper recorder = AudioRecorderHelper.getInstance();
        // 640 zero bytes must give exactly 0, since the delta is 0.
        assertEquals(0, recorder.calculateVolume(new byte[640]), 0);
        byte[] loud = new byte[640];
        // Fills the buffer as byte pairs, low byte first, so the samples alternate between the two
        // values in the comment below.
        for (int i = 0; i < loud.length; i += 2) {
            loud[i] = (byte) 0xff;
            loud[i + 1] = (byte) (i % 4 == 0 ? 0x7f : 0x80); // +32767, -32513
        }
        assertEquals(45.14, recorder.calculateVolume(loud), 0.01);
        // Four bytes make two samples of the same shape; the expected value is pinned to two
        // decimals.
        byte[] quiet = {100, 0, (byte) -100, (byte) 0xff};
        assertEquals(20.04, recorder.calculateVolume(quiet), 0.01);
    }

    @Test
    public void levelIsClampedToTheSevenPictures() {
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecognitionDialogManager manager = new RecognitionDialogManager(activity);
        // The ImageView lives in the recording dialog, so that dialog has to be showing before any
        // level is applied.
        manager.showRecordingDialog();
        ImageView voice = ShadowDialog.getLatestDialog().findViewById(com.renvenia.baselib.R.id.id_recorder_dialog_voice);
        // Pairs of level and expected picture number: 3 gives 1, 40 gives 6, and 100 stays at 7.
        int[][] levels = {{3, 1}, {40, 6}, {100, 7}};
        for (int[] level : levels) {
            manager.updateVoiceLevel(level[0]);
            // Resolving the drawable by name keeps the assertion independent of generated resource
            // ids.
            int expected = activity.getResources().getIdentifier("nls_v" + level[1], "drawable", activity.getPackageName());
            assertEquals(expected, shadowOf(voice.getDrawable()).getCreatedFromResId());
        }
    }
}
