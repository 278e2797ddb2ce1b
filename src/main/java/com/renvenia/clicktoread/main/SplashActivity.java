/*
 * First screen on launch: it shows the terms dialog when agreement is not yet stored and opens
 * MainActivity once that dialog is dismissed. When agreement is already stored, it opens
 * MainActivity straight away, in both cases after Consts.SPLASH_DURATION.
 */
package com.renvenia.clicktoread.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.renvenia.baselib.base.BaseActivity;
import com.renvenia.clicktoread.R;
import com.renvenia.clicktoread.config.Consts;
import com.renvenia.clicktoread.utils.SpDataUtils;

public class SplashActivity extends BaseActivity {


    @Override
    protected void onNewCreate() {
        if (!SpDataUtils.isAgreeTerm()) {
            ServiceTermDialog.showServiceTerm(this, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    launchMain();
                }
            });
        } else {
            launchMain();
        }
    }

    private void launchMain() {
        // Posts to the main looper so the launch waits SPLASH_DURATION; finish after startActivity
        // takes the splash screen out of the back stack.
        new Handler(getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                }, Consts.SPLASH_DURATION);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {

    }
}
