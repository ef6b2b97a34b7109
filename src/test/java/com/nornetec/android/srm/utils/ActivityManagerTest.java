/*
 * Checks ActivityManager.cleanOther against three activities registered in its static cache. The
 * two other activities must be finishing and dropped, and the given activity must stay as the only
 * entry.
 */
package com.nornetec.android.srm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityManagerTest {

    @Test
    public void cleanOtherFinishesAndDropsAllButTheGivenActivity() {
        // The cache is static and outlives a single test, so it is cleared first; entries left
        // over from other tests would break the size check.
        ActivityManager.getCacheActivity().clear();
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity current = Robolectric.buildActivity(Activity.class).create().get();
        Activity last = Robolectric.buildActivity(Activity.class).create().get();
        ActivityManager.addActivity(first);
        ActivityManager.addActivity(current);
        ActivityManager.addActivity(last);

        ActivityManager.cleanOther(current);

        assertTrue(first.isFinishing());
        assertTrue(last.isFinishing());
        assertFalse(current.isFinishing());
        // Of the three entries only one remains, and the next line checks that it is the very
        // activity passed to cleanOther.
        assertEquals(1, ActivityManager.getCacheActivity().size());
        assertEquals(current, ActivityManager.getCacheActivity().get(0));
    }
}
