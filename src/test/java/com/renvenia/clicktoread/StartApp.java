package com.renvenia.clicktoread;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way a user does, under Robolectric as the host: App, then the launcher
 * activity, and saves a picture of each screen it shows into target/screens/. The server
 * stand-in runs on 127.0.0.1 with the app's server setting pointed at it. Not a test; run it as
 * the README says. -Dstart.agree=true ticks the terms box and presses OK as the user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private int shot;

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in " + TestSupport.serverUrl());
        Activity splash = Robolectric.buildActivity(com.renvenia.clicktoread.main.SplashActivity.class).setup().get();
        idle();
        save(splash, splash.getWindow().getDecorView());
        Dialog terms = ShadowDialog.getLatestDialog();
        if (terms != null && terms.isShowing()) {
            save(splash, terms.getWindow().getDecorView());
            if (Boolean.getBoolean("start.agree")) {
                terms.findViewById(R.id.ll_agree).performClick();
                save(splash, terms.getWindow().getDecorView());
                terms.findViewById(R.id.tv_ok).performClick();
            } else {
                return;
            }
        }
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next != null) {
            Activity main = Robolectric.buildActivity(com.renvenia.clicktoread.main.MainActivity.class, next).setup().get();
            idle();
            save(main, main.getWindow().getDecorView());
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void save(Activity activity, View view) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + file.getPath() + " : " + activity.getClass().getName());
    }
}
