/*
 * Checks the order date picker, opened with tomorrow as both the selected and the earliest date.
 * The test taps day cells built by the month list's adapter. A tap on today, before the earliest
 * date, must leave the picker open. A tap on the 15th of next month must finish it with RESULT_OK
 * and return that day in the SELECTED_CALENDAR extra. Cells are found by walking the view tree for
 * a DayCell whose date matches.
 */
package com.ctrip.pms.aphone.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.settings.price.calendar.DayCell;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrderDatePickerActivityTest extends AppTest {

    /**
     * Depth-first search of the tree under v for the first DayCell on the same year, day of year
     * and month as day; it returns null when none matches, so a missing day surfaces as a
     * NullPointerException in tap.
     */
    private static DayCell cell(View v, Calendar day) {
        if (v instanceof DayCell) {
            Calendar d = ((DayCell) v).getDate();
            return d.get(Calendar.YEAR) == day.get(Calendar.YEAR) && d.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
                    && d.get(Calendar.MONTH) == day.get(Calendar.MONTH) ? (DayCell) v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                DayCell c = cell(((ViewGroup) v).getChildAt(i), day);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Both events go straight to the cell at (1,1) inside it, so no parent can intercept them.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void returnsTheTappedDayAndIgnoresDaysBeforeTheEarliest() {
        login();
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDatePickerActivity.class)
                .putExtra("SELECTED_CALENDAR", tomorrow).putExtra("earliestDate", tomorrow);
        Activity picker = Robolectric.buildActivity(OrderDatePickerActivity.class, intent).setup().get();
        ListView months = (ListView) picker.findViewById(R.id.setting_calendar_listView);

        // Page 0 is taken as the current month; getView builds a fresh month view rather than one
        // shown in the list.
        tap(cell(months.getAdapter().getView(0, null, months), today));
        assertFalse(picker.isFinishing());

        Calendar day = Calendar.getInstance();
        // From 31 January, add gives the last day of February and set then moves it to 15
        // February, so the month is right even at month ends.
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, 15);
        tap(cell(months.getAdapter().getView(1, null, months), day));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Calendar picked = (Calendar) shadowOf(picker).getResultIntent().getSerializableExtra("SELECTED_CALENDAR");
        // Only month and day are compared, so the time of day in the picked calendar does not
        // matter.
        assertEquals(day.get(Calendar.MONTH), picked.get(Calendar.MONTH));
        assertEquals(15, picked.get(Calendar.DAY_OF_MONTH));
    }
}
