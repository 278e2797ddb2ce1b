/*
 * Keeps at most one MediaPlayer alive, shared through a singleton. playOnlineSound first tears
 * down the current player with stopPlay, then builds a new one, prepares the URL asynchronously
 * and starts it once preparation finishes. Completion, an error or a failed setDataSource all end
 * in stopPlay, which releases the player, clears the field and reports onStop to the single
 * registered listener. The mMediaPlayer field marks which player is current, so callbacks from a
 * player that was replaced are ignored.
 */
package com.renvenia.baselib.helper;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one sound from a URL at a time. The listener hears onStart when playback begins and
 * onStop when it ends, fails or is stopped.
 */
public class MediaPlayHelper {
    public interface OnSoundPlayListener {
        void onStart();

        void onStop();
    }

    private static final String TAG = "MediaPlayHelper";
    private static final MediaPlayHelper sInstance = new MediaPlayHelper();
    private MediaPlayer mMediaPlayer;
    private OnSoundPlayListener mListener;

    public static MediaPlayHelper getInstance() {
        return sInstance;
    }

    public void addOnSoundPlayListener(OnSoundPlayListener listener) {
        mListener = listener;
    }

    public void removeOnSoundPlayListener() {
        mListener = null;
    }

    /**
     * Stops any sound still playing, then prepares the URL and starts it once it is ready.
     */
    public void playOnlineSound(String url) {
        stopPlay();
        final MediaPlayer player = new MediaPlayer();
        // Set before any callback can fire, so onPrepared can tell whether its player is still the
        // current one.
        mMediaPlayer = player;
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A player that a later playOnlineSound or stopPlay has replaced or cleared no
                // longer matches the field, so it is not started.
                if (mp != mMediaPlayer) return;
                mp.start();
                if (mListener != null) {
                    mListener.onStart();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlay();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlay();
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + url, e);
            stopPlay();
        }
    }

    public void stopPlay() {
        if (mMediaPlayer == null) {
            return;
        }
        MediaPlayer player = mMediaPlayer;
        // The field is cleared before release, so a late onPrepared check or a nested stopPlay
        // from the listener finds no current player.
        mMediaPlayer = null;
        try {
            // isPlaying and stop can throw IllegalStateException, for example after an error; it
            // is ignored so that release and onStop still run.
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (IllegalStateException ignored) {
        }
        player.release();
        if (mListener != null) {
            mListener.onStop();
        }
    }
}
