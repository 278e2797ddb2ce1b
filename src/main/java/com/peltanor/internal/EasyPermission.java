/*
 * request first sorts the added permissions into already granted and missing ones, then
 * checkRational walks the missing list one index at a time, waiting on each rationale handler's
 * NextAction before moving on, so a handler may answer later, for example after a dialog. When the
 * walk ends, requestFromSystem asks only the collected permissions through the RequestFragment,
 * which fills in the same result map and calls onGrant. The map keeps insertion order: granted
 * entries first, then ignored ones, then the system's answers.
 */
package com.peltanor.internal;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions and reports each one's GrantResult. Before the system dialog, each
 * missing permission that has a rationale handler is shown to it, with whether the system wants a
 * rationale; the handler's NextAction goes on (NEXT), leaves the permission out (IGNORE) or stops
 * the request (STOP, reported as onCancel). The system's answer comes back through a headless
 * fragment, so the activity needs no code of its own.
 */
public class EasyPermission {
    private static final String TAG = "EasyPermissionFragment";
    private static final int REQUEST_CODE = 0x5E;

    private final Activity activity;
    /**
     * Kept in the order added, without duplicates; that order drives the rationale walk and the
     * result map.
     */
    private final List<String> permissions = new ArrayList<>();
    /**
     * One handler per permission; adding another for the same permission replaces it.
     */
    private final Map<String, RequestPermissionRationalListener> rationalListeners = new HashMap<>();

    private EasyPermission(Activity activity) {
        this.activity = activity;
    }

    public static EasyPermission with(Activity activity) {
        return new EasyPermission(activity);
    }

    public EasyPermission addPermission(String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    public EasyPermission addRequestPermissionRationaleHandler(String permission, RequestPermissionRationalListener listener) {
        rationalListeners.put(permission, listener);
        return this;
    }

    public void request(PermissionRequestListener listener) {
        Map<String, GrantResult> result = new LinkedHashMap<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                result.put(permission, GrantResult.GRANT);
            } else {
                missing.add(permission);
            }
        }
        // Example: A already granted, B with a handler answering IGNORE, C without one: the result
        // starts as {A: GRANT}, B becomes IGNORE, only C goes to the system, and onGrant gets all
        // three. When every permission is already granted the walk ends at once and onGrant runs
        // before request returns.
        checkRational(missing, 0, new ArrayList<String>(), result, listener);
    }

    private void checkRational(final List<String> missing, final int index, final List<String> toAsk,
                               final Map<String, GrantResult> result, final PermissionRequestListener listener) {
        if (index == missing.size()) {
            requestFromSystem(toAsk, result, listener);
            return;
        }
        final String permission = missing.get(index);
        RequestPermissionRationalListener rationalListener = rationalListeners.get(permission);
        if (rationalListener == null) {
            // Permissions without a handler go straight onto the list for the system.
            toAsk.add(permission);
            checkRational(missing, index + 1, toAsk, result, listener);
            return;
        }
        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        rationalListener.onRequestPermissionRational(permission, showRationale, new NextAction() {
            @Override
            public void next(NextActionType type) {
                if (type == NextActionType.STOP) {
                    // STOP ends the request here: onCancel gets this permission, the remaining
                    // ones are not looked at, and onGrant is not called.
                    listener.onCancel(permission);
                    return;
                }
                if (type == NextActionType.IGNORE) {
                    result.put(permission, GrantResult.IGNORE);
                } else {
                    toAsk.add(permission);
                }
                checkRational(missing, index + 1, toAsk, result, listener);
            }
        });
    }

    private void requestFromSystem(List<String> toAsk, Map<String, GrantResult> result, PermissionRequestListener listener) {
        // Nothing is left to ask, as when all were granted or ignored, so the result is delivered
        // without the system dialog.
        if (toAsk.isEmpty()) {
            listener.onGrant(result);
            return;
        }
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Looked up by tag so repeated requests reuse one fragment; a new one is committed and
        // executed at once so it is attached before requestPermissions is called on it.
        RequestFragment fragment = (RequestFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        // The fragment holds this request's map and listener until the answer comes; a later
        // request overwrites both.
        fragment.result = result;
        fragment.listener = listener;
        fragment.requestPermissions(toAsk.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Receives the system's answer for the permissions asked through it.
     */
    public static class RequestFragment extends Fragment {
        Map<String, GrantResult> result;
        PermissionRequestListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Answers with another request code, or arriving after the listener was used, are
            // ignored.
            if (requestCode != REQUEST_CODE || listener == null) {
                return;
            }
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED ? GrantResult.GRANT : GrantResult.DENIED);
            }
            // The listener is cleared before it is called, so each request reports onGrant only
            // once.
            PermissionRequestListener done = listener;
            listener = null;
            done.onGrant(result);
        }
    }
}
