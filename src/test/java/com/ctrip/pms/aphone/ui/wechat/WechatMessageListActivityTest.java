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

import com.android.common.pulltorefresh.library.PullToRefreshListView;
import com.ctrip.pms.aphone.AppTest;
import com.ctrip.pms.aphone.R;
import com.ctrip.pms.server.Store;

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
        final ListAdapter ad = lv.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ad.getCount() == 2;
            }
        });
        View row = ad.getView(0, null, lv);
        assertEquals("Lucy", ((TextView) row.findViewById(R.id.comment_name)).getText().toString());
        final Store.WechatMessage lucy = message("9102");

        row.findViewById(R.id.comment_star).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lucy.IsMarkStar;
            }
        });

        row.findViewById(R.id.comment_reply).performClick();
        Intent reply = shadowOf(list).getNextStartedActivity();
        WechatSendMsgActivity send = Robolectric.buildActivity(WechatSendMsgActivity.class, reply).setup().get();
        ((EditText) send.findViewById(R.id.text_area)).setText("Yes, from 10:00");
        send.findViewById(R.id.send).performClick();
        final WechatSendMsgActivity s = send;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return s.isFinishing();
            }
        });
        assertTrue(lucy.IsReplied);
        assertEquals("Yes, from 10:00", lucy.Replies.get(0));
    }

    private Store.WechatMessage message(String id) {
        for (Store.WechatMessage m : server.store.WechatMessages) {
            if (m.ReceiveMsgID.equals(id)) {
                return m;
            }
        }
        throw new AssertionError(id);
    }
}
