package com.peltenia;

import android.app.Fragment;
import android.content.Intent;
import android.util.SparseArray;

/**
 * Headless fragment that starts an activity for a result and hands the result to the callback
 * given for that request code.
 */
public class StartCallbackFragment extends Fragment {
    private final SparseArray<StartForResultManager.Callback> mCallbacks = new SparseArray<>();

    public void startForResult(Intent intent, int requestCode, StartForResultManager.Callback callback) {
        mCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StartForResultManager.Callback callback = mCallbacks.get(requestCode);
        mCallbacks.remove(requestCode);
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
        }
    }
}
