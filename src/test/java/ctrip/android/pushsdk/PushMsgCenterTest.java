/*
 * Robolectric test of what PushService does with arriving push messages. A first, unexpired
 * message must post exactly one notification. After that, three messages must each post none: one
 * repeating the message id, one with a new id but the same body, and one whose expiry has passed.
 */
package ctrip.android.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMsgCenterTest {

    /**
     * Builds a PushMessage straight from JSON with acid, title and ext fixed, while the id, expiry
     * and body change per call.
     */
    private static PushMessage push(String mid, String expired, String body) throws Exception {
        JSONObject json = new JSONObject().put("acid", "1001,dev").put("mid", mid).put("expired", expired)
                .put("body", body).put("title", "Reminder").put("ext", "3|301|1001|0");
        return new PushMessage(json);
    }

    @Test
    public void aDuplicateOrExpiredPushShowsNothing() throws Exception {
        PushService service = Robolectric.buildService(PushService.class).create().get();
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onPushMsgArrived(push("mc-1", "2099-01-01 00:00:00", "Room 102 checks out today"));
        // Draining the main looper runs whatever the service posted there before the notifications
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(nm).size());
        // Cancelling the first notification means the next count shows only what the three later
        // messages post.
        nm.cancelAll();

        // Same id mc-1 as the first message but a different body, so only the repeated id can make
        // it show nothing.
        service.onPushMsgArrived(push("mc-1", "2099-01-01 00:00:00", "Room 103 checks out today"));
        service.onPushMsgArrived(push("mc-2", "2099-01-01 00:00:00", "Room 102 checks out today"));
        // Expiry in 2000 is long past, so this message must be dropped even though its id and body
        // are both new.
        service.onPushMsgArrived(push("mc-3", "2000-01-01 00:00:00", "Room 104 checks out today"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).size());
    }
}
