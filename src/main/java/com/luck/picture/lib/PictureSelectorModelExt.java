/*
 * Extends the selection model so forResult can open the custom camera screen. It stores the
 * listener in the shared static field, turns on callback mode, picks the target activity from the
 * shared config, and starts it from the fragment when one is set, otherwise from the activity.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.renvenia.clicktoread.R;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.listener.OnResultCallbackListener;

public class PictureSelectorModelExt extends PictureSelectionModel {

    /**
     * Own reference to the selector, used by forResult to reach its activity and fragment.
     */
    private PictureSelector selector;

    public PictureSelectorModelExt(PictureSelector selector, int chooseMode) {
        super(selector, chooseMode);
        this.selector = selector;
    }

    public PictureSelectorModelExt(PictureSelector selector, int chooseMode, boolean camera) {
        super(selector, chooseMode, camera);
        this.selector = selector;
    }

    @Override
    public void forResult(OnResultCallbackListener listener) {
        PictureSelectionConfig selectionConfig = PictureSelectionConfig.getInstance();
        Activity activity = selector.getActivity();
        // Returns without storing the listener or starting anything when either is missing.
        if (activity == null || selectionConfig == null) {
            return;
        }
        // Static, so one listener serves every pending request; each forResult call replaces the
        // one set before.
        PictureSelectionConfig.listener = listener;
        selectionConfig.isCallbackMode = true;
        Intent intent;
        // camera with isUseCustomCamera opens CustomCameraActivity, camera alone opens the empty
        // camera activity, and otherwise isWeChatStyle chooses between the two selector screens.
        if (selectionConfig.camera && selectionConfig.isUseCustomCamera) {
            intent = new Intent(activity, CustomCameraActivity.class);
        } else {
            Class<?> selectActivity;
            if (selectionConfig.camera) {
                selectActivity = PictureSelectorCameraEmptyActivity.class;
            } else {
                selectActivity = selectionConfig.isWeChatStyle ? PictureSelectorWeChatStyleActivity.class : PictureSelectorActivity.class;
            }
            intent = new Intent(activity, selectActivity);
        }
        Fragment fragment = selector.getFragment();
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
        // The transition is applied on the activity even when the fragment started the intent;
        // windowAnimationStyle must be set before this call.
        activity.overridePendingTransition(PictureSelectionConfig.windowAnimationStyle.activityEnterAnimation,
                R.anim.picture_anim_fade_in);
    }
}
