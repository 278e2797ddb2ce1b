package com.mivatec.webview.baseinterface;

import android.app.Activity;

/**
 * Base of the objects a page reaches through the bridge; each plugin works for one activity and
 * lets it go in onDestroy.
 */
public class DsBridgePlugin {
    protected Activity mActivity;

    public DsBridgePlugin(Activity activity) {
        mActivity = activity;
    }

    public void onDestroy() {
    }
}
