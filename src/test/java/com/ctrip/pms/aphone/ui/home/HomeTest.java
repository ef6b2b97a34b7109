/*
 * Tests the home screen against the server's store: its hotel name and figures, switching to hotel
 * 302 and the screen each tab starts. openHome signs in, builds the screen and waits until the
 * name and figures are shown and the private isLoading reports false. Tests must wait for that,
 * because the home ignores new loads while loading. The text and listIn helpers read a TextView
 * and find the first ListView inside a view tree.
 */
package com.ctrip.pms.aphone.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.aphone.ui.consumer.ConsumerHistoryAndContactsActivity;
import com.ctrip.pms.aphone.ui.h5.comment.CommentActivity;
import com.ctrip.pms.aphone.ui.h5.ctripagent.CtripAgentActivity;
import com.ctrip.pms.aphone.ui.order.OrderListActivity;
import com.ctrip.pms.aphone.ui.rank.RankActivity;
import com.ctrip.pms.aphone.ui.room.RoomActivity;
import com.ctrip.pms.aphone.ui.room.r2d.Room2DActivity;
import com.ctrip.pms.aphone.ui.scan.ScanIdentityTipActivity;
import com.ctrip.pms.aphone.ui.settings.SystemMgrActivity;
import com.ctrip.pms.aphone.ui.smarthotel.SmartHotelActivity;
import com.ctrip.pms.aphone.ui.statistics.OperationReportActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth first and returns the first ListView found, or null when the tree holds none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private HomeActivity openHome() throws Exception {
        login();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // the home ignores a new load (a switch of hotel too) while the loaders that its figures start still run
        final java.lang.reflect.Method loading = HomeActivity.class.getDeclaredMethod("isLoading");
        loading.setAccessible(true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // All three must hold: a hotel name shown, a non-empty home_point text, and the
                // screen no longer loading.
                return text(home, R.id.hotelname).length() > 0 && !text(home, R.id.home_point).isEmpty()
                        && !(Boolean) loading.invoke(home);
            }
        });
        return home;
    }

    @Test
    public void showsTheHotelAndTheFiguresTheServerComputed() throws Exception {
        HomeActivity home = openHome();
        assertEquals(server.store.hotel("301").HotelName, text(home, R.id.hotelname));
        // Figures must match the store: the count of hotel 301's NEW orders, and the rooms
        // remaining for today.
        assertEquals(String.valueOf(server.store.orders("301", "NEW").size()), text(home, R.id.main_unprocess));
        assertEquals(String.valueOf(server.store.remaining("301", new java.util.Date())), text(home, R.id.home_room_remaining));
    }

    @Test
    public void switchingHotelShowsTheOtherHotelsFigures() throws Exception {
        final HomeActivity home = openHome();
        home.findViewById(R.id.hotelname).performClick();
        // Clicking the hotel name opens a dialog. Its hotel list is found by searching the
        // dialog's decor view.
        ListView hotels = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < hotels.getAdapter().getCount(); i++) {
            // Clicks only the row whose HotelId is 302. If no row matches, nothing is clicked and
            // the wait below never succeeds.
            if ("302".equals(((com.ctrip.pms.common.api.model.HotelInfo) hotels.getAdapter().getItem(i)).HotelId)) {
                shadowOf(hotels).performItemClick(i);
            }
        }
        final String other = server.store.hotel("302").HotelName;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return other.equals(text(home, R.id.hotelname));
            }
        });
        // Read without a further wait, so the figures for 302 must already be shown once its name
        // appears.
        assertEquals(String.valueOf(server.store.orders("302", "NEW").size()), text(home, R.id.main_unprocess));
    }

    @Test
    public void eachTabStartsItsScreen() throws Exception {
        HomeActivity home = openHome();
        // Views and screens are parallel arrays: a click on views[i] must start screens[i]. Both
        // the order tab and the unprocessed count open the order list.
        int[] views = {R.id.home_order_tab, R.id.main_unprocess_view, R.id.home_room_tab, R.id.home_room_remaining_view,
                R.id.home_statistics_tab, R.id.home_setting_tab, R.id.home_consumer_history_tab, R.id.home_comment_tab,
                R.id.vHomeTabSmart, R.id.home_ctripagent_tab, R.id.home_identity_tab, R.id.home_rank_view};
        Class<?>[] screens = {OrderListActivity.class, OrderListActivity.class, Room2DActivity.class, RoomActivity.class,
                OperationReportActivity.class, SystemMgrActivity.class, ConsumerHistoryAndContactsActivity.class,
                CommentActivity.class, SmartHotelActivity.class, CtripAgentActivity.class, ScanIdentityTipActivity.class,
                RankActivity.class};
        for (int i = 0; i < views.length; i++) {
            home.findViewById(views[i]).performClick();
            // Each getNextStartedActivity call takes one recorded intent, so every assertion sees
            // the intent of its own click.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
