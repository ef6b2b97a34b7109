/*
 * Tracks whether any activity is visible by counting start and stop events, and writes the result
 * to SrmApplication.isAppGoBackGround.
 */
package com.nornetec.android.srm.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nornetec.android.srm.SrmApplication;

/**
 * 记录应用是否处于后台
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities between onStart and onStop; with A and B started it is 2, stopping A
     * leaves 1 so the flag stays false, and stopping B reaches 0 and marks the app as in
     * background.
     */
    private int startedCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Any start, including the return from background, clears the flag at once.
        SrmApplication.isAppGoBackGround = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0) {
            SrmApplication.isAppGoBackGround = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
