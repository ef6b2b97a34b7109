/*
 * Builds a WheelView with five visible items over a 24-item text adapter with 40 px rows. Every
 * change and scrolling callback is recorded as text in events, and the tests assert on that log.
 * setUp attaches the wheel at 200x200 and idles the main looper before each test. One test checks
 * clamping of out-of-range items. The other drags a cyclic wheel downward, lifts after a pause,
 * and runs the looper for one second so the wheel settles.
 */
package com.ctrip.pms.common.views.wheelview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ctrip.pms.common.views.wheelview.adapters.AbstractWheelTextAdapter;

import java.time.Duration;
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
public class WheelViewTest {

    private WheelView wheel;
    /**
     * An ordered log shared by both listeners, recreated for each test; the assertions compare its
     * toString with the expected sequences.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        wheel = new WheelView(activity);
        // Five visible rows of 40 px fill exactly the 200 px height given in setContentView.
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(new AbstractWheelTextAdapter(activity) {
            @Override
            protected CharSequence getItemText(int index) {
                // Item i shows the text i, so indices and labels coincide.
                return "" + index;
            }

            @Override
            public int getItemsCount() {
                return 24;
            }

            @Override
            protected void configureTextView(TextView view) {
                view.setHeight(40);
            }
        });
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                events.add(oldValue + "->" + newValue);
            }
        });
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView w) {
                events.add("started");
            }

            @Override
            public void onScrollingFinished(WheelView w) {
                events.add("finished at " + w.getCurrentItem());
            }
        });
        activity.setContentView(wheel, new ViewGroup.LayoutParams(200, 200));
        // Idling lets the layout pass run, so the wheel has its size and row heights before any
        // item is set or touched.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setCurrentItemKeepsTheItemWithinTheItems() {
        // 30 is past the last index 23 and -5 is below 0. Each is clamped, and each clamp fires
        // one change event, giving 0->23 and then 23->0.
        wheel.setCurrentItem(30);
        assertEquals(23, wheel.getCurrentItem());
        wheel.setCurrentItem(-5);
        assertEquals(0, wheel.getCurrentItem());
        assertEquals("[0->23, 23->0]", events.toString());
    }

    @Test
    public void draggingACyclicWheelDownWrapsToTheLastItemsAndSettles() {
        wheel.setCyclic(true);
        long t = SystemClock.uptimeMillis();
        // The finger moves from y=100 to 140 and then to 185, 85 px down, just over two 40 px
        // rows. The log shows one change per row crossed, with the cyclic wheel going from 0 back
        // to 23 and then 22.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 140, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 185, 0));
        // the finger rests before it lifts, so the wheel does not fling
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 50, 185, 0));
        // Lifting leaves the wheel part of a row off; the change events are logged, but no
        // finished event yet.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 185, 0));
        assertEquals("[started, 0->23, 23->22]", events.toString());

        // One second of looper time lets the settling scroll bring the leftover offset back to
        // whole item 22 and report finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(22, wheel.getCurrentItem());
        assertEquals("[started, 0->23, 23->22, finished at 22]", events.toString());
    }
}
