/*
 * Host services for a bridge plugin: activity access, message forwarding, and launching activities
 * for results.
 */
package com.mivatec.webview.baseinterface;

import android.app.Activity;
import android.content.Intent;

public interface DsBridgeInterface {
    Activity getActivity();

    Object onDsMessage(String message, Object data);

    void setActivityResultCallback(DsBridgePlugin dsBridgePlugin);

    void startActivityForResult(DsBridgePlugin dsBridgePlugin, Intent intent, int requestCode);
}
