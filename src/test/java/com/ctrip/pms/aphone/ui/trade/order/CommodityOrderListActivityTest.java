/*
 * Drives the order list screen against the test server from ShopTest. It creates one order and
 * waits until the adapter shows exactly one row. It then clicks that row's cancel button and the
 * right-hand button of the dialog that opens. Finally it checks the server's stored status, the
 * row's status text and that the row's operation area is GONE.
 */
package com.ctrip.pms.aphone.ui.trade.order;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.trade.ShopTest;
import com.ctrip.pms.common.api.model.CommodityOrder;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommodityOrderListActivityTest extends ShopTest {

    @Test
    public void cancelsOrderAfterConfirm() throws Exception {
        final CommodityOrder order = newOrder();
        CommodityOrderListActivity list = Robolectric.setupActivity(CommodityOrderListActivity.class);
        final ListView lv = (ListView) list.findViewById(R.id.vListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() == 1;
            }
        });
        // getView with a null convertView inflates a fresh row, so every read of row 0 reflects
        // the adapter's data at that moment rather than an older view.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.vCancelOrderBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_alert_dialog_right).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions are checked in the same waitFor call: the store must record CAN
                // for this order id, and the rebuilt first row must show the cancelled label.
                return "CAN".equals(server.store.productOrder(order.ProductOrderId).ProductOrderStatus)
                        && "订单已取消".equals(statusText(lv));
            }
        });
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals(View.GONE, row.findViewById(R.id.vOrderOperateLayout).getVisibility());
    }

    /**
     * Builds a new row 0 on each call, so each waitFor check reads the current status text instead
     * of a cached view.
     */
    private static String statusText(ListView lv) {
        View row = lv.getAdapter().getView(0, null, lv);
        return ((TextView) row.findViewById(R.id.vOrderStatusTv)).getText().toString();
    }
}
