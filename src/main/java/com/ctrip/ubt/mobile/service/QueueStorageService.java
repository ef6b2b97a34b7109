/*
 * Keeps UBT messages in a single SQLite table so they last until they are sent. Callers run
 * initDBManage once, then use getInstance to save batches, query the highest-priority live rows
 * the dispatcher is not already holding, and delete rows by id, by expiry, or by share when space
 * is short. The data methods are synchronized on the instance, so these steps run one at a time.
 */
package com.ctrip.ubt.mobile.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.protobuf.Package.SubPack;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.List;

/**
 * UBT消息的持久化队列(SQLite)
 */
public class QueueStorageService {

    private static final String LOG_TAG = "UBTMobileAgent-QueueStorageService";
    private static final String DB_NAME = "ubt_queue.db";
    private static final String TABLE = "queue";

    /**
     * Volatile so that the double-checked creation in initDBManage publishes a fully built
     * instance to other threads.
     */
    private static volatile QueueStorageService instance = null;

    private final Context context;
    private final DBHelper dbHelper;
    private final Wire wire = new Wire();

    private QueueStorageService(Context context) {
        // The application context is kept, so the long-lived singleton does not hold on to a
        // shorter-lived context.
        this.context = context.getApplicationContext();
        this.dbHelper = new DBHelper(this.context);
    }

    /**
     * Must run before getInstance, which returns null until then; later calls keep the first
     * instance and ignore their context.
     */
    public static void initDBManage(Context context) {
        if (instance == null) {
            synchronized (QueueStorageService.class) {
                if (instance == null) {
                    instance = new QueueStorageService(context);
                }
            }
        }
    }

    public static QueueStorageService getInstance() {
        return instance;
    }

    /**
     * Rows get new ids from the table; the passed Message objects are not updated with them.
     */
    public synchronized void save(List<Message> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Message msg : messages) {
                // A message without a SubPack has no payload to store and is skipped.
                if (msg.getSubPack() == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("type", msg.getType());
                values.put("version", msg.getVersion());
                values.put("priority", msg.getPriority());
                values.put("expire_time", msg.getExpireTime());
                values.put("offer_time", msg.getOfferTime());
                values.put("data", msg.getSubPack().toByteArray());
                db.insert(TABLE, null, values);
            }
            // Reached only when no insert threw; without this mark, endTransaction rolls back
            // every insert of the batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 按优先级取未过期、且不在发送中的消息
     */
    public synchronized List<Message> query(int limit) {
        List<Message> result = new ArrayList<Message>();
        StringBuilder where = new StringBuilder("expire_time>=?");
        // Ids of messages the dispatcher already holds are excluded so the same row is not handed
        // out twice; with ids 5 and 9 the filter becomes expire_time>=? AND id NOT IN (5,9).
        List<Message> inFlight = DispatcherContext.getInstance().getMessageList();
        if (!inFlight.isEmpty()) {
            where.append(" AND id NOT IN (");
            for (int i = 0; i < inFlight.size(); i++) {
                where.append(i == 0 ? "" : ",").append(inFlight.get(i).getId());
            }
            where.append(")");
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE, null, where.toString(),
                new String[]{String.valueOf(System.currentTimeMillis())}, null, null, "priority DESC, id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                // A row that fails to parse is logged and skipped but left in the table, where
                // removeIfTimeout drops it once it expires.
                try {
                    Message msg = new Message();
                    msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    msg.setType(cursor.getString(cursor.getColumnIndex("type")));
                    msg.setVersion(cursor.getString(cursor.getColumnIndex("version")));
                    msg.setPriority(cursor.getShort(cursor.getColumnIndex("priority")));
                    msg.setExpireTime(cursor.getLong(cursor.getColumnIndex("expire_time")));
                    msg.setOfferTime(cursor.getLong(cursor.getColumnIndex("offer_time")));
                    msg.setSubPack(wire.parseFrom(cursor.getBlob(cursor.getColumnIndex("data")), SubPack.class));
                    result.add(msg);
                } catch (Exception e) {
                    LogCatUtil.e(LOG_TAG, e.getMessage(), e);
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Builds the id list inline; ids 3 and 7 give id IN (3,7).
     */
    public synchronized void remove(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        StringBuilder where = new StringBuilder("id IN (");
        for (int i = 0; i < ids.size(); i++) {
            where.append(i == 0 ? "" : ",").append(ids.get(i));
        }
        where.append(")");
        dbHelper.getWritableDatabase().delete(TABLE, where.toString(), null);
    }

    /**
     * 删除优先级最低、最早的percent%条消息
     */
    public synchronized void removeIfLackSpace(short percent) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        long count = 0;
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        // At least one row goes whenever the table has any: 250 rows at 10 percent removes 25,
        // while 5 rows at 10 percent gives 0, which is raised to 1.
        long n = Math.max(1, count * percent / 100);
        if (count > 0) {
            db.execSQL("DELETE FROM " + TABLE + " WHERE id IN (SELECT id FROM " + TABLE
                    + " ORDER BY priority ASC, id ASC LIMIT " + n + ")");
        }
    }

    public synchronized void removeIfTimeout() {
        // Deletes exactly the rows that query no longer returns: those whose expire time is before
        // now.
        dbHelper.getWritableDatabase().delete(TABLE, "expire_time<?", new String[]{String.valueOf(System.currentTimeMillis())});
    }

    /**
     * Whole kilobytes, rounded down; a missing database file gives 0.
     */
    public long getDBFileKBytes() {
        return context.getDatabasePath(DB_NAME).length() / 1024;
    }

    public synchronized void closeDB() {
        dbHelper.close();
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            // Schema version 1; onCreate builds the table on first open.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // id autoincrements, so ids keep rising and ordering by id follows insertion order.
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, version TEXT,"
                    + " priority INTEGER, expire_time INTEGER, offer_time INTEGER, data BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
