/*
 * Tests the UBT queue store. Messages built by msg are saved, queried back by priority, filtered
 * against the dispatcher's in-flight list, removed by id and purged when expired. The store is a
 * process-wide singleton, so the test clears its static field by reflection and empties the
 * in-flight list. It then initialises the store for this application and closes its database
 * before use. rowCount reads the table straight from the SQLite file, which shows that an expired
 * row stays stored, though not returned, until removeIfTimeout deletes it.
 */
package com.ctrip.ubt.mobile.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.protobuf.Package.SubPack;
import com.ctrip.ubt.protobuf.UserTrace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QueueStorageServiceTest {

    /**
     * The priority is narrowed to a short, and ttl is added to the current time for the expiry, so
     * a negative ttl gives a message that has already expired.
     */
    private static Message msg(String page, int priority, long ttl) {
        Message m = new Message();
        m.setType("m_trace");
        m.setVersion("3");
        m.setPriority((short) priority);
        m.setOfferTime(System.currentTimeMillis());
        m.setExpireTime(System.currentTimeMillis() + ttl);
        UserTrace trace = new UserTrace.Builder().page(page).trace_code("t").build();
        m.setSubPack(new SubPack.Builder().trace(Collections.singletonList(trace)).build());
        return m;
    }

    /**
     * Reads each message's first trace page, the label msg set, so results compare as page names
     * in order.
     */
    private static List<String> pages(List<Message> msgs) {
        List<String> pages = new ArrayList<String>();
        for (Message m : msgs) {
            pages.add(m.getSubPack().trace.get(0).page);
        }
        return pages;
    }

    private static long rowCount(Application app) {
        // Opens the database read-only by file name; ubt_queue.db and the queue table must match
        // what the store creates.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("ubt_queue.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, "queue");
        } finally {
            db.close();
        }
    }

    @Test
    public void savesQueriesByPriorityAndRemovesAckedAndExpiredRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // one store a process: drop the one an earlier test's application opened
        Field instance = QueueStorageService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DispatcherContext.getInstance().getMessageList().clear();
        QueueStorageService.initDBManage(app);
        QueueStorageService store = QueueStorageService.getInstance();
        store.closeDB(); // as after appTerminated: the store must reopen itself

        // Four rows are saved with priorities 1, 9, 9 and 5; old has already expired.
        store.save(Arrays.asList(msg("low", 1, 60000), msg("high", 9, 60000), msg("old", 9, -1000), msg("mid", 5, 60000)));
        List<Message> loaded = store.query(10);
        // Highest priority comes first and old is left out although stored: four rows, three
        // returned.
        assertEquals(Arrays.asList("high", "mid", "low"), pages(loaded));
        assertEquals(4, rowCount(app));

        // rows already loaded for sending are not loaded again
        List<Message> inFlight = DispatcherContext.getInstance().getMessageList();
        // Adding high to the dispatcher's list hides it from the query; the finally clears the
        // list so a failure does not affect the later queries.
        inFlight.add(loaded.get(0));
        try {
            assertEquals(Arrays.asList("mid", "low"), pages(store.query(10)));
        } finally {
            inFlight.clear();
        }

        // Removing high and mid by their database ids leaves low and the expired old, which is two
        // rows.
        store.remove(Arrays.asList(loaded.get(0).getId(), loaded.get(1).getId()));
        assertEquals(Arrays.asList("low"), pages(store.query(10)));
        assertEquals(2, rowCount(app));

        // Only old is past its expiry, so one row remains and the query result is unchanged.
        store.removeIfTimeout();
        assertEquals(1, rowCount(app));
        assertEquals(Arrays.asList("low"), pages(store.query(10)));
    }
}
