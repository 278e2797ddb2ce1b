/*
 * Drives EvaluationActivity with a simulated microphone. A sentence recognised from a one-line
 * page is passed in as the "data" extra, and speech is produced by holding the speak view. The
 * tests check scoring, the WAV file written to disk, the consent and permission dialogs, rejected
 * short recordings and the ranking list. The AudioRecord source is static shared state, so it is
 * installed before each test and cleared after it.
 */
package com.renvenia.clicktoread.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renvenia.baselib.helper.AudioRecorderHelper;
import com.renvenia.baselib.utils.AudioRecorderFileUtil;
import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.TestSupport;
import com.renvenia.clicktoread.entity.DialogueInfo;
import com.renvenia.clicktoread.entity.ImageDiscern;
import com.renvenia.clicktoread.utils.SpDataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class EvaluationActivityTest {
    private DialogueInfo sentence;
    private EvaluationActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // the microphone: a loud 440 Hz tone, delivered at the pace it is spoken
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Running sample index, kept across reads so the sine wave continues without a jump
            // from one buffer to the next.
            private int n;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes 16-bit little-endian PCM, low byte first, at amplitude 12000 and 440 Hz
                // over 16000 samples per second; an odd trailing byte is left unwritten.
                for (int i = offset; i + 1 < offset + size; i += 2, n++) {
                    short v = (short) (12000 * Math.sin(2 * Math.PI * 440 * n / 16000.0));
                    data[i] = (byte) v;
                    data[i + 1] = (byte) (v >> 8);
                }
                // At 16000 samples per second and 2 bytes each, 32 bytes make one millisecond, so
                // a 3200-byte read sleeps 100 ms like real capture.
                SystemClock.sleep(size / 32);
                return size;
            }
        });
        File page = TestSupport.pageImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png"), 1);
        // Only the first recognised sentence is used; its id also names the WAV file that the
        // scoring test reads back.
        sentence = new Gson().fromJson(TestSupport.recognise(page), ImageDiscern.class).getTextarea().get(0);
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private void open() {
        activity = Robolectric.buildActivity(EvaluationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EvaluationActivity.class).putExtra("data", sentence)).setup().get();
        // Interaction starts only once the latest dialog opened during setup has closed.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Touch events go straight to the speak view at (10, 10): a down starts the hold, and an up or
     * cancel ends it.
     */
    private void press(int action) {
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.tv_speak).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /**
     * Holds the press for the given wall-clock time, idling the main looper every 20 ms so
     * recorder callbacks reach the UI during the hold; 0 releases right after pressing.
     */
    private void speakFor(long millis) {
        press(MotionEvent.ACTION_DOWN);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        press(MotionEvent.ACTION_UP);
    }

    @Test
    public void heldSpeechIsRecordedScoredAndReplayed() throws Exception {
        // The notice flag and RECORD_AUDIO permission are set first so a press records at once
        // instead of opening the consent or permission dialog.
        SpDataUtils.setHasShowNotice(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open();
        assertEquals(sentence.getText(), ((TextView) activity.findViewById(R.id.tv_dialogue)).getText().toString());
        View panel = activity.findViewById(R.id.ic_evalution_result);
        assertEquals(View.GONE, panel.getVisibility());

        speakFor(1200);
        TestSupport.waitFor(() -> panel.getVisibility() == View.VISIBLE);
        // A loud, steady 1.2 s tone is expected to score above 50.
        assertTrue(Integer.parseInt(((TextView) activity.findViewById(R.id.tv_score)).getText().toString()) > 50);
        assertEquals("准确度：", ((TextView) activity.findViewById(R.id.score_accuracy).findViewById(R.id.tv_name)).getText().toString());

        // Checks the canonical 44-byte header: RIFF size at offset 4 is total minus 8, sample rate
        // at 24, data size at 40. The recorded milliseconds equal data bytes over 32, e.g. 38400
        // bytes give 1200 ms.
        byte[] wav = Files.readAllBytes(new File(AudioRecorderFileUtil.getWavFileAbsolutePath(sentence.getId())).toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals(16000, header.getInt(24));
        assertEquals(wav.length - 44, header.getInt(40));
        assertEquals(AudioRecorderHelper.getInstance().getRecordMills(), (wav.length - 44) / 32);

        // Replay brings up the play button, and clearing the recording is confirmed with a toast.
        activity.findViewById(R.id.ibtn_evalution_paly).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.fbtn_play).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.ibtn_evalution_clear).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooShortARecordingIsNotSent() {
        SpDataUtils.setHasShowNotice(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open();
        // A zero-length hold is rejected with a toast and the recording is stopped.
        speakFor(0);
        assertFalse(AudioRecorderHelper.getInstance().isRecording());
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        // the last dialog is the recording one, now closed: no upload's loading dialog came after it
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.id_recorder_dialog_voice) != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a press taken over by a parent ends the recording like a release
        press(MotionEvent.ACTION_DOWN);
        assertTrue(AudioRecorderHelper.getInstance().isRecording());
        press(MotionEvent.ACTION_CANCEL);
        assertFalse(AudioRecorderHelper.getInstance().isRecording());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void consentIsAskedUntilAgreed() {
        // Without the notice flag a press opens the consent dialog. Declining leaves the flag
        // unset so the next press asks again, and agreeing stores it.
        open();
        press(MotionEvent.ACTION_DOWN);
        press(MotionEvent.ACTION_UP);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) notice.findViewById(R.id.message)).getText().toString().startsWith("您的评测语音"));
        notice.findViewById(R.id.negativeButton).performClick();
        assertFalse(SpDataUtils.hasShowNotice());

        press(MotionEvent.ACTION_DOWN);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(SpDataUtils.hasShowNotice());
        // no permission yet: the reason for it is explained next
        assertEquals("为使您正常使用点读功能，请授权使用录音权限",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        // Agreeing does not start recording, because the permission request is still pending.
        assertFalse(AudioRecorderHelper.getInstance().isRecording());
    }

    @Test
    public void othersRecordingsFillTheRankingOnly() throws Exception {
        // Builds a one-second 16 kHz mono WAV: a 44-byte header followed by 32000 zero bytes. The
        // header holds fmt length 16, PCM format 1, one channel, byte rate 32000, block align 2
        // and 16 bits per sample.
        byte[] wav = new byte[44 + 32000];
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(wav.length - 8).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(32000);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("audiofile", "a.wav", RequestBody.create(MediaType.parse("audio/wav"), wav)).build();
        // Posts the recording to the test server under a different UserID, so it counts as another
        // user's attempt at this sentence.
        new OkHttpClient().newCall(new Request.Builder().header("UserID", "someone-else")
                .url(TestSupport.serverUrl() + "/ZhiDianYingYu/AssessSentence.json?textId=" + sentence.getId()).post(body).build())
                .execute().close();

        open();
        // Another user's recording gives no result panel for this user but adds one entry to the
        // ranking.
        assertEquals(View.GONE, activity.findViewById(R.id.ic_evalution_result).getVisibility());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_ranking)).getAdapter().getItemCount());
    }
}
