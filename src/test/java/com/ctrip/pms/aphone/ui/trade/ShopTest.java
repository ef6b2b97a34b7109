/*
 * Base for the shop tests: it logs in before each test and offers helpers that read the seeded
 * products, place an order through the app's API and read the custom toast text.
 */
package com.ctrip.pms.aphone.ui.trade;

import android.view.View;
import android.widget.TextView;

import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.common.api.TradeApi;
import com.ctrip.pms.common.api.model.Commodity;
import com.ctrip.pms.common.api.model.CommodityOrder;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logged-in app against the replacement server, with the shop's seeded products. */
public abstract class ShopTest extends AppTest {

    @Before
    public void logIn() {
        login();
    }

    protected static Commodity product() {
        // Returns the first product of the "Door" list on the server.
        return TradeApi.getProductList(RuntimeEnvironment.getApplication(), "Door").ProductList.get(0);
    }

    /** An order placed through the app's own API, awaiting payment. */
    protected static CommodityOrder newOrder() {
        // Builds a one-item order of that product and submits it with status "NEW". The order the
        // server returns is what the caller gets.
        Commodity p = product();
        CommodityOrder order = new CommodityOrder();
        order.ProductId = p.ProductInfo.ProductId;
        order.Quantity = 1;
        order.LinkmanPhone = "13800000000";
        order.AppName = "aPhone";
        return TradeApi.submitOrder(RuntimeEnvironment.getApplication(), "NEW", order).ProductOrderInfo;
    }

    protected static String latestToast() {
        // Returns null when no toast has been shown yet. Otherwise it reads msg_center, using the
        // common module's R because the toast layout lives there.
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View v = ShadowToast.getLatestToast().getView();
        return ((TextView) v.findViewById(com.ctrip.pms.common.R.id.msg_center)).getText().toString();
    }
}
