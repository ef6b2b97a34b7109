/*
 * Follows a guest entered on the identity tip screen from scan source 0 through the list of
 * matching orders to the order screen and a check-in. Each step builds the next activity from the
 * intent the previous one started, so extras pass exactly as the app sends them. The test ends by
 * checking in server.store that the order's status is CKN and its last guest carries the entered
 * name and ID number.
 */
package com.ctrip.pms.aphone.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.common.pulltorefresh.library.PullToRefreshListView;
import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.manager.CPMSScanManager;
import com.ctrip.pms.aphone.ui.order.OrderHanding.OrderHandingActivity;
import com.ctrip.pms.common.api.model.OrderDetail;
import com.ctrip.pms.common.api.model.OrderInfo;
import com.ctrip.pms.common.api.model.PmsOrderInfo;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanIdentityCheckinActivityTest extends AppTest {

    @Test
    public void guestFromHomeGoesToCheckinOfTodaysOrder() throws Exception {
        login();
        // CPMSScanManager is a singleton whose state outlives activities, so it is cleared before
        // the source is set to 0.
        CPMSScanManager.getInstance().clear();
        CPMSScanManager.getInstance().setScanFrom(0);
        ScanIdentityTipActivity tip = Robolectric.buildActivity(ScanIdentityTipActivity.class).setup().get();
        ((EditText) tip.findViewById(R.id.vNameEt)).setText("Li Lei");
        ((EditText) tip.findViewById(R.id.vIdNoEt)).setText("110101199001011234");
        tip.findViewById(R.id.vSubmitBtn).performClick();
        Intent next = shadowOf(tip).getNextStartedActivity();
        assertEquals(ScanIdentityCheckinActivity.class.getName(), next.getComponent().getClassName());

        // Built from the tip's started intent, so the list receives its extras.
        ScanIdentityCheckinActivity list = Robolectric.buildActivity(ScanIdentityCheckinActivity.class, next).setup().get();
        final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the adapter holds more than its header and footer views, that is, at
                // least one order row.
                return lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount();
            }
        });
        // ListView positions count header views, so the first order row is at the header count.
        int row = lv.getHeaderViewsCount();
        OrderInfo order = (OrderInfo) lv.getItemAtPosition(row);
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals("from_scan", edit.getStringExtra("from"));
        assertEquals(OrderHandingActivity.class.getName(), edit.getComponent().getClassName());
        // The order screen is opened with from set to from_scan and the tapped order's id.
        assertEquals(order.OrderId, edit.getStringExtra("OrderId"));

        // the order screen adds the scanned guest to the order and saves it with the check-in
        final OrderHandingActivity handing = Robolectric.buildActivity(OrderHandingActivity.class, edit).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the order body to show before reading the action button.
                return handing.findViewById(R.id._scrollView).getVisibility() == View.VISIBLE;
            }
        });
        Button act = (Button) handing.findViewById(R.id.single_btn);
        // The single action button must be the check-in action for this order.
        assertEquals("办理入住", act.getText().toString());
        act.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The screen finishes after the save; only then is server.store read.
                return handing.isFinishing();
            }
        });
        PmsOrderInfo saved = server.store.order(order.OrderId);
        assertEquals("CKN", saved.OrderStatus);
        // The entered guest is appended, so it is the last client entry.
        OrderDetail.OrderClientInfoClass guest = saved.OrderClientInfo.get(saved.OrderClientInfo.size() - 1);
        assertEquals("Li Lei", guest.ClientName);
        assertEquals("110101199001011234", guest.ClientIDNO);
    }
}
