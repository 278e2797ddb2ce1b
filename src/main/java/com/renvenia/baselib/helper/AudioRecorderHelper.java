/*
 * Records the microphone into a raw PCM file and converts it to WAV on stop. One shared instance
 * holds the state: createDefaultAudio sets the two paths that startRecord and stopRecord read,
 * startRecord starts an AudioRecord and a worker thread that writes chunks to the PCM file and
 * posts copies to the listener, and stopRecord clears the flag, joins the thread, releases the
 * recorder and writes the WAV file. getRecordMills and calculateVolume derive length and loudness
 * from the recorded bytes.
 */
package com.renvenia.baselib.helper;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renvenia.baselib.utils.AudioRecorderFileUtil;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the microphone as 16 kHz mono 16-bit PCM on its own thread, then writes it out as a WAV
 * file. Both files are named by createDefaultAudio through AudioRecorderFileUtil.
 */
public class AudioRecorderHelper {
    public interface RecordStreamListener {
        /**
         * One chunk as read from the microphone, delivered on the main thread.
         */
        void recordOfByte(byte[] data, int begin, int end);
    }

    private static final String TAG = "AudioRecorderHelper";
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNELS = 1;
    private static final int BITS_PER_SAMPLE = 16;
    private static final AudioRecorderHelper sInstance = new AudioRecorderHelper();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AudioRecord mAudioRecord;
    private Thread mRecordThread;
    /**
     * Written on the caller's thread and read by the worker loop; volatile makes the stop visible
     * to the loop.
     */
    private volatile boolean isRecording;
    private String mPcmPath;
    private String mWavPath;
    /**
     * Added to by the worker thread for each chunk written; getRecordMills turns it into time.
     */
    private long mRecordBytes;

    public static AudioRecorderHelper getInstance() {
        return sInstance;
    }

    public void createDefaultAudio(String fileName) {
        mPcmPath = AudioRecorderFileUtil.getPcmFileAbsolutePath(fileName);
        mWavPath = AudioRecorderFileUtil.getWavFileAbsolutePath(fileName);
    }

    @SuppressLint("MissingPermission")
    public void startRecord(final RecordStreamListener listener) {
        if (isRecording) {
            return;
        }
        // At least 2048 bytes; a negative error code from getMinBufferSize also falls back to
        // 2048.
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 2048);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        mRecordBytes = 0;
        isRecording = true;
        mAudioRecord.startRecording();
        // The worker uses these copies, so later changes to the fields, such as a new
        // createDefaultAudio or stopRecord clearing mAudioRecord, do not reach the running loop.
        final AudioRecord record = mAudioRecord;
        final String pcmPath = mPcmPath;
        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(pcmPath))) {
                    byte[] buffer = new byte[bufferSize];
                    while (isRecording) {
                        int read = record.read(buffer, 0, buffer.length);
                        // Reads that return nothing or an error code are skipped, and the loop
                        // keeps reading until the flag is cleared.
                        if (read <= 0) {
                            continue;
                        }
                        out.write(buffer, 0, read);
                        mRecordBytes += read;
                        if (listener != null) {
                            // The buffer is reused by the next read, so each posted chunk gets its
                            // own copy.
                            final byte[] chunk = new byte[read];
                            System.arraycopy(buffer, 0, chunk, 0, read);
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.recordOfByte(chunk, 0, chunk.length);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "recording failed", e);
                }
            }
        }, "AudioRecorder");
        mRecordThread.start();
    }

    /**
     * Ends the recording, waits for the last chunk to be written and writes the WAV file.
     */
    public void stopRecord() {
        if (!isRecording) {
            return;
        }
        isRecording = false;
        try {
            // Joining first means the last chunk is written and the PCM file closed before the
            // recorder is released and the file's length is read for the WAV header.
            mRecordThread.join();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and stopping goes on anyway.
            Thread.currentThread().interrupt();
        }
        mAudioRecord.stop();
        mAudioRecord.release();
        mAudioRecord = null;
        try {
            pcmToWav(mPcmPath, mWavPath);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + mWavPath, e);
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Length of the last recording in milliseconds.
     */
    public long getRecordMills() {
        // At 16 kHz, one channel and 2 bytes per sample this divides by 32,000 bytes per second,
        // so 64,000 bytes give 2000 ms; the value stays from the last recording until the next
        // startRecord resets it.
        return mRecordBytes * 1000 / (SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8);
    }

    /**
     * Loudness of a chunk of 16-bit little-endian samples: ten times log10 of one plus the mean
     * absolute amplitude, so silence gives 0 and full scale about 45.
     */
    public double calculateVolume(byte[] buffer) {
        int samples = buffer.length / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples * 2; i += 2) {
            // The low byte is masked and the high byte shifted with its sign, e.g. bytes 0x9C then
            // 0xFF give -100; an odd trailing byte is left out.
            short value = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            sum += Math.abs(value);
        }
        // Example: two samples of 100 and -100 give a mean of 100 and 10 * log10(101), about 20.
        return Math.log10(1 + sum / samples) * 10;
    }

    private static void pcmToWav(String pcmPath, String wavPath) throws IOException {
        File pcm = new File(pcmPath);
        // The data size is taken from the PCM file's length before copying.
        long dataLength = pcm.length();
        int byteRate = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
        try (InputStream in = new FileInputStream(pcm);
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(wavPath)))) {
            // Writes a 44-byte header: DataOutputStream writes big-endian, so each number is
            // byte-reversed into the little-endian form WAV uses. The RIFF size is 36 plus the
            // data length, e.g. 64,000 data bytes give 64,036.
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes((int) (36 + dataLength)));
            out.writeBytes("WAVEfmt ");
            // The fmt chunk size, 16 bytes for PCM.
            out.writeInt(Integer.reverseBytes(16));
            // Format 1 (PCM), then channels, sample rate, byte rate 32,000, block align 2 and 16
            // bits per sample.
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) CHANNELS));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            out.writeInt(Integer.reverseBytes(byteRate));
            out.writeShort(Short.reverseBytes((short) (CHANNELS * BITS_PER_SAMPLE / 8)));
            out.writeShort(Short.reverseBytes((short) BITS_PER_SAMPLE));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes((int) dataLength));
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
