/*
 * Covers the identity tip screen on its own and inside the order's guest editor. A submit without
 * an ID number shows a toast, keeps the screen open and stores no client info. Two tests open
 * order 5004 for editing, open the guest editor from the add popup and feed the tip screen's
 * result back into it with receiveResult. One saves the guests through the order screen and checks
 * server.store; the other checks that a hand-typed guest survives deleting the first form and
 * entering a new one.
 */
package com.ctrip.pms.aphone.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.manager.CPMSScanManager;
import com.ctrip.pms.aphone.ui.order.GeneralOrderInputView;
import com.ctrip.pms.aphone.ui.order.OrderHanding.OrderHandingActivity;
import com.ctrip.pms.aphone.ui.order.OrderHanding.edit.OrderHandingEditActivity;
import com.ctrip.pms.aphone.ui.order.OrderHanding.operate.order.ModifyOrderOperate;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.PmsOrderInfo;
import com.ctrip.pms.common.preference.AppPreference;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanIdentityTipActivityTest extends AppTest {

    @Test
    public void emptyIdNumberIsRefused() {
        // Clears the singleton scan manager, so the empty-list check reflects only this submit.
        CPMSScanManager.getInstance().clear();
        AppPreference.setCookie(RuntimeEnvironment.getApplication(), "c");
        ScanIdentityTipActivity a = Robolectric.buildActivity(ScanIdentityTipActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.vNameEt)).setText("Zhang San");
        a.findViewById(R.id.vSubmitBtn).performClick();
        // Refusal shows this toast, leaves the screen open and adds nothing to the scan manager's
        // client list.
        assertEquals("请填写身份证号", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertTrue(CPMSScanManager.getInstance().getClientInfos().isEmpty());
    }

    /** Opens order 5004 for editing and taps 添加 > 入住人; the guest editor is the order's next started screen. */
    private OrderHandingActivity addGuestToOrder() throws Exception {
        login();
        CPMSScanManager.getInstance().clear();
        // The OrderId extra names order 5004; page_mode 1 and the ModifyOrderOperate select
        // editing.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderHandingActivity.class).putExtra("OrderId", "5004")
                .putExtra("page_mode", 1).putExtra("edit_order_operate", new ModifyOrderOperate(new PmsOrderInfo()));
        final OrderHandingActivity order = Robolectric.buildActivity(OrderHandingActivity.class, open).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // isShown needs the view and every ancestor visible, a stricter wait than the
                // view's own visibility.
                return order.findViewById(R.id._scrollView).isShown();
            }
        });
        order.findViewById(R.id.add_btn).performClick();
        // The add button opens a popup whose client_layout entry starts the guest editor.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.client_layout).performClick();
        return order;
    }

    /** Taps the editor's identity entry and enters Han Mei there. */
    private static void enterHanMei(OrderHandingEditActivity editor) {
        editor.findViewById(R.id._identityAddTv).performClick();
        // The identity entry starts the tip screen; building it from that intent keeps the request
        // extras the same.
        Intent scan = shadowOf(editor).getNextStartedActivity();
        ScanIdentityTipActivity tip = Robolectric.buildActivity(ScanIdentityTipActivity.class, scan).setup().get();
        ((EditText) tip.findViewById(R.id.vNameEt)).setText("Han Mei");
        ((EditText) tip.findViewById(R.id.vIdNoEt)).setText("110101199202024321");
        tip.findViewById(R.id.vSubmitBtn).performClick();
        // A name and an ID number let the tip screen finish with a result.
        assertTrue(tip.isFinishing());
        // Hands the tip's result code and intent to the editor as the framework would, then idles
        // the main looper so work posted by the editor runs.
        shadowOf(editor).receiveResult(scan, shadowOf(tip).getResultCode(), shadowOf(tip).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void guestEnteredFromTheOrderEditorIsAddedToTheOrder() throws Exception {
        final OrderHandingActivity order = addGuestToOrder();
        // The popup entry started the guest editor, which is built from that intent.
        Intent add = shadowOf(order).getNextStartedActivity();
        OrderHandingEditActivity editor = Robolectric.buildActivity(OrderHandingEditActivity.class, add).setup().get();
        enterHanMei(editor);

        // the editor shows the blank guest it opened with and the entered one; the blank one is deleted
        ViewGroup rows = (ViewGroup) editor.findViewById(R.id.fragment_layout);
        assertEquals(2, rows.getChildCount());
        assertEquals("Han Mei", ((GeneralOrderInputView) rows.getChildAt(1).findViewById(R.id.name_view)).getText());
        // Deleting asks for confirmation; the right button of the custom dialog confirms.
        rows.getChildAt(0).findViewById(R.id.delete_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_dialog_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving finishes the editor; its result goes back to the order screen, whose action
        // button then saves the order.
        editor.findViewById(R.id.save).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(order).receiveResult(add, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        order.findViewById(R.id.single_btn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return order.isFinishing();
            }
        });

        // The entered guest is the last client entry of order 5004.
        List<OrderDetail.OrderClientInfoClass> guests = server.store.order("5004").OrderClientInfo;
        assertEquals("Han Mei", guests.get(guests.size() - 1).ClientName);
        assertEquals("110101199202024321", guests.get(guests.size() - 1).ClientIDNO);
    }

    @Test
    public void guestEnteredAfterDeletingTheFirstFormKeepsTheHandAddedOne() throws Exception {
        OrderHandingActivity order = addGuestToOrder();
        OrderHandingEditActivity editor = Robolectric.buildActivity(OrderHandingEditActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
        ViewGroup rows = (ViewGroup) editor.findViewById(R.id.fragment_layout);
        // After update_tv and an idle, a second form exists at index 1 for a hand-typed name.
        editor.findViewById(R.id.update_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((GeneralOrderInputView) rows.getChildAt(1).findViewById(R.id.name_view)).setText("Li Lei");
        // Deleting form 0 moves the hand-typed form to index 0.
        rows.getChildAt(0).findViewById(R.id.delete_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_dialog_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        enterHanMei(editor);

        // Two forms remain: the hand-typed one kept at index 0 and the entered one added at index
        // 1.
        assertEquals(2, rows.getChildCount());
        assertEquals("Li Lei", ((GeneralOrderInputView) rows.getChildAt(0).findViewById(R.id.name_view)).getText());
        assertEquals("Han Mei", ((GeneralOrderInputView) rows.getChildAt(1).findViewById(R.id.name_view)).getText());
    }
}
