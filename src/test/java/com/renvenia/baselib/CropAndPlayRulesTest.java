/*
 * Covers two baselib behaviours. CropBoxView keeps dragged corners inside the crop bounds, keeps
 * them through a relayout at the same size, and accepts bounds before its first layout.
 * MediaPlayHelper's shared instance tells its listener about every start, and about every stop
 * whether playback completes or is stopped. drag() fakes a touch with a down event at a corner and
 * an up event at the target, and the player tests advance the main looper by hand.
 */
package com.renvenia.baselib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renvenia.baselib.custom.views.CropBoxView;
import com.renvenia.baselib.helper.MediaPlayHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CropAndPlayRulesTest {

    /**
     * Returns the corner after the drag; the assertions show index 0 as the top-left corner and 3
     * as the bottom-right.
     */
    private static PointF drag(CropBoxView box, int corner, float toX, float toY) {
        PointF from = box.getPoints()[corner];
        long now = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        // No MOVE events are sent, so the view must settle the corner from the up event alone.
        box.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, toX, toY, 0));
        return box.getPoints()[corner];
    }

    @Test
    public void cropCornersStayInsideTheImage() {
        CropBoxView box = new CropBoxView(RuntimeEnvironment.getApplication());
        // A 500 by 500 layout gives the view a size before the bounds are set.
        box.layout(0, 0, 500, 500);
        box.setCropBounds(new RectF(20, 20, 300, 300));

        // A target outside the bounds is clamped to them: (-50,-50) ends at (20,20) and (600,600)
        // at (300,300).
        assertEquals(new PointF(20, 20), drag(box, 0, -50, -50));
        assertEquals(new PointF(300, 300), drag(box, 3, 600, 600));
        // A target inside the bounds is kept as given.
        assertEquals(new PointF(200, 250), drag(box, 3, 200, 250));
        // a layout pass at the same size keeps the dragged corners
        int exactly = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY);
        // requestLayout, measure and layout at the same size run a real layout pass, which must
        // not reset the corner to the bounds.
        box.requestLayout();
        box.measure(exactly, exactly);
        box.layout(0, 0, 500, 500);
        assertEquals(new PointF(200, 250), box.getPoints()[3]);

        // the initial area may be given before the first layout
        CropBoxView early = new CropBoxView(RuntimeEnvironment.getApplication());
        early.setCropBounds(new RectF(20, 20, 300, 300));
        // With no layout yet, corner 3 already sits at the bounds' bottom-right.
        assertEquals(new PointF(300, 300), early.getPoints()[3]);
    }

    @Test
    public void listenerHearsStartCompletionAndStop() {
        // Every source reports a 500 ms duration with no preparation delay, so playback starts on
        // the next idle and completes after 500 ms of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        int[] calls = new int[2];
        // The helper is a shared instance, so the listener is removed at the end to keep it from
        // counting in later tests.
        MediaPlayHelper.getInstance().addOnSoundPlayListener(new MediaPlayHelper.OnSoundPlayListener() {
            @Override
            public void onStart() {
                calls[0]++;
            }

            @Override
            public void onStop() {
                calls[1]++;
            }
        });
        MediaPlayHelper.getInstance().playOnlineSound("http://127.0.0.1/a.wav");
        // Idling runs the preparation, which gives the first onStart.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
        assertEquals(0, calls[1]);
        // 600 ms passes the 500 ms duration, so completion gives one onStop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, calls[1]);

        MediaPlayHelper.getInstance().playOnlineSound("http://127.0.0.1/b.wav");
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping during the second playback gives the second onStop, bringing both counts to 2.
        MediaPlayHelper.getInstance().stopPlay();
        assertEquals(2, calls[0]);
        assertEquals(2, calls[1]);
        MediaPlayHelper.getInstance().removeOnSoundPlayListener();
    }
}
