/*
 * Robolectric tests of OrderHandingActivity in view, edit, operate and new-reservation modes, and
 * of OrderHandingEditActivity, the room, guest and receipt editor it starts, all against a seeded
 * server store. Most tests open an order in view mode and pick an operate by its button label. The
 * intent that operate starts opens a second OrderHandingActivity, and act submits it and waits for
 * that page to close. Outcomes are read from the store's order records or from views. Editor
 * intents and results pass through copy, so extras arrive parceled, as between real activities.
 * logIn runs before every test.
 */
package com.ctrip.pms.aphone.ui.order.OrderHanding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.pulltorefresh.library.PullToRefreshListView;
import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.log.OrderOperationLogDetailActivity;
import com.ctrip.pms.aphone.ui.order.GeneralOrderInputView;
import com.ctrip.pms.aphone.ui.order.OrderHanding.edit.OrderHandingEditActivity;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.foreground.NewReserveOperate;
import com.ctrip.pms.aphone.ui.smarthotel.lock.LockPwdOperateActivity;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.OrderPayment;
import com.ctrip.pms.common.api.model.OrderSpending;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.api.model.RoomInfo;
import com.ctrip.pms.common.api.model.RoomStatus;
import com.ctrip.pms.common.api.model.RoomTypeInfo;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.server.Store;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrderHandingActivityTest extends AppTest {

    @Before
    public void logIn() {
        login();
    }

    private static Intent view(String orderId) {
        // OrderId picks the order and "from" the calling screen; this intent opens the screen
        // whose title the first test expects to be "查看订单".
        return new Intent(RuntimeEnvironment.getApplication(), OrderHandingActivity.class)
                .putExtra("OrderId", orderId).putExtra("from", "from_orderlist");
    }

    /** Starts the order screen and waits until the order is shown. */
    private static OrderHandingActivity open(Intent intent) throws Exception {
        final OrderHandingActivity a = Robolectric.buildActivity(OrderHandingActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The scroll view becoming visible is the sign the order has loaded and its
                // buttons and lists are filled.
                return a.findViewById(R.id._scrollView).getVisibility() == View.VISIBLE;
            }
        });
        return a;
    }

    /** Taps the operate button (or the "更多" menu entry) of that name; returns the screen it starts. */
    private static Intent operate(Activity a, String name) {
        // The five visible button slots are tried first. isShown also requires every parent to be
        // visible, so a button in a hidden layout is never matched.
        for (int id : new int[]{R.id.single_btn, R.id.two_layout_one_btn, R.id.two_layout_two_btn,
                R.id.more_layout_one_btn, R.id.more_layout_two_btn}) {
            Button b = (Button) a.findViewById(id);
            if (b.isShown() && name.equals(b.getText().toString())) {
                b.performClick();
                return shadowOf(a).getNextStartedActivity();
            }
        }
        // No visible button matched, so the remaining operates are looked for in the list dialog
        // the more button opens, matched by each item's toString.
        a.findViewById(R.id.more_layout_more_btn).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (name.equals(items.getAdapter().getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                return shadowOf(a).getNextStartedActivity();
            }
        }
        throw new AssertionError("no operate " + name);
    }

    /** Taps the single action button of an edit page and waits until the page closes after saving. */
    private static void act(final OrderHandingActivity edit, String name) throws Exception {
        Button b = (Button) edit.findViewById(R.id.single_btn);
        // Checking the label first makes a wrong page mode fail here with both texts, instead of
        // as a wait that never ends.
        assertEquals(name, b.getText().toString());
        b.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
    }

    private void operateAndAct(String orderId, String operate, String action) throws Exception {
        // Opens the order, takes the intent the operate starts, opens it as the operate page, then
        // submits with the action button.
        act(open(operate(open(view(orderId)), operate)), action);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(View screen, int listId) {
        ListView list = (ListView) screen.findViewById(listId);
        // The row is built straight from the adapter, so it can be read before the list has been
        // laid out.
        return list.getAdapter().getView(0, null, list);
    }

    /** The intent as the other screen gets it: extras copied, as between two activities. */
    private static Intent copy(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // The parcel must be rewound to 0 before reading, or createFromParcel starts at the end of
        // what was written.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** Opens order 5004 for editing and taps 添加 > 房间; returns the room editor it starts. */
    private static OrderHandingEditActivity addRoom() throws Exception {
        OrderHandingActivity edit = open(operate(open(view("5004")), "修改订单"));
        edit.findViewById(R.id.add_btn).performClick();
        // The add button shows a popup window; its room entry starts the room editor.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.room_layout).performClick();
        return Robolectric.buildActivity(OrderHandingEditActivity.class, copy(shadowOf(edit).getNextStartedActivity())).setup().get();
    }

    private static String toast() {
        // Reads the text from the msg_center view inside the toast's view.
        return text(ShadowToast.getLatestToast().getView(), R.id.msg_center);
    }

    @Test
    public void orderShowsItsRoomsGuestsSpendingAndReceipts() throws Exception {
        PmsOrderInfo o = server.store.order("5005");
        OrderDetail.OrderClientInfoClass guest = new OrderDetail.OrderClientInfoClass();
        guest.ClientName = "Wang Fang";
        guest.ClientIDNOType = "10000";
        guest.ClientIDNO = "110101199001011234";
        // Adds a guest, a spending of type "1" for 50, and a 300 deposit, so all four sections
        // have a row to check.
        o.OrderClientInfo.add(guest);
        OrderSpending spending = new OrderSpending();
        spending.OrderSpendingId = "9001";
        spending.SpendingType = "1";
        spending.Amount = "50";
        spending.CreateTime = new Date();
        o.OrderSpendings.add(spending);
        o.OrderPayments.add(deposit300());

        // The decor view lets lookups search the whole window, including the included guest and
        // room layouts.
        View a = open(view("5005")).getWindow().getDecorView();

        assertEquals("查看订单", text(a, R.id.title_tv));
        assertEquals("1800012299", text(a, R.id._orderIdTv));
        assertEquals("Zhao Min", text(a, R.id._bookManTv));
        assertTrue(text(row(a.findViewById(R.id.client_layout), R.id.listView), R.id.customerName_tv).contains("Wang Fang"));
        View room = row(a.findViewById(R.id.room_layout), R.id.listView);
        assertTrue(text(room, R.id.room_number_tv).contains("101"));
        assertTrue(text(room, R.id.room_type_tv).contains("Standard Double"));
        // Spending type "1" must be shown with the 餐饮 label.
        assertTrue(text(row(a, R.id.spending_listview), R.id.type_tv).contains("餐饮"));
        assertTrue(text(row(a, R.id.receipts_listview), R.id.price_tv).contains("300"));
        // The receipts total is formatted with a currency sign and two decimals: the single 300
        // deposit gives "￥300.00".
        assertEquals("￥300.00", text(a, R.id._allReceiptMoneyTv));
    }

    @Test
    public void channelPickedForAnOrderWithoutOneIsShown() throws Exception {
        // With no channel on the order, the channel field must take the picked entry rather than
        // keep an empty value.
        server.store.order("5004").Channel = null;
        OrderHandingActivity edit = open(operate(open(view("5004")), "修改订单"));
        edit.findViewById(R.id.order_channel_tv).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(edit.mChannelInfos.get(1).ChannelName, text(edit.getWindow().getDecorView(), R.id.order_channel_tv));
    }

    @Test
    public void moreFragmentShowsItsUpdateBar() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreFragment()).commit();
        // Runs the queued fragment transaction now, so the fragment's views exist before the
        // assert.
        host.getSupportFragmentManager().executePendingTransactions();
        assertTrue(host.findViewById(R.id.more_layout_more_btn).isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void roomListShowsEveryRoomInsideTheScrollView() throws Exception {
        PmsOrderInfo o = server.store.order("5005");
        for (String id : new String[]{"102", "103"}) {
            // Two copies of the first room line, on rooms "102" and "103", give the order three
            // rooms.
            OrderDetail d = server.gson.fromJson(server.gson.toJson(o.OrderDetails.get(0)), OrderDetail.class);
            d.Room.RoomId = id;
            o.OrderDetails.add(d);
        }
        OrderHandingActivity a = open(view("5005"));
        // Running the main looper lets the pending layout pass finish, so child views and heights
        // are set.
        shadowOf(Looper.getMainLooper()).idle();

        ListView rooms = (ListView) a.findViewById(R.id.room_layout).findViewById(R.id.listView);
        // getChildCount counts only laid-out rows. Three children, each with height above 0, means
        // no room was clipped away.
        assertEquals(3, rooms.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(rooms.getChildAt(i).getHeight() > 0);
        }
    }

    @Test
    public void editedGuestIsSavedToTheOrder() throws Exception {
        OrderDetail.OrderClientInfoClass guest = new OrderDetail.OrderClientInfoClass();
        guest.ClientName = "Wang Fang";
        guest.ClientIDNOType = "10000";
        guest.ClientIDNO = "";
        server.store.order("5005").OrderClientInfo.add(guest);
        OrderHandingActivity edit = open(operate(open(view("5005")), "修改订单"));

        ListView guests = (ListView) edit.findViewById(R.id.client_layout).findViewById(R.id.listView);
        // Clicking the first guest row starts the guest editor; its intent is copied before the
        // editor is built from it.
        guests.performItemClick(guests.getAdapter().getView(0, null, guests), 0, 0);
        Intent editGuest = copy(shadowOf(edit).getNextStartedActivity());
        OrderHandingEditActivity editor = Robolectric.buildActivity(OrderHandingEditActivity.class, editGuest).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((GeneralOrderInputView) editor.findViewById(R.id.name_view)).setText("Wang Li");
        editor.findViewById(R.id.save).performClick();
        // The guest save finishes the editor at once, with no server call to wait for.
        assertTrue(editor.isFinishing());
        // The editor's result goes back to the edit page, copied as it would be between
        // activities. Only the later "保存" writes it to the order.
        shadowOf(edit).receiveResult(editGuest, shadowOf(editor).getResultCode(), copy(shadowOf(editor).getResultIntent()));
        act(edit, "保存");

        assertEquals("Wang Li", server.store.order("5005").OrderClientInfo.get(0).ClientName);
    }

    @Test
    public void theLockScreenFillsInThePhoneSavedByModifyOrder() throws Exception {
        OrderHandingActivity edit = open(operate(open(view("5005")), "修改订单"));
        ((EditText) edit.findViewById(R.id._phoneEt)).setText("13977778888");
        act(edit, "保存");

        final LockPwdOperateActivity lock = Robolectric.buildActivity(LockPwdOperateActivity.class, new Intent()
                .putExtra(LockPwdOperateActivity.INTENT_ROOMID, "101").putExtra(LockPwdOperateActivity.INTENT_ROOM_NUMBER, "101")).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The phone field is disabled once the screen has filled it, which is the sign the
                // lookup has finished.
                return !lock.findViewById(R.id.vPhoneNoEt).isEnabled();
            }
        });
        assertEquals("13977778888", text(lock.getWindow().getDecorView(), R.id.vPhoneNoEt));
    }

    @Test
    public void newReservationIsBookedOnTheTappedRoom() throws Exception {
        RoomStatus free = new RoomStatus();
        // A free room "104" for today at 300, passed with its room and room type as the extras
        // that page_mode 2 uses.
        free.Status = "AVL";
        free.RoomId = "104";
        free.RoomNumber = "104";
        free.RoomType = new RoomTypeInfo("11", "Standard Double");
        free.date = new Date();
        free.StayIn = DateUtils.format(free.date, "yyyy-MM-dd");
        free.Price = 300;
        RoomInfo room = new RoomInfo();
        room.RoomId = "104";
        room.Name = "104";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderHandingActivity.class)
                .putExtra("page_mode", 2).putExtra("edit_foreground_operate", new NewReserveOperate(free))
                .putExtra("room", room).putExtra("room_type", free.RoomType).putExtra("pms_room_state", free);
        OrderHandingActivity add = open(intent);
        ((EditText) add.findViewById(R.id._bookManEt)).setText("Ma Jun");
        ((EditText) add.findViewById(R.id._phoneEt)).setText("13911112222");
        int before = server.store.Orders.size();
        act(add, "办理预订");

        // The new order is the first one appended after the recorded size. It must carry the typed
        // booker, status "INI" and room "104".
        PmsOrderInfo booked = server.store.Orders.get(before);
        assertEquals("Ma Jun", booked.Contact.Name);
        assertEquals("INI", booked.OrderStatus);
        assertEquals("104", booked.OrderDetails.get(0).Room.RoomId);
    }

    @Test
    public void checkInThenCheckOutThroughTheOperateButtons() throws Exception {
        // Each operateAndAct reopens order 5004 from the store, so check-out acts on the
        // checked-in state.
        operateAndAct("5004", "办理入住", "办理入住");
        assertEquals("CKN", server.store.order("5004").OrderStatus);
        operateAndAct("5004", "离店结算", "确定离店");
        assertEquals("CKO", server.store.order("5004").OrderStatus);
    }

    @Test
    public void cancelThroughTheMoreMenu() throws Exception {
        // The test name places "取消订单" in the more menu, so this goes through operate's dialog
        // path.
        operateAndAct("5004", "取消订单", "确定取消订单");
        assertEquals("CXL", server.store.order("5004").OrderStatus);
    }

    @Test
    public void badPhoneIsRefusedBeforeSaving() throws Exception {
        OrderHandingActivity edit = open(operate(open(view("5004")), "修改订单"));
        ((EditText) edit.findViewById(R.id._phoneEt)).setText("12345");
        edit.findViewById(R.id.single_btn).performClick();
        // Running the main looper delivers the toast before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请填写正确的手机号,如果为座机号请填写在备注中.", toast());
        assertFalse(edit.isFinishing());
        assertEquals("13900000004", server.store.order("5004").Contact.Phone);
    }

    @Test
    public void operationLogListsTheOrdersChanges() throws Exception {
        operateAndAct("5004", "办理入住", "办理入住");
        // The log operate is opened after check-in, so the log holds that change.
        Intent log = operate(open(view("5004")), "查看日志");
        assertEquals(OrderOperationLogDetailActivity.class.getName(), log.getComponent().getClassName());
        final OrderOperationLogDetailActivity a = Robolectric.buildActivity(OrderOperationLogDetailActivity.class, log).setup().get();
        final ListView list = ((PullToRefreshListView) a.findViewById(R.id.log_listview)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter count includes the list's headers and footers; rows exist only when
                // it exceeds both.
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        // The first data row sits right after the headers.
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertNotNull(first);
        assertEquals("CheckIn: INI -> CKN", text(first, R.id.log_desc));
    }

    @Test
    public void refusedSaveKeepsTheEditorOpenWithTheTypedPhone() throws Exception {
        // Closures are entries of room id and date. Closing room "102" today makes the store
        // refuse the save with the 已被占用 message.
        server.store.closures.add("102 " + DateUtils.format(new Date(), "yyyy-MM-dd"));
        OrderHandingActivity edit = open(operate(open(view("5004")), "修改订单"));
        ((EditText) edit.findViewById(R.id._phoneEt)).setText("13977778888");
        edit.findViewById(R.id.single_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });

        assertTrue(ShadowToast.getTextOfLatestToast().contains("已被占用"));
        assertFalse(edit.isFinishing());
        // The typed phone must survive the refused save rather than be reset to the order's value.
        assertEquals("13977778888", text(edit.getWindow().getDecorView(), R.id._phoneEt));
    }

    @Test
    public void uncheckedRoomStaysOutOfTheCheckInAfterTheListRedraws() throws Exception {
        PmsOrderInfo o = server.store.order("5004");
        // A second room line, 7010 on room "104", gives the check-in page two rooms.
        OrderDetail d = server.gson.fromJson(server.gson.toJson(o.OrderDetails.get(0)), OrderDetail.class);
        d.OrderDetailId = 7010;
        d.Room.RoomId = "104";
        o.OrderDetails.add(d);
        OrderHandingActivity edit = open(operate(open(view("5004")), "办理入住"));
        shadowOf(Looper.getMainLooper()).idle();
        ListView rooms = (ListView) edit.findViewById(R.id.room_layout).findViewById(R.id.listView);
        rooms.getChildAt(0).findViewById(R.id.check_box).performClick();
        ((BaseAdapter) rooms.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        act(edit, "办理入住");

        o = server.store.order("5004");
        // Only the unchecked first room stays at "INI"; the second is checked in as "CKN".
        assertEquals("INI", o.OrderDetails.get(0).OrderDetailStatus);
        assertEquals("CKN", o.OrderDetails.get(1).OrderDetailStatus);
    }

    @Test
    public void changingTheDaysAfterNoRoomIsLeftKeepsTheRoomEditorOpen() throws Exception {
        // Every room of hotel "301" is closed for today, so the room editor finds nothing free and
        // shows an alert.
        for (Store.Room r : server.store.rooms("301")) {
            server.store.closures.add(r.RoomId + " " + DateUtils.format(new Date(), "yyyy-MM-dd"));
        }
        OrderHandingEditActivity editor = addRoom();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // Changing the counter after that alert must leave the editor open, with the counter at
        // "2".
        editor.findViewById(R.id.room_number_plus).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(editor.isFinishing());
        assertEquals("2", text(editor.getWindow().getDecorView(), R.id.room_number));
    }

    /**
     * A 300 deposit with its own payment id, added to order 5005 by two tests.
     */
    private static OrderPayment deposit300() {
        OrderPayment payment = new OrderPayment();
        payment.OrderPaymentId = "9002";
        payment.AmountType = "DEP";
        payment.PaymentMethodId = "1";
        payment.Amount = "300";
        payment.CreateTime = new Date();
        return payment;
    }

    @Test
    public void typedReceiptAmountSurvivesTappingTheTypeSelector() throws Exception {
        server.store.order("5005").OrderPayments.add(deposit300());
        OrderHandingActivity edit = open(operate(open(view("5005")), "修改订单"));
        ListView receipts = (ListView) edit.findViewById(R.id.receipts_listview);
        // Clicking the first receipt row starts the receipt editor, built from a copied intent.
        receipts.performItemClick(receipts.getAdapter().getView(0, null, receipts), 0, 0);
        OrderHandingEditActivity editor = Robolectric.buildActivity(OrderHandingEditActivity.class,
                copy(shadowOf(edit).getNextStartedActivity())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((GeneralOrderInputView) editor.findViewById(R.id.money_view)).setText("88");
        editor.findViewById(R.id.type_view).performClick();
        nextStarted(editor);

        // Parsed as a float so that "88" and a formatted "88.00" both pass; the typed amount must
        // not be reset by the type selector.
        assertEquals(88f, Float.parseFloat(((GeneralOrderInputView) editor.findViewById(R.id.money_view)).getText()), 0f);
    }

    @Test
    public void secondAddedRoomKeepsItsOwnStay() throws Exception {
        final OrderHandingEditActivity editor = addRoom();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until a room is assigned and the 待分房 text is gone, so the first row has
                // its stay set.
                return !"待分房".equals(text(editor.getWindow().getDecorView(), R.id.vRoomNameTypeTv));
            }
        });
        editor.findViewById(R.id.update_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rows = (ViewGroup) editor.findViewById(R.id.fragment_layout);
        // Row 1 is the second added room. Its plus is tapped once, giving it a two-night stay
        // while the first keeps one.
        rows.getChildAt(1).findViewById(R.id.room_number_plus).performClick();
        editor.findViewById(R.id.save).performClick();

        // The editor returns the added room lines in the "db_checkin" extra, in row order.
        List<OrderDetail> added = (List<OrderDetail>) shadowOf(editor).getResultIntent().getSerializableExtra("db_checkin");
        assertEquals(1, DateUtils.daysBetween(added.get(0).StayInDate, added.get(0).StayOutDate));
        assertEquals(2, DateUtils.daysBetween(added.get(1).StayInDate, added.get(1).StayOutDate));
    }
}
