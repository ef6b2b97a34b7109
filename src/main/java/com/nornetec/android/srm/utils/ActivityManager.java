/*
 * Keeps a static, in-order list of activities registered through addActivity, so groups of them
 * can be finished together.
 */
package com.nornetec.android.srm.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 已打开页面的管理
 */
public class ActivityManager {

    private static List<Activity> cacheActivity = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        cacheActivity.add(activity);
    }

    public static List<Activity> getCacheActivity() {
        // Returns the live list, not a copy; changes made through it affect the stored state.
        return cacheActivity;
    }

    /**
     * 关闭除当前页面以外的所有页面
     */
    public static void cleanOther(Activity activity) {
        Iterator<Activity> iterator = cacheActivity.iterator();
        while (iterator.hasNext()) {
            Activity temp = iterator.next();
            // Compared by identity, so the given activity stays, along with any duplicate entries
            // of it; iterator.remove is used because removing from the list during the loop would
            // throw ConcurrentModificationException.
            if (temp != activity) {
                temp.finish();
                iterator.remove();
            }
        }
    }

    /**
     * 关闭所有页面
     */
    public static void clean() {
        for (Activity activity : cacheActivity) {
            activity.finish();
        }
        // Cleared only after every finish call has run.
        cacheActivity.clear();
    }
}
