/*
 * Drives the channel order screens end to end against the test server from AppTest and reads the
 * outcome back from server.store. Each test logs in, starts a screen from an intent carrying the
 * extras that screen reads, and waits with waitFor for data loaded in the background. It then taps
 * buttons and checks the started intent, the finish state or the stored order. Accepting passes
 * from a detail screen to a handling screen through the started intent, refusing picks a reason in
 * an AdvanceRadioGroup and sends the typed text, and a failed load must leave the reject button
 * starting nothing.
 */
package com.ctrip.pms.aphone.ui.order.ApiOrderHanding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.order.AdvanceRadioGroup;
import com.ctrip.pms.aphone.ui.order.ApiOrderHanding.Ctrip.OrderCtripDetailActivity;
import com.ctrip.pms.aphone.ui.order.ApiOrderHanding.Ctrip.OrderCtripHandlingActivity;
import com.ctrip.pms.aphone.ui.order.ApiOrderHanding.Qunar.QunarOrderDetailActivity;
import com.ctrip.pms.aphone.ui.order.ApiOrderHanding.Qunar.QunarOrderRefuseActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelOrderTest extends AppTest {

    @Test
    public void acceptingNewCtripOrderConfirmsItOnServer() throws Exception {
        login();
        // The detail screen takes the order id, number and status from these extras; 5001 is the
        // server-side order whose status is checked at the end.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCtripDetailActivity.class);
        intent.putExtra("Intent_Order_Id", "5001");
        intent.putExtra("Intent_Extra_Order_Num", "1800012345");
        intent.putExtra("Intent_Extra_Order_Status", "NEW");
        intent.putExtra("ReadStatus", 1);
        final OrderCtripDetailActivity detail = Robolectric.buildActivity(OrderCtripDetailActivity.class, intent).setup().get();
        // Waiting for the consumer name to show ties the accept tap to a loaded order.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Zhang Wei".equals(((TextView) detail.findViewById(R.id.order_consumer_name)).getText().toString());
            }
        });
        detail.findViewById(R.id.order_ctrip_accept).performClick();
        // The accept tap starts a handling screen; its intent, carrying process 1, is used as is
        // to build that screen next.
        Intent handling = shadowOf(detail).getNextStartedActivity();
        assertEquals(1, handling.getIntExtra("process", -1));

        final OrderCtripHandlingActivity accept = Robolectric.buildActivity(OrderCtripHandlingActivity.class, handling).setup().get();
        accept.findViewById(R.id.order_process_confirm).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Finishing marks the end of the confirm step; the result code and the stored
                // status are checked only after it.
                return accept.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());
        assertEquals("RCV", server.store.order("5001").OrderStatus);
    }

    @Test
    public void refusingQunarOrderWithReasonRefusesIt() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QunarOrderRefuseActivity.class);
        intent.putExtra("PMSORDER_ID", "5002");
        intent.putExtra("PROCESS_PERSON", "front");
        intent.putExtra("QNR_ORDER_ID", "qn20001");
        final QunarOrderRefuseActivity refuse = Robolectric.buildActivity(QunarOrderRefuseActivity.class, intent).setup().get();
        final AdvanceRadioGroup reasons = (AdvanceRadioGroup) refuse.findViewById(R.id._reasonRadioGroup);
        // four reasons, two to a row: the last is 其他, which opens its text field
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two child rows mean the reasons have arrived and been placed in the group.
                return reasons.getChildCount() == 2;
            }
        });
        // A down event reaches the group before the button's click is performed directly, as it
        // would during a real tap.
        reasons.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Index 3 counts across both rows, so it is the last reason.
        RadioButton other = reasons.getRadioButton(3);
        other.performClick();
        EditText text = (EditText) refuse.findViewById(R.id.vOtherReasonEt);
        assertEquals(View.VISIBLE, text.getVisibility());
        text.setText("Hotel closed for repairs");
        refuse.findViewById(R.id._confirmButton).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refuse.isFinishing();
            }
        });
        // Both the new status and the typed text must reach the server; the reason is read from
        // the stored confirmation for 5002.
        assertEquals("RJC", server.store.order("5002").OrderStatus);
        assertEquals("Hotel closed for repairs", server.store.confirmations.get("5002").RefuseReason);
    }

    @Test
    public void rejectingQunarOrderThatFailedToLoadStaysOnTheDetail() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QunarOrderDetailActivity.class);
        // 9999 is an id the server store does not hold, so loading the order fails.
        intent.putExtra(QunarOrderDetailActivity.INTENT_PMSORDER_ID, "9999");
        QunarOrderDetailActivity detail = Robolectric.buildActivity(QunarOrderDetailActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toast is the screen's response to the failed load; waiting for it makes sure
                // the failure is handled before the reject tap.
                return "订单不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        detail.findViewById(R.id.vRejectBtn).performClick();
        // No screen may start when there is no loaded order to reject.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
