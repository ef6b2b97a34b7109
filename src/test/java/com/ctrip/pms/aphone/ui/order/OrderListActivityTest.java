/*
 * Exercises the order list screen against the test server from AppTest: each test logs in, builds
 * the activity and reads rows from the adapter wrapped inside the list's header adapter. The first
 * two tests add twenty copies of an order to the seven seeded ones. They check that both pages
 * appear with the copy 6019 first, and that a pause and resume during a pending page load leaves
 * just the first page with the footer spinner hidden. The last test checks that the status filter
 * popup narrows the seeded list to one order.
 */
package com.ctrip.pms.aphone.ui.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.common.pulltorefresh.library.PullToRefreshListView;
import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.api.model.OrderInfo;
import com.ctrip.pms.common.api.model.PmsOrderInfo;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest extends AppTest {

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once header or footer views exist, so
     * unwrapping gives counts and positions that exclude the pull-to-refresh header and the
     * footer.
     */
    private static OrderListAdapter rows(ListView list) {
        return (OrderListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Gives waitFor a condition that holds only when the unwrapped adapter has exactly count rows;
     * a partial count keeps it waiting, so pass the final expected total.
     */
    private static void waitForRows(final ListView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).getCount() == count;
            }
        });
    }

    /** 20 more orders of hotel 301 besides the 7 seeded ones: two pages of 20. */
    private void addTwentyOrders() {
        for (int i = 0; i < 20; i++) {
            // A JSON round trip through the server's Gson makes each new order a separate object
            // copied from order 5003, with only the id changed, giving ids 6000 to 6019.
            PmsOrderInfo o = server.gson.fromJson(server.gson.toJson(server.store.order("5003")), PmsOrderInfo.class);
            o.PmsOrderId = String.valueOf(6000 + i);
            server.store.Orders.add(o);
        }
    }

    @Test
    @Config(qualifiers = "w320dp-h9000dp")
    public void listShowsServerOrdersAndLoadsNextPage() throws Exception {
        addTwentyOrders();
        login();
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.order_listview)).getRefreshableView();
        // the screen is tall enough to show the end of the first page, which loads the next one
        waitForRows(list, 27);
        // 27 rows is 7 seeded plus 20 added; row 0 is the last added copy 6019, and row 26 is the
        // last of the 27.
        assertEquals("6019", ((OrderInfo) rows(list).getItem(0)).OrderId);
        assertEquals("Zhang Wei", ((OrderInfo) rows(list).getItem(26)).CustomerName);
    }

    @Test
    public void returningWhileTheNextPageLoadsShowsTheFirstPageAgain() throws Exception {
        addTwentyOrders();
        login();
        ActivityController<OrderListActivity> screen = Robolectric.buildActivity(OrderListActivity.class).setup();
        final OrderListActivity activity = screen.get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.order_listview)).getRefreshableView();
        // The first page holds 20 of the 27 orders, so a second page exists.
        waitForRows(list, 20);
        final View progress = activity.findViewById(R.id.order_list_footer_progress);
        // the server holds its answers until the screen is back
        synchronized (server.store) {
            // Selecting position 20 scrolls to the end of the first page, which starts the next
            // page load and shows the footer progress view.
            list.setSelection(20);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return progress.getVisibility() == View.VISIBLE;
                }
            });
            // The pause and resume happen while this thread still holds server.store's lock, so
            // the lifecycle change is complete before the page request is answered.
            screen.pause().resume();
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requiring a non-empty list as well as a hidden footer keeps the wait from
                // passing while the list is empty.
                return rows(list).getCount() > 0 && progress.getVisibility() == View.GONE;
            }
        });
        assertEquals("6019", ((OrderInfo) rows(list).getItem(0)).OrderId);
        // Exactly 20 rows with 6019 first means only the first page is shown, with nothing
        // appended from the interrupted load.
        assertEquals(20, rows(list).getCount());
    }

    @Test
    public void filterNarrowsByStatus() throws Exception {
        login();
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.order_listview)).getRefreshableView();
        waitForRows(list, 7);
        // Robolectric's shadow application records the filter popup as the latest popup window.
        activity.findViewById(R.id.order_filter).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        // the sixth state is "Checked out" (CKO)
        ((AdvanceRadioGroup) content.findViewById(R.id.order_state_rg)).getRadioButton(5).performClick();
        // The chosen state applies only on OK; the seven seeded orders then narrow to the single
        // one in that state.
        content.findViewById(R.id.ok_button).performClick();
        waitForRows(list, 1);
        assertEquals("Sun Li", ((OrderInfo) rows(list).getItem(0)).CustomerName);
    }
}
