/*
 * Exercises the smart lock screens against the test server. It covers the lock list and its row
 * recycling, setting the admin password, sending and revoking guest passwords, and the lock log
 * list. Small helpers read view text and the custom toast, and build intents that carry a room id
 * under the key each screen expects. operate opens the password screen for a room and waits until
 * a given button is visible. sendGuestPassword runs a full send on room 101 and returns the
 * password stored in the newest lock log. Rooms 101 and 102 are the seeded rooms the assertions
 * rely on.
 */
package com.ctrip.pms.aphone.ui.smarthotel.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.smarthotel.SmartHotelActivity;
import com.android.common.pulltorefresh.library.PullToRefreshListView;
import com.ctrip.pms.common.views.wheelview.WheelView;
import com.ctrip.pms.server.Store;

import java.text.SimpleDateFormat;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class LockScreensTest extends AppTest {

    @Before
    public void logIn() {
        login();
    }

    /**
     * Reads the text of a TextView found under root by id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The app's toasts use a custom view, so the message is read from its msg_center view and not
     * from the toast's plain text.
     */
    private static String toast() {
        return text(ShadowToast.getLatestToast().getView(), R.id.msg_center);
    }

    /**
     * Builds an explicit intent for a screen in the app package, with the room id under the
     * caller's key, since each screen names its extra differently.
     */
    private static Intent room(Class<? extends Activity> screen, String key, String roomId) {
        return new Intent().setClassName("com.ctrip.pms.aphone", screen.getName()).putExtra(key, roomId);
    }

    @Test
    public void lockListShowsTheLockStateOfEachRoomWithALock() throws Exception {
        SmartHotelActivity activity = Robolectric.buildActivity(SmartHotelActivity.class).setup().get();
        final StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.vListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // Two rows, one per room that has a lock: 101 and 102.
        assertEquals(2, list.getAdapter().getCount());
        // Rows are built with the wrapped list as their parent, just as the sticky list would
        // build them.
        View first = list.getAdapter().getView(0, null, list.getWrappedList());
        View second = list.getAdapter().getView(1, null, list.getWrappedList());
        assertEquals("101", text(first, R.id.vRoomNameTv));
        // Room 101's battery shows as sufficient and room 102's as low.
        assertEquals("充足", text(first, R.id.vBatteryStatusTv));
        assertEquals("102", text(second, R.id.vRoomNameTv));
        assertEquals("不足", text(second, R.id.vBatteryStatusTv));
        // The sticky header over the first row shows the room type.
        assertEquals("Standard Double", text(list.getAdapter().getHeaderView(0, null, list), R.id.vRoomTypeTv));
    }

    @Test
    public void reusedLockRowShowsOnlyItsRoomsErrorsAndTheBuyFooterOpensNoRoom() throws Exception {
        // Marks lock 101 with a communication status before the screen loads, so its row must show
        // an error.
        server.store.lock("101").LockStatusMsg = "CE";
        SmartHotelActivity activity = Robolectric.buildActivity(SmartHotelActivity.class).setup().get();
        final StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.vListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        View row = list.getAdapter().getView(1, null, list.getWrappedList());
        assertEquals("不足", text(row, R.id.vBatteryStatusTv));
        // Room 102's row is passed back as convertView for position 0. The recycled view must show
        // room 101's values, with 102's low battery replaced.
        row = list.getAdapter().getView(0, row, list.getWrappedList());
        assertEquals("充足", text(row, R.id.vBatteryStatusTv));
        // The communication status shows as abnormal for the lock flagged "CE".
        assertEquals("异常", text(row, R.id.vLockCommunicationStatusTv));

        ListView rows = list.getWrappedList();
        // Position 2 lies past the two lock rows. Clicking it must start no activity.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newAdminPasswordIsSetAndShown() throws Exception {
        ActivityController<LockPwdDetailActivity> screen = Robolectric.buildActivity(LockPwdDetailActivity.class,
                room(LockPwdDetailActivity.class, LockPwdDetailActivity.INTENT_ROOMID, "101")).setup();
        final LockPwdDetailActivity detail = screen.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The detail screen shows the seeded admin password 246810 once it has loaded.
                return text(detail.getWindow().getDecorView(), R.id.vManagerPwdTv).equals("246810");
            }
        });
        detail.findViewById(R.id.vPwdUpdateBtn).performClick();
        final LockPwdModifyActivity modify = Robolectric.buildActivity(LockPwdModifyActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((TextView) modify.findViewById(R.id.vInputEt)).setText("135135");
        modify.findViewById(R.id.vSaveBtn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return modify.isFinishing();
            }
        });
        assertEquals("135135", server.store.lock("101").AdminPwd);
        // Pausing and resuming the detail screen makes it reload, so it then shows the new
        // password.
        screen.pause().resume();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(detail.getWindow().getDecorView(), R.id.vManagerPwdTv).equals("135135");
            }
        });
    }

    private LockPwdOperateActivity operate(final int button) throws Exception {
        // Uses room 102 when no room is given.
        return operate("102", button);
    }

    /**
     * The same value goes in as both room id and room number. The wait is needed because the
     * action buttons appear only once the room's password state has loaded.
     */
    private LockPwdOperateActivity operate(String roomId, final int button) throws Exception {
        final LockPwdOperateActivity screen = Robolectric.buildActivity(LockPwdOperateActivity.class,
                room(LockPwdOperateActivity.class, LockPwdOperateActivity.INTENT_ROOMID, roomId)
                        .putExtra(LockPwdOperateActivity.INTENT_ROOM_NUMBER, roomId)).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(button).getVisibility() == View.VISIBLE;
            }
        });
        return screen;
    }

    /**
     * Clicks the button and waits until the screen finishes itself, which it does only after the
     * server call succeeds.
     */
    private static void finish(final Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    /** Sends room 101 a guest password with the button that shows once the other one is hidden. */
    private String sendGuestPassword(int button, final int hidden) throws Exception {
        // Which button shows depends on whether a guest password already exists. Waiting for the
        // other button to be GONE makes sure the screen is in the expected state before typing.
        final LockPwdOperateActivity issue = operate("101", button);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return issue.findViewById(hidden).getVisibility() == View.GONE;
            }
        });
        ((TextView) issue.findViewById(R.id.vPhoneNoEt)).setText("13811112222");
        finish(issue, button);
        // The newest lock log holds the password just sent.
        return server.store.lockLogs.get(server.store.lockLogs.size() - 1).LockPassword;
    }

    @Test
    public void eachLockLogShowsOnceAndOneSentMeanwhileShowsOnReturn() throws Exception {
        // The first send uses vSendPwdBtn, while vReSendPwdBtn is hidden because room 101 has no
        // guest password yet.
        sendGuestPassword(R.id.vSendPwdBtn, R.id.vReSendPwdBtn);
        ActivityController<LockPwdDetailActivity> screen = Robolectric.buildActivity(LockPwdDetailActivity.class,
                room(LockPwdDetailActivity.class, LockPwdDetailActivity.INTENT_ROOMID, "101")).setup();
        final ListView list = ((PullToRefreshListView) screen.get().findViewById(R.id.vListView)).getRefreshableView();
        // The detail screen is paused while a second password is sent, so the log list must pick
        // it up on resume.
        screen.pause();
        // The second send must use vReSendPwdBtn, because vSendPwdBtn is now hidden.
        final String newest = sendGuestPassword(R.id.vReSendPwdBtn, R.id.vSendPwdBtn);
        screen.resume();
        final ListAdapter logs = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return logs.getCount() > 0 && text(logs.getView(0, null, list), R.id.vPwdTv).equals(newest);
            }
        });
        // Two logs, one per send: reloading on resume must not add the same log twice.
        assertEquals(2, logs.getCount());
    }

    @Test
    public void guestPasswordWithTheExpiryFromTheWheelIsSentByTextThenCleared() throws Exception {
        LockPwdOperateActivity issue = operate(R.id.vSendPwdBtn);
        ((TextView) issue.findViewById(R.id.vPhoneNoEt)).setText("13811112222");
        issue.findViewById(R.id.vPwdEndTimeTv).performClick();
        View popup = shadowOf(issue.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) popup.findViewById(R.id.vTimeWheelView)).setCurrentItem(15);
        popup.findViewById(R.id.right_tv).performClick();
        assertTrue(text(issue.getWindow().getDecorView(), R.id.vPwdEndTimeTv).endsWith(" 15:00"));
        finish(issue, R.id.vSendPwdBtn);
        Store.LockLog log = server.store.lockLogs.get(server.store.lockLogs.size() - 1);
        // The stored log's expiry uses the same hour and minute that the wheel showed.
        assertEquals("15:00", new SimpleDateFormat("HH:mm").format(log.ValidTimeTo));
        Store.Sms sms = server.store.outbox.get(server.store.outbox.size() - 1);
        assertEquals("13811112222", sms.Mobile);
        // The SMS goes to the typed phone and carries the password from the log.
        assertTrue(sms.Content.contains(log.LockPassword));

        // Revoking on the same room, 102, marks the stored log object invalid. log refers to the
        // store's own entry, so the change shows on it.
        finish(operate(R.id.vlogoffPwdBtn), R.id.vlogoffPwdBtn);
        assertEquals("F", log.IsValid);
    }

    @Test
    public void adminPasswordOfTheWrongLengthIsRefused() throws Exception {
        LockPwdModifyActivity modify = Robolectric.buildActivity(LockPwdModifyActivity.class,
                room(LockPwdModifyActivity.class, LockPwdModifyActivity.INTENT_ROOMID, "101")).setup().get();
        ((TextView) modify.findViewById(R.id.vInputEt)).setText("1234");
        // Four digits are refused at once with a toast saying at least six are needed, so no wait
        // is needed.
        modify.findViewById(R.id.vSaveBtn).performClick();
        assertEquals("密码至少需要6位!", toast());
        assertFalse(modify.isFinishing());
        // The server still holds the seeded admin password.
        assertEquals("246810", server.store.lock("101").AdminPwd);
    }
}
