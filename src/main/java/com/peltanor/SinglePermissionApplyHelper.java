/*
 * Requests one runtime permission through EasyPermission and reports the outcome to an
 * OnPermissionApplyResult. start stores the permission, its texts and the listener in fields, then
 * doRequest issues the request. A grant calls onPermissionGranted, while a denial shows either a
 * rationale dialog or a dialog that opens the app's settings page. Confirming either dialog loops
 * back into doRequest, and cancelling either dialog, or a cancelled request, calls
 * onPermissionFail. Since all state lives in fields, calling start again overwrites the previous
 * permission and listener.
 */
package com.peltanor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.peltenia.StartForResultManager;
import com.peltanor.internal.EasyPermission;
import com.peltanor.internal.GrantResult;
import com.peltanor.internal.NextAction;
import com.peltanor.internal.NextActionType;
import com.peltanor.internal.PermissionRequestListener;
import com.peltanor.internal.RequestPermissionRationalListener;
import com.renvenia.baselib.custom.dialog.CustomDialog;

import java.util.Map;

/**
 * @Description 单一权限申请帮助类
 *<p>
 * 需要单独申请某个权限时使用
 */
public class SinglePermissionApplyHelper {

    /**
     * Used both to issue the request and to host the dialogs and the settings screen.
     */
    private Activity activity;

    private String permission;

    /**
     * Inserted into the settings dialog message as the permission's display name.
     */
    private String permissionText;

    /**
     * Shown as the body of the rationale dialog.
     */
    private String explainText;

    /**
     * May be null; every callback site checks it before calling.
     */
    private OnPermissionApplyResult mListener;

    public SinglePermissionApplyHelper(Activity activity){
        this.activity = activity;
    }


    /**
     * 单个权限申请
     *
     * @param permission 权限值
     * @param explainText 权限说明
     * @param permissionText 权限文本
     */
    public void start(String permission,String explainText,String permissionText,final OnPermissionApplyResult listener){
        this.permission = permission;
        this.permissionText = permissionText;
        this.explainText = explainText;
        this.mListener = listener;
        doRequest();
    }

    /**
     * 执行申请权限
     */
    private void doRequest(){
        // Builds a fresh request for the stored permission on each call, so the dialogs can call
        // this again to retry.
        EasyPermission.with(activity)
                .addPermission(permission)
                //添加禁止再次询问权限的判断处理
                .addRequestPermissionRationaleHandler(permission, new RequestPermissionRationalListener() {
                    @Override
                    public void onRequestPermissionRational(String permission, boolean requestPermissionRationaleResult, final NextAction nextAction) {
                        // Always continues without asking the user first; whether to explain the
                        // permission is decided afterwards in onGrantResult.
                        nextAction.next(NextActionType.NEXT);
                    }
                }).request(new PermissionRequestListener() {
            @Override
            public void onGrant(Map<String, GrantResult> result) {
                onGrantResult(result);
            }

            @Override
            public void onCancel(String stopPermission) {
                if (mListener != null) {
                    mListener.onPermissionFail();
                }
            }
        });
    }


    /**
     * 申请权限结果回调
     */
    private void onGrantResult(Map<String, GrantResult> result){
        // A null map ends here without notifying the listener.
        if(result != null){
            // A missing entry gives null, which is not GRANT and so takes the denial path.
            GrantResult grantResult = result.get(permission);
            if(grantResult == GrantResult.GRANT){
                if(mListener != null){
                    mListener.onPermissionGranted();
                }
            }else{
                // True means the user denied but can still be asked again; false after a denial
                // usually means further prompts are suppressed, so only the settings page can
                // grant it.
                if(ActivityCompat.shouldShowRequestPermissionRationale(activity,permission)){
                    showRationalDialog();
                }else{
                    showOpenSettingDialog();
                }
            }
        }
    }

    /**
     * 权限申请理由提示
     */
    private void showRationalDialog(){
        new CustomDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(explainText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retries the full request, so the new outcome arrives again through
                        // onGrantResult.
                        doRequest();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onPermissionFail();
                        }

                    }
                }).setCancelable(false).show();
    }

    /**
     * 权限禁止提示,打开系统权限设置
     */
    private void showOpenSettingDialog(){
        new CustomDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(String.format("为请到系统设置中开启软件必需的权限:%s权限",permissionText)).
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // A package:<this app's package name> URI makes the settings
                                // screen open this app's details page.
                                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                // The resultCode is ignored; the repeated request decides the
                                // outcome.
                                StartForResultManager.get().startForResult(activity, intent, new StartForResultManager.Callback() {
                                    @Override
                                    public void onActivityResult(int resultCode, Intent data) {
                                        doRequest();
                                    }
                                });
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onPermissionFail();
                        }
                    }
                }).setCancelable(false).show();
    }

    /**
     * 单个权限申请结果
     */
    public interface OnPermissionApplyResult{

        void onPermissionGranted();

         void onPermissionFail();
    }

    /**
     * Lets callers override only onPermissionGranted, with failures ignored by default.
     */
    public abstract static class SimplePermissionApplyResult implements OnPermissionApplyResult{

        @Override
        public void onPermissionFail() {
        }
    }
}
