/*
 * Launches an activity and routes its result to a Callback through a headless fragment added to
 * the calling activity under a fixed tag. Each get() returns a fresh builder, and bundle() must be
 * called before startForResult for its extras to be added when launching by class. Without a
 * callback the target is started plainly and no fragment is created.
 */
package com.peltenia;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

public class StartForResultManager {
    private static final String TAG = StartForResultManager.class.getSimpleName();
    private Bundle mDataBundle;
    private StartCallbackFragment mStartCallbackFragment;
    private Class<?> mTargetClass;

    public static StartForResultManager get() {
        return new StartForResultManager();
    }

    private StartForResultManager() {
    }

    public StartForResultManager bundle(Bundle bundle) {
        this.mDataBundle = bundle;
        return this;
    }

    /**
     * The request code is the callback's hash masked to 16 bits, e.g. a hash of 0x12345678 becomes
     * 0x5678 (22136), keeping it within 0 to 65535.
     */
    public void startForResult(Activity activity, Class<?> cls, Callback callback) {
        if (activity == null) {
            return;
        }
        if (callback == null) {
            start(activity, cls);
            return;
        }
        this.mTargetClass = cls;
        this.mStartCallbackFragment = crateStartCallbackFragment(activity);
        if (this.mTargetClass == null) {
            return;
        }
        Intent intent = new Intent(activity, this.mTargetClass);
        if (this.mDataBundle != null) {
            intent.putExtras(this.mDataBundle);
        }
        // Request code derived from the callback, limited to the lower 16 bits
        fragmentStartForResult(intent, callback.hashCode() & 0xffff, callback);
    }

    /**
     * Unlike the class overload, the bundle set by bundle() is not applied here; the given intent
     * is used as is.
     */
    public void startForResult(Activity activity, Intent intent, Callback callback) {
        if (activity == null) {
            return;
        }
        if (callback == null) {
            activity.startActivity(intent);
            return;
        }
        this.mStartCallbackFragment = crateStartCallbackFragment(activity);
        fragmentStartForResult(intent, callback.hashCode() & 0xffff, callback);
    }

    private void start(Activity activity, Class<?> cls) {
        if (activity == null) {
            return;
        }
        this.mTargetClass = cls;
        if (cls == null) {
            return;
        }
        Intent intent = new Intent(activity, this.mTargetClass);
        if (this.mDataBundle != null) {
            intent.putExtras(this.mDataBundle);
        }
        activity.startActivity(intent);
    }

    /**
     * Reuses the fragment if one with the tag is already attached; otherwise adds it, allowing
     * state loss so the add works after state is saved, and runs pending transactions at once so
     * it is attached before startForResult is called on it.
     */
    private StartCallbackFragment crateStartCallbackFragment(Activity activity) {
        StartCallbackFragment fragment = findStartCallbackFragment(activity);
        if (fragment == null) {
            fragment = new StartCallbackFragment();
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    private StartCallbackFragment findStartCallbackFragment(Activity activity) {
        return (StartCallbackFragment) activity.getFragmentManager().findFragmentByTag(TAG);
    }

    private void fragmentStartForResult(Intent intent, int requestCode, Callback callback) {
        this.mStartCallbackFragment.startForResult(intent, requestCode, callback);
    }

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }
}
