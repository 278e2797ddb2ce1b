/*
 * Caps a dialog view's height at 90% of the display's current vertical extent once its first
 * layout pass has finished.
 */
package com.renvenia.clicktoread.main;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.renvenia.baselib.utils.DimenUtils;

public class DialogGlobalLayoutObserver implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final float DIALOG_HEIGHT_PERCENT = 0.9f;
    private View view;
    private Context context;

    public DialogGlobalLayoutObserver(Context context, View view) {
        this.view = view;
        this.context = context;
    }


    @Override
    public void onGlobalLayout() {
        // Removing itself first makes this run once; setLayoutParams below requests another
        // layout, which would otherwise call back here again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        setDialogWindowAttr(view, context);
    }

    public void setDialogWindowAttr(View myPickerView, Context context) {
        boolean isLand = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;//是否是横向?
        int wHeight = isLand ? DimenUtils.getDisplayWidth() : DimenUtils.getDisplayHeight();
        ViewGroup.LayoutParams lp = myPickerView.getLayoutParams();
        // In landscape the display width is the vertical extent. Example: a 2000 px extent gives a
        // 1800 px cap, so a 1900 px view is pinned to 1800 while a 1000 px view goes back to
        // WRAP_CONTENT.
        int dialogMaxHeight = (int) (wHeight * DIALOG_HEIGHT_PERCENT);
        if (myPickerView.getHeight() > dialogMaxHeight) {
            lp.height = dialogMaxHeight;
        } else {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        myPickerView.setLayoutParams(lp);
    }
}
