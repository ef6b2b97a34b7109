/*
 * Robolectric tests for the commodity order payment flow, built on ShopTest, which supplies
 * newOrder, the test server with its store, waitFor and latestToast. Each test builds the
 * activities it needs with Robolectric.buildActivity, drives them by clicks or a back-press, then
 * checks which activity was started next and what order status server.store holds afterwards. Two
 * tests open CommodityOrderPayActivity through openPay, one feeds a response into
 * WXPayEntryActivity, and one opens CommodityOrderPayResultActivity directly. PayManager is a
 * shared singleton whose current order or origin is set before the activity under test is built.
 */
package com.ctrip.pms.aphone.ui.trade.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.manager.PayManager;
import com.ctrip.pms.aphone.ui.trade.ShopTest;
import com.ctrip.pms.aphone.ui.trade.commodity.CommodityDetailActivity;
import com.ctrip.pms.aphone.ui.trade.pay.alipay.AlipayActivity;
import com.ctrip.pms.aphone.wxapi.WXPayEntryActivity;
import com.ctrip.pms.common.api.model.CommodityOrder;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommodityOrderPayActivityTest extends ShopTest {

    @Test
    public void alipayComesBackUnpaidAndOrderStaysNew() throws Exception {
        CommodityOrder order = newOrder();
        CommodityOrderPayActivity pay = openPay(order);
        pay.findViewById(R.id.vPayBtn).performClick();
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(AlipayActivity.class.getName(), next.getComponent().getClassName());

        final AlipayActivity alipay = Robolectric.buildActivity(AlipayActivity.class, next).setup().get();
        // The alipay screen finishes on its own, so the test waits for isFinishing before it looks
        // at what was started next.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return alipay.isFinishing();
            }
        });
        // A null here means the alipay screen closed without opening a result screen, and the
        // status check below confirms the server recorded no payment.
        assertNull(shadowOf(alipay).getNextStartedActivity());
        assertEquals("NEW", server.store.productOrder(order.ProductOrderId).ProductOrderStatus);
    }

    @Test
    public void wechatPaySaysWechatIsNotInstalled() throws Exception {
        CommodityOrderPayActivity pay = openPay(newOrder());
        ((ListView) pay.findViewById(R.id.vListView)).performItemClick(null, 1, 0);
        pay.findViewById(R.id.vPayBtn).performClick();
        assertEquals("未安装微信,请选择其他支付方式", latestToast());
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void wechatSuccessCallbackWithoutServerPaymentShowsFailure() throws Exception {
        CommodityOrder order = newOrder();
        // WXPayEntryActivity is built below without an intent, so the order it works on is set on
        // PayManager first.
        PayManager.getInstance().setCurCommodityOrder(order);
        BaseResp resp = new BaseResp() {
            public int getType() {
                return 5;
            }
        };
        resp.errCode = 0;
        // The response is delivered before the entry activity is built, so it is already waiting
        // when the activity starts.
        WXAPIFactory.deliverRespForTest(resp);
        final Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return entry.isFinishing();
            }
        });
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(CommodityOrderPayResultActivity.class.getName(), next.getComponent().getClassName());
        // The default passed is true, so the assertion fails both when the result is true and when
        // the extra is missing.
        assertFalse(next.getBooleanExtra(CommodityOrderPayResultActivity.INTENT_RESULT, true));
        assertEquals("NEW", server.store.productOrder(order.ProductOrderId).ProductOrderStatus);
    }

    @Test
    public void backOnThePayResultLeavesItForTheCommodity() throws Exception {
        // The origin is set to FROM_COMMODITY before the result screen is built, and the final
        // assertion expects back to lead to CommodityDetailActivity because of it.
        PayManager.getInstance().setCurFrom(PayManager.FROM_COMMODITY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityOrderPayResultActivity.class)
                .putExtra(CommodityOrderPayResultActivity.INTENT_RESULT, false)
                .putExtra(CommodityOrderPayResultActivity.INTENT_COMMODITY_ORDER, newOrder());
        CommodityOrderPayResultActivity result = Robolectric.buildActivity(CommodityOrderPayResultActivity.class, intent).setup().get();
        result.onBackPressed();
        assertTrue(result.isFinishing());
        assertEquals(CommodityDetailActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds the pay screen with the order as its intent extra; setup() runs it through creation
     * to resume, so its views can be found and clicked at once.
     */
    private static CommodityOrderPayActivity openPay(CommodityOrder order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityOrderPayActivity.class)
                .putExtra(CommodityOrderPayActivity.INTENT_COMMODITY_ORDER, order);
        return Robolectric.buildActivity(CommodityOrderPayActivity.class, intent).setup().get();
    }
}
