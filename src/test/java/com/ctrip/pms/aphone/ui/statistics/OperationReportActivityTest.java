/*
 * Checks the operation report screen: with the default range it shows the server's figures in a
 * grid, and picking another range through the date range screen reloads them. The range screen's
 * result is fed back by hand with receiveResult, standing in for the normal activity result
 * delivery.
 */
package com.ctrip.pms.aphone.ui.statistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OperationReportActivityTest extends AppTest {

    /**
     * Builds the grid cell at position and returns its count text.
     */
    private static String cell(GridView grid, int position) {
        View item = grid.getAdapter().getView(position, null, grid);
        return ((TextView) item.findViewById(R.id.report_item_count)).getText().toString();
    }

    @Test
    public void reportShowsTheRangeFiguresAndReloadsForANewRange() throws Exception {
        login();
        OperationReportActivity activity = Robolectric.buildActivity(OperationReportActivity.class).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.report_grid);
        TextView rangeText = (TextView) activity.findViewById(R.id.time_text);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The grid becomes visible only after the report has loaded.
                return grid.getVisibility() == View.VISIBLE;
            }
        });
        // last 30 days: nights of orders 5003-5006 up to today
        assertEquals("最近30天", rangeText.getText().toString());
        assertEquals("￥1960.00", cell(grid, 0));
        // Cells 0 and 3 are the two figures checked for each range.
        assertEquals("6.00", cell(grid, 3));

        activity.findViewById(R.id.time).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        DateRangeSelectActivity select = Robolectric.buildActivity(DateRangeSelectActivity.class, request.intent).setup().get();
        ListView ranges = (ListView) select.findViewById(R.id.date_range_list);
        // Range list item 1 is the "yesterday" range, shown as 昨天 afterwards.
        ranges.performItemClick(null, 1, 1);
        Intent result = shadowOf(select).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        // The label updates at once, but the figures reload from the server, so cell 0 is waited
        // for before cell 3 is checked.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("昨天", rangeText.getText().toString());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "￥300.00".equals(cell(grid, 0));
            }
        });
        assertEquals("1.00", cell(grid, 3));
    }
}
