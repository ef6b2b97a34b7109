/*
 * Tests the commodity shop screens: listing products and opening one, placing an order that then
 * waits for payment in the order list, and refusing a submit without the agreement ticked or a
 * phone number. open builds the detail screen for the first seeded product, passed in as a
 * serializable extra. Orders are checked in server.store.productOrders.
 */
package com.ctrip.pms.aphone.ui.trade.commodity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.trade.ShopTest;
import com.ctrip.pms.aphone.ui.trade.order.CommodityOrderListActivity;
import com.ctrip.pms.aphone.ui.trade.pay.CommodityOrderPayActivity;
import com.ctrip.pms.common.api.model.Commodity;
import com.ctrip.pms.common.api.model.CommodityOrder;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommodityShopTest extends ShopTest {

    @Test
    public void listsProductsAndOpensOne() throws Exception {
        CommodityListActivity list = Robolectric.setupActivity(CommodityListActivity.class);
        final ListView lv = (ListView) list.findViewById(R.id.vListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The seeded list holds two products.
                return lv.getAdapter().getCount() == 2;
            }
        });
        // Clicking position 1 must open the detail screen for the "Lock gateway" product priced at
        // ￥299.
        lv.performItemClick(null, 1, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(CommodityDetailActivity.class.getName(), next.getComponent().getClassName());

        CommodityDetailActivity detail = Robolectric.buildActivity(CommodityDetailActivity.class, next).setup().get();
        assertEquals("Lock gateway", ((TextView) detail.findViewById(R.id.vCommodityNameTv)).getText().toString());
        assertEquals("￥299", ((TextView) detail.findViewById(R.id.vCommodityPriceTv)).getText().toString());
    }

    @Test
    public void placedOrderAwaitsPaymentInOrderList() throws Exception {
        final CommodityDetailActivity detail = open();
        ((EditText) detail.findViewById(R.id.vLinkPhoneEt)).setText("13900000001");
        ((CheckBox) detail.findViewById(R.id.vAgreementCk)).setChecked(true);
        detail.findViewById(R.id.vSubmitBtn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek waits without taking the intent, so getNextStartedActivity below still
                // returns it.
                return shadowOf(detail).peekNextStartedActivity() != null;
            }
        });
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommodityOrderPayActivity.class.getName(), pay.getComponent().getClassName());
        // The payment screen receives the same commodity, checked here by its thumbnail image id.
        assertEquals("img71a", ((Commodity) pay.getSerializableExtra(CommodityDetailActivity.INTENT_COMMODITY)).getThumbImageId());
        // The placed order is the first one stored, with status "NEW" and the typed phone.
        CommodityOrder saved = server.store.productOrders.get(0);
        assertEquals("NEW", saved.ProductOrderStatus);
        assertEquals("13900000001", saved.LinkmanPhone);

        CommodityOrderListActivity list = Robolectric.setupActivity(CommodityOrderListActivity.class);
        final ListView lv = (ListView) list.findViewById(R.id.vListView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter().getCount() == 1;
            }
        });
        View row = lv.getAdapter().getView(0, null, lv);
        // An unpaid order's row shows the action layout and hides the status text.
        assertEquals(View.VISIBLE, row.findViewById(R.id.vOrderOperateLayout).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.vOrderStatusTv).getVisibility());
    }

    @Test
    public void refusesSubmitWithoutAgreementOrPhone() throws Exception {
        CommodityDetailActivity detail = open();
        View submit = detail.findViewById(R.id.vSubmitBtn);
        ((EditText) detail.findViewById(R.id.vLinkPhoneEt)).setText("13900000001");
        // Submit stays disabled while the agreement is unticked, even with a phone number entered.
        assertFalse(submit.isEnabled());

        ((CheckBox) detail.findViewById(R.id.vAgreementCk)).setChecked(true);
        // Ticking the agreement enables submit.
        assertTrue(submit.isEnabled());
        ((EditText) detail.findViewById(R.id.vLinkPhoneEt)).setText("");
        // With the phone cleared, the click is refused with a toast asking for a phone number. No
        // screen is started and no order is stored.
        submit.performClick();
        assertEquals("请填写手机号!", latestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertTrue(server.store.productOrders.isEmpty());
    }

    /**
     * Starts the detail screen with the first "Door" product as its INTENT_COMMODITY extra, the
     * way the list passes it.
     */
    private static CommodityDetailActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityDetailActivity.class)
                .putExtra(CommodityDetailActivity.INTENT_COMMODITY, product());
        return Robolectric.buildActivity(CommodityDetailActivity.class, intent).setup().get();
    }
}
