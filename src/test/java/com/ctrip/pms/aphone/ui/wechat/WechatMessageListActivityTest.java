/*
 * Runs the WeChat message screen against the local server and checks the results on the server's
 * Store objects. The first test waits for two listed messages and checks the first row's name. It
 * then stars that message and replies to it through WechatSendMsgActivity. The second test adds
 * ten messages for hotel 301, waits for a first page of ten, then calls the pull-up refresh
 * listener directly and waits for twelve. message returns the stored object itself, so changes the
 * server makes become visible through that reference.
 */
package com.ctrip.pms.aphone.ui.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.pulltorefresh.library.PullToRefreshBase;
import com.android.common.pulltorefresh.library.PullToRefreshListView;
import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.common.utils.DateUtils;
import com.ctrip.pms.server.Store;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WechatApi posts to fixed hosts: src/test/hosts maps them to 127.0.0.1, where the server also listens on port 80. */
@RunWith(RobolectricTestRunner.class)
public class WechatMessageListActivityTest extends AppTest {

    @Test
    public void messageIsListedStarredAndAnswered() throws Exception {
        server.listenAlso(80);
        login();
        WechatMessageListActivity list = Robolectric.buildActivity(WechatMessageListActivity.class).setup().get();
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.comment_listview)).getRefreshableView();
        // The pull-to-refresh list may wrap its adapter in a HeaderViewListAdapter; unwrapping it
        // makes the counts 2, 10 and 12 count data rows only, without header or footer views.
        final ListAdapter ad = lv.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ad.getCount() == 2;
            }
        });
        View row = ad.getView(0, null, lv);
        assertEquals("Lucy", ((TextView) row.findViewById(R.id.comment_name)).getText().toString());
        // Looked up by id in the store, not from the row, so the star and reply checks below read
        // the server-side state of this message.
        final Store.WechatMessage lucy = message("9102");

        // The click is made on a detached row; success is judged only by the stored message's
        // IsMarkStar, which is re-read on each waitFor check.
        row.findViewById(R.id.comment_star).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lucy.IsMarkStar;
            }
        });

        row.findViewById(R.id.comment_reply).performClick();
        // The reply button starts WechatSendMsgActivity, and its Intent is reused to build that
        // screen with whatever extras the list put in.
        Intent reply = shadowOf(list).getNextStartedActivity();
        WechatSendMsgActivity send = Robolectric.buildActivity(WechatSendMsgActivity.class, reply).setup().get();
        ((EditText) send.findViewById(R.id.text_area)).setText("Yes, from 10:00");
        send.findViewById(R.id.send).performClick();
        // A final copy is needed so the anonymous Callable can capture the activity.
        final WechatSendMsgActivity s = send;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return s.isFinishing();
            }
        });
        // These are read once after the send screen finishes, not polled, so the reply must
        // already be stored by then.
        assertTrue(lucy.IsReplied);
        assertEquals("Yes, from 10:00", lucy.Replies.get(0));
    }

    @Test
    public void pullingUpLoadsTheSecondPage() throws Exception {
        server.listenAlso(80);
        // Adds ten messages, with ids 920 to 929, dated two days back. The waits below expect ten
        // rows on the first page and twelve after the next page, so twelve messages are listed in
        // all.
        for (int i = 0; i < 10; i++) {
            Store.WechatMessage m = new Store.WechatMessage();
            m.ReceiveMsgID = "92" + i;
            m.HotelId = "301";
            m.Nickname = "Guest " + i;
            m.CreateTime = DateUtils.addDays(new Date(), -2);
            // Each added message gets its own empty Replies list rather than null.
            m.Replies = new ArrayList<String>();
            server.store.WechatMessages.add(m);
        }
        login();
        WechatMessageListActivity list = Robolectric.buildActivity(WechatMessageListActivity.class).setup().get();
        final PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.comment_listview);
        ListView lv = ptr.getRefreshableView();
        final ListAdapter ad = lv.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ad.getCount() == 10;
            }
        });
        // The pull gesture is not simulated. The listener is read from PullToRefreshBase's private
        // mOnRefreshListener2 field and called directly, so this depends on that field's name.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(ptr)).onPullUpToRefresh(ptr);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ad.getCount() == 12;
            }
        });
    }

    /**
     * A linear search by ReceiveMsgID that returns the stored object itself; a missing id fails
     * the test with the id as the message.
     */
    private Store.WechatMessage message(String id) {
        for (Store.WechatMessage m : server.store.WechatMessages) {
            if (m.ReceiveMsgID.equals(id)) {
                return m;
            }
        }
        throw new AssertionError(id);
    }
}
