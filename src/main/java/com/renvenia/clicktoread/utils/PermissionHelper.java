/*
 * Checks or requests a single runtime permission. requestPermission reports success at once below
 * Android 6.0 or when the permission is already granted. Otherwise it shows a non-cancelable
 * explanation dialog whose confirm button hands off to SinglePermissionApplyHelper and whose
 * cancel button reports failure to the listener.
 */
package com.renvenia.clicktoread.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;

import androidx.core.content.PermissionChecker;

import com.peltanor.SinglePermissionApplyHelper;
import com.renvenia.baselib.custom.dialog.CustomDialog;
import com.renvenia.baselib.utils.BaseTool;

public class PermissionHelper
{
    public static boolean hasPermission(String permission)
    {
        // Checked against the application context from BaseTool, not against the caller's
        // activity.
        return PermissionChecker.checkSelfPermission(BaseTool.getContext(), permission) ==  PermissionChecker.PERMISSION_GRANTED;
    }

    public static void requestPermission(final Activity activity,
                                        final String permission,
                                        final String permissionName,
                                        final SinglePermissionApplyHelper.OnPermissionApplyResult listener)
    {
        // Runtime permissions start at API 23; earlier versions grant at install time, so the
        // listener is told granted directly. In both early branches listener must be non-null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            listener.onPermissionGranted();
            return;
        }

        if(hasPermission(permission))
        {
            listener.onPermissionGranted();
            return;
        }

        showRationalDialog(activity, permission, permissionName, listener);
    }

    private static void showRationalDialog(final Activity activity,
                                          final String permission,
                                          final String permissionName,
                                          final SinglePermissionApplyHelper.OnPermissionApplyResult listener)
    {
        // permissionName fills the %s in the prompt, and the same text is passed on as the
        // rationale for the system request.
        final String explainText = String.format("为使您正常使用点读功能，请授权使用%s权限", permissionName);
        new CustomDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(explainText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        SinglePermissionApplyHelper permissionApplyHelper = new SinglePermissionApplyHelper(activity);
                        // A new helper is created on each confirm, and the final grant or denial
                        // reaches listener through it, not through this class.
                        permissionApplyHelper.start(permission, explainText, permissionName, listener);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only this path tolerates a null listener.
                        if (listener != null)
                        {
                            listener.onPermissionFail();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }
}
