/*
 * Tracks the app's activities and whether the app is in the foreground, through lifecycle
 * callbacks that init must register on the Application before anything is tracked. Created
 * activities stay in a list until destroyed, the last resumed one is held weakly as the top
 * activity, and a second list holds those currently resumed. A resume switches to foreground at
 * once, while a stop of the top activity schedules a delayed check that switches to background
 * only if nothing is resumed by then. Listeners are told on each switch, and the created list
 * backs the finish, count and lookup helpers.
 */
package com.renvenia.baselib.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renvenia.baselib.utils.BaseTool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AtyManager {

    /**
     * The first check skips the lock once the instance exists; the check inside the lock keeps two
     * callers that both saw null from building two instances.
     */
    public static AtyManager instance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (AtyManager.class) {
            if (sInstance == null) {
                sInstance = new AtyManager();
            }
        }
        return sInstance;
    }

    public boolean isAppInBackground() {
        return isAppInBg;
    }

    /**
     * Null before any activity has resumed, or once the last resumed activity has been garbage
     * collected.
     */
    public Activity getTopActivity() {
        if (currAty != null) {
            return currAty.get();
        } else {
            return null;
        }
    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice per change.
     */
    public void addAppStatusChangeListener(AppRunStatusChangeListener changeListener) {
        listeners.add(changeListener);
    }

    public void removeAppStatusChangeListener(AppRunStatusChangeListener changeListener) {
        if (changeListener == null) return;
        listeners.remove(changeListener);
    }

    private List<AppRunStatusChangeListener> listeners = new ArrayList<>();
    private List<Activity> mActivityList = new LinkedList<>();
    private List<Activity> resumeAtys = new ArrayList<>();

    private WeakReference<Activity> currAty;
    private static AtyManager sInstance;
    /**
     * Starts true so the first resume counts as entering the foreground and notifies listeners.
     */
    private boolean isAppInBg = true;

    public interface AppRunStatusChangeListener {
        void onAppStatusChange(boolean isInBackground);
    }

    public void init(Application app) {
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mActivityList.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currAty = new WeakReference<>(activity);
            resumeAtys.add(activity);
            if (isAppInBg) {
                isAppInBg = false;
                notifyAppStatusChange(isAppInBg);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            resumeAtys.remove(activity);
        }

        // Only a stop of the tracked top activity, or a stop when none is tracked, starts the
        // background check; stops of activities already covered by a newer resumed one are
        // ignored.
        @Override
        public void onActivityStopped(Activity activity) {
            //在后台
            if (currAty == null || currAty.get() == null || currAty.get() == activity)
                onBackgroundConfirm(activity);
        }

        private void onBackgroundConfirm(Activity activity) {
            if (!isAppInBg) {
                // The 300 ms delay lets another activity resume first, for example the same screen
                // being recreated; its resume fills resumeAtys, so the check finds a non-empty
                // list and sends nothing.
                BaseTool.runOnUIDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked when the runnable runs because an earlier scheduled check may
                        // already have switched to background, which keeps listeners from getting
                        // a second background notice.
                        if (!isAppInBg) {
                            if (resumeAtys == null || resumeAtys.size() <= 0) {
                                isAppInBg = true;
                                notifyAppStatusChange(isAppInBg);
                            }
                        }
                    }
                }, 300);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            mActivityList.remove(activity);
        }
    };

    private void notifyAppStatusChange(boolean isInBackground) {
        for (AppRunStatusChangeListener listener : listeners) {
            listener.onAppStatusChange(isInBackground);
        }
    }

    /**
     * 结束所有Activity，退出应用
     */
    public void exitApp() {
        // Each finish is only requested; System.exit then ends the process with status 0.
        for (Activity activity : mActivityList) {
            activity.finish();
        }
        System.exit(0);
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        for (Activity activity : mActivityList) {
            activity.finish();
        }
    }

    /**
     * 获取activity数量
     */
    public int getActivityListLen() {
        return mActivityList != null ? mActivityList.size() : 0;
    }

    /**
     * 是否存在指定activity
     */
    public boolean existActivity(Class<?> cl) {
        for (Activity activity : mActivityList) {
            if (cl.isInstance(activity))
                return true;
        }
        return false;
    }

    /**
     * 是否存在指定activity
     */
    public boolean existActivity(String clsSimpleName) {
        // Matches on simple name only, so same-named classes in different packages all count.
        for (Activity activity : mActivityList) {
            if (activity.getClass().getSimpleName().equals(clsSimpleName))
                return true;
        }
        return false;
    }

    /**
     * 所有存活的activity
     */
    public List<Activity> getActivityList() {
        // A copy, so callers can iterate it or finish activities without changing the tracked
        // list.
        return new ArrayList<>(mActivityList);
    }

    /**
     * 指定存活的activity
     */
    public List<Activity> getActivityList(Class<?> cl) {
        // isInstance also matches subclasses of cl; results keep creation order.
        List<Activity> list = new ArrayList<>();
        for (Activity activity : mActivityList) {
            if (cl.isInstance(activity))
                list.add(activity);
        }
        return list;
    }

    /**
     * 清理多余的相同的activity
     */
    public static void clearSameAcitity(Class<?> cls, int remainNum) {
        // Finishes the oldest matches and keeps the newest remainNum; with 5 matches and remainNum
        // 2, indexes 0 to 2 are finished.
        List<Activity> list = instance().getActivityList(cls);
        if (list.size() > remainNum) {
            for (int i = 0; i < list.size() - remainNum; i++) {
                list.get(i).finish();
            }
        }
    }

    /**
     * 获取第一个相同的Activity
     */
    public Activity getFirstActivity(Class<?> cls) {
        // The earliest created match, or null if none.
        for (Activity activity : mActivityList) {
            if (cls.isInstance(activity)) {
                return activity;
            }
        }
        return null;
    }

}
