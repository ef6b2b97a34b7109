/*
 * Types a lowercase guest name into the order search screen, waits until the list shows results,
 * and checks that the only match is order 5001 and that tapping it starts a screen with that id in
 * Intent_Order_Id.
 */
package com.ctrip.pms.aphone.ui.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.android.common.pulltorefresh.library.PullToRefreshListView;
import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.api.model.OrderInfo;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderSearchActivityTest extends AppTest {

    @Test
    public void guestNameFindsTheOrderAndOpensIt() throws Exception {
        login();
        OrderSearchActivity activity = Robolectric.buildActivity(OrderSearchActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.order_listview)).getRefreshableView();
        ((EditText) activity.findViewById(R.id.order_search_edit)).setText("zhang wei");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts rows of the wrapped adapter, so the pull-to-refresh header view is not
                // counted as a result.
                return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0;
            }
        });
        assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        // ListView positions include header views, so the first result sits at
        // getHeaderViewsCount().
        OrderInfo order = (OrderInfo) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("5001", order.OrderId);

        // a NEW order opens the channel order screen with its id
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // getNextStartedActivity returns the intent the item click passed to startActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("5001", next.getStringExtra("Intent_Order_Id"));
    }
}
