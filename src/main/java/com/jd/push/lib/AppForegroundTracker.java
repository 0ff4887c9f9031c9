/*
 * Counts activities that have started but not yet stopped, to tell when the app comes back to the
 * foreground. On each return after the first launch, it calls
 * JDPushManagerInner.onBackToForeground, but only if push is enabled and more than two seconds
 * have passed since JDPushManager.initTime. The static isInBackground flag is set when the count
 * falls to zero and cleared on every start.
 */
package com.jd.push.lib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.jd.push.JDPushManager;
import com.jd.push.JDPushManagerInner;
import com.jd.push.common.util.LogUtils;

/**
 * APP 前台跟踪器
 */
public final class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "AppForegroundTracker";
    /**
     * Lets the very first foreground entry, at app launch, pass without triggering the resume
     * callback.
     */
    public boolean isFirstStart = true;
    /**
     * Zero means no activity is visible, so a start seen at zero marks a move to the foreground.
     */
    public int activityCount = 0;
    public static boolean isInBackground = false;
    public AppForegroundTracker() {
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        try {
            if (activityCount == 0) {
                if (isFirstStart) {
                    isFirstStart = false;
                } else {
                    if (JDPushManager.getConfig().isEnablePush()) {
                        // For example, initTime 10000 and now 11500 gives 11500 - 10000 - 2000 =
                        // -500, so the resume is skipped. At now 12500 the result is 500, so it
                        // runs.
                        long timeInterval = System.currentTimeMillis() - JDPushManager.initTime - 2000;
                        if (timeInterval > 0) {
                            LogUtils.getInstance().i(TAG, "PUSH onResume");
                            JDPushManagerInner.onBackToForeground(activity.getApplicationContext());
                        } else {
                            LogUtils.getInstance().i(TAG, "initialized in 2 second, skip PUSH onResume");
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("JDPush", "onActivityStarted error", e);
        } finally {
            // Done in finally so the count still rises when the config lookup or callback throws,
            // keeping it in step with onActivityStopped.
            activityCount++;
            isInBackground = false;
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        activityCount--;
        // Only the stop of the last visible activity marks the app as in the background.
        if(activityCount == 0) {
            isInBackground = true;
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {

    }
}
