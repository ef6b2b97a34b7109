/*
 * Tests the room-by-day grid: a RecyclerView of state cells, a GridView of dates and a ListView of
 * rooms. open() logs in, builds the activity, converts 60dp to pixels and waits until the grid
 * starts at yesterday. Cells are then found by pixel position, so day column d and room row r sit
 * at d*cell and r*cell. The tests cover booking spans and their reset when a view is reused,
 * reloading for a new start date from the picker's result, and closing a room and marking it dirty
 * through item dialogs, each checked in server.store and on screen.
 */
package com.ctrip.pms.aphone.ui.room.r2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.order.OrderDatePickerActivity;
import com.ctrip.pms.common.preference.PmsBaseInfo;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.common.utils.UnitConverter;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Room2DActivityTest extends AppTest {

    private Room2DActivity activity;
    /**
     * 60dp in pixels: the width of one day column and the height of one room row.
     */
    private int cell;

    /**
     * isOpenDirtyFn is static; resetting it keeps the dirty option from leaking into later tests.
     */
    @After
    public void resetOptions() {
        PmsBaseInfo.isOpenDirtyFn = false;
    }

    private void open() throws Exception {
        login();
        activity = Robolectric.buildActivity(Room2DActivity.class).setup().get();
        // Must be set before any cellAt call multiplies positions by it.
        cell = UnitConverter.dip2px(activity, 60);
        // By default the grid's first column is yesterday.
        waitShown(DateUtils.addDays(DateUtils.getToday(), -1));
    }

    /** Waits until the grid is drawn (a second after the data arrives, then the progress dialog goes) from the day. */
    private void waitShown(final Date first) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Advances the main looper's clock by 200 ms on every poll, so delayed work posted
                // to it gets to run and the condition can turn true.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                GridView dates = (GridView) activity.findViewById(R.id.vDateGv);
                // Ready means the latest dialog has closed and the first date cell shows first as
                // MM-dd; getView inflates a fresh view, so this reads the adapter's data rather
                // than the drawn strip.
                return !ShadowDialog.getLatestDialog().isShowing() && dates.getAdapter() != null && DateUtils.format(first, "MM-dd").equals(
                        ((TextView) dates.getAdapter().getView(0, null, dates).findViewById(R.id._dateTv)).getText().toString());
            }
        });
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.vRoomStateRv);
        // Measures with UNSPECIFIED specs and lays the grid out at its measured size, so its
        // children get the pixel positions that cellAt compares.
        grid.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
    }

    /** The grid cell whose left top corner sits at day column / room row. */
    private View cellAt(int day, int room) {
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.vRoomStateRv);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View v = grid.getChildAt(i);
            // Both edges must sit exactly on multiples of cell; a booking spanning two days
            // matches only at its first day's column, and a covered or absent position returns
            // null.
            if (v.getLeft() == day * cell && v.getTop() == room * cell) {
                return v;
            }
        }
        return null;
    }

    private static String name(View cell) {
        return ((TextView) cell.findViewById(R.id._nameTv)).getText().toString();
    }

    @Test
    public void gridShowsEachRoomsBookingsOnTheirDays() throws Exception {
        open();
        // rows 101, 102, 103, ...; columns from yesterday. 101: Zhao Min in house yesterday and today
        View stay = cellAt(0, 0);
        assertEquals("Zhao Min", name(stay));
        // The stay covers yesterday and today in one view of width 2 * cell; tomorrow's column
        // shows the room type as vacant.
        assertEquals(2 * cell, stay.getWidth());
        assertEquals("Standard Double", name(cellAt(2, 0)));
        // 102: Liu Yang booked tonight only; yesterday free
        assertEquals("Liu Yang", name(cellAt(1, 1)));
        assertEquals(cell, cellAt(1, 1).getWidth());
        assertEquals("Standard Double", name(cellAt(0, 1)));
        // Liu Yang has paid nothing yet: the prepay icon; the refreshed grid rebinds cells the same way
        assertEquals(1, ((ViewGroup) cellAt(1, 1).findViewById(R.id.vRoomIconLayout)).getChildCount());
        // After a reload the same positions and widths must come back, including a one-column
        // vacant cell right after the two-column stay.
        activity.onRefreshPages();
        waitShown(DateUtils.addDays(DateUtils.getToday(), -1));
        assertEquals("Zhao Min", name(cellAt(0, 0)));
        assertEquals(2 * cell, cellAt(0, 0).getWidth());
        assertEquals(cell, cellAt(2, 0).getWidth());
    }

    @Test
    public void cellReusedForAVacantRoomLosesTheBookingsLook() throws Exception {
        open();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.vRoomStateRv);
        View stay = cellAt(0, 0);
        TextView name = (TextView) stay.findViewById(R.id._nameTv);
        ViewGroup icons = (ViewGroup) stay.findViewById(R.id.vRoomIconLayout);
        assertEquals(Color.WHITE, name.getCurrentTextColor());
        assertEquals(2 * cell, stay.getLayoutParams().width);
        assertTrue(icons.getChildCount() > 0);
        // Rebinds the stay's view holder to the adapter position of the vacant cell at column 2,
        // as RecyclerView does when it reuses a view; each booking-only property must then be
        // undone.
        grid.getAdapter().bindViewHolder(grid.getChildViewHolder(stay), grid.getChildAdapterPosition(cellAt(2, 0)));
        assertEquals("Standard Double", name.getText().toString());
        assertEquals(cell, stay.getLayoutParams().width);
        assertEquals(0, icons.getChildCount());
        assertNotEquals(Color.WHITE, name.getCurrentTextColor());
    }

    @Test
    public void changingTheStartDateReloads() throws Exception {
        open();
        // Tapping the calendar starts the date picker; the test plays back a result instead of
        // running the picker.
        activity.findViewById(R.id.vCalendarLayout).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDatePickerActivity.class.getName(), picker.getComponent().getClassName());

        Calendar day = Calendar.getInstance();
        day.setTime(DateUtils.addDays(DateUtils.getToday(), 5));
        // receiveResult delivers RESULT_OK with a Calendar five days ahead under
        // SELECTED_CALENDAR, after which the grid must start at that day instead of yesterday.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("SELECTED_CALENDAR", day));
        waitShown(day.getTime());
        // Room 101 has no booking five days ahead, so it shows the type name.
        assertEquals("Standard Double", name(cellAt(0, 0)));
    }

    @Test
    public void closingARoomAndMarkingItDirtyReachTheServerAndTheGrid() throws Exception {
        // Set before open(), so the screen is built with the dirty option on.
        PmsBaseInfo.isOpenDirtyFn = true;
        open();
        final Date tomorrow = DateUtils.addDays(DateUtils.getToday(), 1);
        // room 104 (row 3), tomorrow (column 2): close it from the cell's menu
        cellAt(2, 3).performClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Looked up by its label with indexOf, so the test does not depend on the item's position
        // in the menu.
        int close = indexOf(menu.getItems(), "关房");
        menu.clickOnItem(close);
        // Two waits: first for the store to record the close, then for the redrawn cell; the
        // second also lays the grid out again on each poll so cellAt sees the new children's
        // positions.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return server.store.closed("104", tomorrow);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                RecyclerView grid = (RecyclerView) activity.findViewById(R.id.vRoomStateRv);
                grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
                View c = cellAt(2, 3);
                return c != null && c.findViewById(R.id.vRoomCloseLayout).getVisibility() == View.VISIBLE;
            }
        });

        // room 104 in the room column: set dirty
        ListView rooms = (ListView) activity.findViewById(R.id.vRoomListView);
        // getView builds a standalone row for position 3, room 104; the test clicks and watches
        // this same view object.
        final View row = rooms.getAdapter().getView(3, null, rooms);
        assertEquals("104", ((TextView) row.findViewById(R.id._roomNameTv)).getText().toString());
        assertFalse(row.findViewById(R.id.vDirtyRoomIv).getVisibility() == View.VISIBLE);
        row.performClick();
        // Item 0 of the room's dialog marks the room dirty.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row.findViewById(R.id.vDirtyRoomIv).getVisibility() == View.VISIBLE;
            }
        });
        // The server stores the dirty flag as T.
        assertEquals("T", server.store.room("104").DirtyStatus);
    }

    /**
     * contentEquals compares against any CharSequence, including styled items that are not
     * Strings; a missing label throws AssertionError naming it, so the test fails with a clear
     * message.
     */
    private static int indexOf(CharSequence[] items, String item) {
        for (int i = 0; i < items.length; i++) {
            if (item.contentEquals(items[i])) {
                return i;
            }
        }
        throw new AssertionError(item + " not in menu");
    }
}
