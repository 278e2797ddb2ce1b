/*
 * Shows a non-cancelable voice recording dialog and swaps its volume image as levels arrive.
 * showRecordingDialog must run first to build the dialog and mVoice. updateVoiceLevel changes the
 * image only while that dialog is showing. dismissDialog closes it and drops the reference, so
 * later level updates are ignored.
 */
package com.renvenia.baselib.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.renvenia.baselib.R;

/**
 * @Description 语音识别弹窗
 *
 */

public class RecognitionDialogManager {

    private Context context;
    private Dialog mDialog;
    private ImageView mVoice;
    private int lastLevel;

    public RecognitionDialogManager(Context mContext) {
        this.context = mContext;
    }

    public void showRecordingDialog() {
        // Returns without a dialog when the context is an Activity that is finishing; a context
        // that is not an Activity still gets one.
        if (context != null && context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        mDialog = new Dialog(context, R.style.Theme_NLS_AudioDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.nls_dialog_recorder, null);
        mDialog.setContentView(dialogView);
        mVoice = dialogView.findViewById(R.id.id_recorder_dialog_voice);
        // The new view shows the default image, so the next update must set its level again.
        lastLevel = 0;
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * 更新音量显示
     */
    public void updateVoiceLevel(int level) {
        // 根据声音分贝级别 显示不同的图片
        int realLevel = level / 6; // 把 0～30 映射成 0～5
        // Integer division, then clamping: level 20 gives 3, level 3 gives 0 and is raised to 1,
        // and level 50 gives 8 and is cut to 7.
        if (realLevel < 1) { // 限制在 1～7
            realLevel = 1;
        } else {
            if (realLevel > 7) {
                realLevel = 7;
            }
        }
        // The image is reloaded only when the clamped level changes.
        if (lastLevel != realLevel && mDialog != null && mDialog.isShowing()) {
            lastLevel = realLevel;
            // The drawable is found by name, so level 3 resolves nls_v3 in the app's package.
            int resId = context.getResources().getIdentifier("nls_v" + realLevel, "drawable", context.getPackageName());
            mVoice.setImageResource(resId);
        }
    }


    /**
     * 取消dialog
     */
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
