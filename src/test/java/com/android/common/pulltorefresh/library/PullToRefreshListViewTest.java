/*
 * Drives PullToRefreshListView with synthetic drags, where pull sends a down, five moves and an
 * up. The tests check which refresh callback each drag direction triggers under Mode.BOTH and
 * under PULL_FROM_START. They also check that a second pull is ignored while a refresh is in
 * progress, and whether the header or the footer is shown.
 */
package com.android.common.pulltorefresh.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {

    private PullToRefreshListView ptr;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        // A real activity gives the view a window, and the height of 800 px leaves room for 400 px
        // drags.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ptr = new PullToRefreshListView(activity);
        activity.setContentView(ptr, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 800));
        // Runs pending layout work before any touch is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pull(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Evenly spaced moves: e.g. going from 100 to 500 visits 180, 260, 340, 420 and 500, and
        // the gesture ends at t+60 ms.
        for (int i = 1; i <= 5; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 5, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullFromStartRefreshesAndPullFromEndLoadsMoreOnceRefreshCompletes() {
        ptr.setMode(PullToRefreshBase.Mode.BOTH);
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls.add("up");
            }
        });

        pull(100, 500);
        assertEquals("[down]", calls.toString());
        assertTrue(ptr.isHeaderShown());

        // An upward drag while the first refresh is still running must not fire a callback.
        pull(500, 100);
        assertEquals("still refreshing", "[down]", calls.toString());

        // Ends the refresh so that the next pull is accepted.
        ptr.onRefreshComplete();
        pull(500, 100);
        assertEquals("[down, up]", calls.toString());
        // The load-more pull shows the footer, not the header.
        assertFalse(ptr.isHeaderShown());
    }

    @Test
    public void pullFromStartModeIgnoresAPullFromTheEnd() {
        ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Records whether the header is already shown when the callback runs.
                calls.add("refresh header=" + refreshView.isHeaderShown());
            }
        });

        // In this mode an upward drag does nothing.
        pull(500, 100);
        assertEquals("[]", calls.toString());
        pull(100, 500);
        assertEquals("[refresh header=true]", calls.toString());
    }
}
