/*
 * Drives the room status screen with the lock option on: it waits for the room-type and date
 * strips, then checks type names, the guest shown in two occupied rooms, and today as the first
 * date. It then opens room dialogs and checks each item by the screen it starts and that screen's
 * extras. Closing a free room is checked both in server.store and in the room's redrawn label.
 * Rooms are found by number through the nested type, row and cell layouts.
 */
package com.ctrip.pms.aphone.ui.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.order.OrderHanding.OrderHandingActivity;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground.AbsForegroundOperate;
import com.ctrip.pms.aphone.ui.smarthotel.lock.LockPwdOperateActivity;
import com.ctrip.pms.common.preference.PmsBaseInfo;
import com.ctrip.pms.common.utils.DateUtils;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RoomActivityTest extends AppTest {

    /**
     * Set by the test so room() and dialogOf() can search its views.
     */
    private RoomActivity activity;

    /**
     * isOpenLockFn is static, so it would outlive this test unless reset.
     */
    @After
    public void resetOptions() {
        PmsBaseInfo.isOpenLockFn = false;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Walks each type block, then that block's row layouts, then the cells in a row, comparing the
     * room number text; returns null when no cell shows the number, which the closing wait guards
     * against while the grid is rebuilt.
     */
    private View room(String number) {
        LinearLayout types = (LinearLayout) activity.findViewById(R.id.vRoomTypeLayout);
        for (int t = 0; t < types.getChildCount(); t++) {
            ViewGroup rows = (ViewGroup) types.getChildAt(t).findViewById(R.id._roomsLayout);
            for (int r = 0; r < rows.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) rows.getChildAt(r);
                for (int i = 0; i < row.getChildCount(); i++) {
                    if (number.equals(text(row.getChildAt(i), R.id._roomNumberTv))) {
                        return row.getChildAt(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Clicking a room opens an AlertDialog, and its shadow gives the items and item clicks; an
     * unknown number makes room() return null and the click throw.
     */
    private ShadowAlertDialog dialogOf(String number) {
        room(number).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void showsTheDaysRoomsByTypeAndTheDialogReachesScreensAndServer() throws Exception {
        // Set before login and setup, so the screen is built with the lock option on.
        PmsBaseInfo.isOpenLockFn = true;
        login();
        activity = Robolectric.buildActivity(RoomActivity.class).setup().get();
        final LinearLayout types = (LinearLayout) activity.findViewById(R.id.vRoomTypeLayout);
        final LinearLayout days = (LinearLayout) activity.findViewById(R.id.vDateLayout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Three type blocks and seven day cells mark a fully drawn screen.
                return types.getChildCount() == 3 && days.getChildCount() == 7;
            }
        });
        assertEquals("Standard Double(4)", text(types.getChildAt(0), R.id._roomTypeNameTv));
        assertEquals("Suite(4)", text(types.getChildAt(2), R.id._roomTypeNameTv));
        assertEquals("Zhao Min", text(room("101"), R.id._nameTv));
        assertEquals("Liu Yang", text(room("102"), R.id._nameTv));
        assertEquals(DateUtils.format(DateUtils.getToday(), "MM-dd"), text(days.getChildAt(0), R.id._dateTv));

        // in-house room with a lock: view the order, send the lock password
        ShadowAlertDialog stay = dialogOf("101");
        // Item 3 of an in-house room's dialog starts LockPwdOperateActivity with the room number
        // as Intent_RoomId.
        assertEquals("下发密码", stay.getItems()[3].toString());
        stay.clickOnItem(3);
        Intent lock = shadowOf(activity).getNextStartedActivity();
        assertEquals(LockPwdOperateActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("101", lock.getStringExtra("Intent_RoomId"));
        // Each dialogOf call clicks the room again, so every item is tried on a fresh dialog; item
        // 0 opens the order screen with the stay's order 5005.
        dialogOf("101").clickOnItem(0);
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderHandingActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("5005", order.getStringExtra("OrderId"));

        // free room today: book it, then close it
        dialogOf("104").clickOnItem(0);
        // For a free room, item 0 opens the order screen in page_mode 2 with a new-booking
        // foreground operation and no order id.
        order = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, order.getIntExtra("page_mode", 0));
        assertEquals("新建预订", ((AbsForegroundOperate)
                order.getSerializableExtra("edit_foreground_operate")).name);
        // Item 2 closes the room for today; the wait needs the store to record the close and the
        // redrawn cell to show the room_closed text.
        dialogOf("104").clickOnItem(2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.store.closed("104", DateUtils.getToday()) && room("104") != null
                        && activity.getString(R.string.room_closed).equals(text(room("104"), R.id._nameTv));
            }
        });
    }
}
