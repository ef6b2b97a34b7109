/*
 * Adds 25 bonus scores for hotel 301, opens the rank screen and checks the first page of 20 score
 * rows, the side-by-side row layout, and the grade name and on-time check-in percentage taken from
 * the server's hotel and profile. It then scrolls to the bottom and drags the pull-to-refresh list
 * upward with synthetic touch events until the next page loads.
 */
package com.ctrip.pms.aphone.ui.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.pulltorefresh.library.PullToRefreshListView;
import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.server.Store;

import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankActivityTest extends AppTest {

    /**
     * Data rows only: the adapter count minus the header and footer views the ListView adds.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void listsTheGradeRatesAndPagesTheBonusScores() throws Exception {
        // Ids 900 to 924; the final count of 28 means the screen also lists 3 scores already in
        // the store.
        for (int i = 0; i < 25; i++) {
            Store.BonusScore score = new Store.BonusScore();
            score.BonusScoreID = String.valueOf(900 + i);
            score.HotelId = "301";
            score.Score = 1;
            score.TypeDisplay = "Check-in on time";
            score.Time = new Date();
            server.store.BonusScores.add(score);
        }
        login();
        final RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) rank.findViewById(R.id.rank_score_list);
        final ListView scores = list.getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting on at least 20 rather than exactly 20 lets a bigger first page end the
                // wait and fail the exact check below instead of timing out.
                return rows(scores) >= 20 && ((TextView) rank.findViewById(R.id.rank_grade_tv)).length() > 0;
            }
        });
        assertEquals(20, rows(scores));
        // getChildAt takes an index among laid-out children, so the first data row is at the
        // header count minus the first visible position.
        View row = scores.getChildAt(scores.getHeaderViewsCount() - scores.getFirstVisiblePosition());
        // The time view starts to the right of where the score view ends, so the row lays the two
        // out side by side.
        assertTrue(row.findViewById(R.id.score_time_tv).getLeft() > row.findViewById(R.id.score_value_tv).getRight());
        assertEquals(server.store.hotel("301").GradeName, ((TextView) rank.findViewById(R.id.rank_grade_tv)).getText().toString());
        // CheckInTimely is a fraction: 0.95 gives Math.round(95.0) = 95 and the text 95%.
        assertEquals(Math.round(server.store.profile("301").CheckInTimely * 100) + "%",
                ((TextView) rank.findViewById(R.id.rank_checkin_tv)).getText().toString());

        // Selecting position 20 scrolls toward the list end; the wait then confirms it cannot
        // scroll further down, so the drag below starts at the bottom.
        scores.setSelection(20);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !scores.canScrollVertically(1);
            }
        });
        long t = SystemClock.uptimeMillis();
        // The drag starts at y=500 and moves up 80px in each of five steps to y=100 over 60 ms; it
        // is sent to the PullToRefreshListView wrapper, so the wrapper receives the whole gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 500 - i * 80, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 100, 0));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(scores) > 20;
            }
        });
        // 28 rows is the first page of 20 plus the remaining 8.
        assertEquals(28, rows(scores));
    }
}
