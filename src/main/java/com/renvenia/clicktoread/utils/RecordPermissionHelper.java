/*
 * Checks and requests the record-audio permission for the read-aloud feature and reports the
 * outcome through a SinglePermissionApplyHelper listener. Below Android M, or when the permission
 * is already held, the listener hears of success at once. Otherwise a dialog explains why the
 * permission is needed. Its confirm button passes the actual request to
 * SinglePermissionApplyHelper, and its cancel button reports failure.
 */
package com.renvenia.clicktoread.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.PermissionChecker;

import com.peltanor.SinglePermissionApplyHelper;
import com.renvenia.baselib.custom.dialog.CustomDialog;
import com.renvenia.baselib.utils.BaseTool;

/**
 * 获取录音权限
 */
public class RecordPermissionHelper {
    private static final String PERMISSION = Manifest.permission.RECORD_AUDIO;
    private static final String PERMISSION_TEXT = "录音";

    public static boolean hasPermission() {
        // The check uses the app-wide context from BaseTool, so it needs no Activity and can be
        // called before one exists.
        return PermissionChecker.checkSelfPermission(BaseTool.getContext(), PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(final Activity activity, final SinglePermissionApplyHelper.OnPermissionApplyResult listener) {
        // Runtime permission prompts exist only from Android M on; below that the permission is
        // granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The listener is called here without a null check, so callers pass a non-null
            // listener.
            listener.onPermissionGranted();
            return;
        }

        if (hasPermission()) {
            listener.onPermissionGranted();
            return;
        }

        showRationalDialog(activity, listener);
    }

    private static void showRationalDialog(Activity activity, final SinglePermissionApplyHelper.OnPermissionApplyResult listener) {
        // The same explanation text is shown in this dialog and also handed to
        // SinglePermissionApplyHelper as its rationale.
        String explainText = String.format("为使您正常使用点读功能，请授权使用%s权限", PERMISSION_TEXT);
        // The dialog cannot be dismissed by back or outside taps, so the user must pick one of the
        // two buttons.
        new CustomDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(explainText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new SinglePermissionApplyHelper(activity)
                                .start(PERMISSION, explainText, PERMISSION_TEXT, listener);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onPermissionFail();
                }
            }
        })
                .setCancelable(false)
                .show();
    }
}
