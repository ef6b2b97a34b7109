/*
 * Keeps a single SQLite helper for one CallInfo table, which stores contact phone, contact name
 * and check-out text. Each row gets an autoincrement id that reflects insertion order.
 * insertCallInfo adds a row and then trims the table: once the row count reaches the cap, it
 * deletes the row with the smallest id. queryCallInfoByNumber returns the newest row for a phone
 * number. The data methods catch and log their own exceptions and return null or do nothing on
 * failure.
 */
package com.ctrip.pms.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.ctrip.pms.common.api.model.CallInfo;
import com.ctrip.pms.common.utils.LogUtils;

public final class PMSDBHelper extends SQLiteOpenHelper {
    private final static String DB_NAME = "pms";
    /**
     * onUpgrade drops the table only when newVersion is lower than oldVersion, so any other
     * version change keeps existing rows.
     */
    private final static int version = 1;

    private static final String TABLE_CALL_INFO = "CallInfo";

    /**
     * The count is checked right after each insert. With a cap of 10000, inserting the 10000th row
     * gives a count of 10000, one row is removed, and 9999 rows remain.
     */
    private final static int INCOMING_MAX = 10000;

    private static PMSDBHelper dbHelper;

    private PMSDBHelper(Context context) {
        super(context, DB_NAME, null, version);
    }

    /**
     * The instance is built from the application context, so it holds no activity. The second null
     * check inside the lock stops two threads from both creating a helper.
     */
    public static PMSDBHelper getinstance(Context context) {
        if (dbHelper == null) {
            synchronized (PMSDBHelper.class) {
                if (dbHelper == null) {
                    dbHelper = new PMSDBHelper(context.getApplicationContext());
                }
            }
        }

        return dbHelper;
    }

    /**
     * Deletes every row and keeps the table; errors are only logged.
     */
    public void clearCallInfo() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_CALL_INFO, null, null);
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
        }
    }

    public void insertCallInfo(CallInfo info) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(TableCallInfo.COLUMN_CONTACT_PHONE, info.ContactPhone);
            values.put(TableCallInfo.COLUMN_CONTACT_NAME, info.ContactName);
            values.put(TableCallInfo.COLUMN_CHECK_OUT, info.CheckOut);

            // Trimming happens after the insert, so the table briefly holds one row over the cap.
            db.insert(TABLE_CALL_INFO, null, values);

            // once the limit is reached, drop the oldest record
            if (this.queryCallInfoCount() >= INCOMING_MAX) {
                LogUtils.e("达到上限了");
                CallInfo tem = queryCallInfoOldest();
                if (tem != null) {
                    // The id is passed as a string bind argument to the where clause.
                    db.delete(TABLE_CALL_INFO, TableCallInfo._ID + "=?", new String[]{tem.id + ""});
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
        }

    }

    /**
     * SQLite AUTOINCREMENT ids only grow, so the first row in ascending id order is the oldest.
     * This is the only query that fills info.id, which the delete needs.
     */
    private CallInfo queryCallInfoOldest() {
        CallInfo info;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            cursor = db.query(TABLE_CALL_INFO, null, null, null, null, null, TableCallInfo._ID
                    + " ASC");

            if (cursor != null && cursor.moveToFirst()) {
                info = new CallInfo();
                info.id = cursor.getLong(cursor.getColumnIndex(TableCallInfo._ID));
                info.ContactName = cursor.getString(cursor.getColumnIndex(TableCallInfo.COLUMN_CONTACT_NAME));
                info.ContactPhone = cursor.getString(cursor.getColumnIndex(TableCallInfo.COLUMN_CONTACT_PHONE));
                info.CheckOut = cursor.getString(cursor.getColumnIndex(TableCallInfo.COLUMN_CHECK_OUT));

            } else {
                info = null;
            }

        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
            info = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return info;
    }

    /**
     * Counts by loading every row and reading the cursor size. On an error it returns 0, so the
     * cap check removes nothing.
     */
    private int queryCallInfoCount() {
        Cursor cursor = null;
        int result = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            cursor = db.query(TABLE_CALL_INFO, null, null, null, null, null, null);
            result = cursor.getCount();
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
            result = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public CallInfo queryCallInfoByNumber(String PhoneNumber) {
        CallInfo info;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Descending id order puts the most recently inserted match first. The returned object
            // has no id set, and the result is null when nothing matches or the query fails.
            cursor = db.query(TABLE_CALL_INFO, null, TableCallInfo.COLUMN_CONTACT_PHONE + "=?",
                    new String[]{PhoneNumber}, null, null, TableCallInfo._ID + " DESC");

            if (cursor != null && cursor.moveToFirst()) {
                info = new CallInfo();
                info.ContactName = cursor.getString(cursor.getColumnIndex(TableCallInfo.COLUMN_CONTACT_NAME));
                info.ContactPhone = cursor.getString(cursor.getColumnIndex(TableCallInfo.COLUMN_CONTACT_PHONE));
                info.CheckOut = cursor.getString(cursor.getColumnIndex(TableCallInfo.COLUMN_CHECK_OUT));

            } else {
                info = null;
            }

        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
            info = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return info;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createIncoming(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion < oldVersion) {
            dropTable(db, TABLE_CALL_INFO);
        }
    }

    private static void dropTable(SQLiteDatabase sqLiteDatabase, String table) {
        execSQL(sqLiteDatabase, "DROP TABLE IF EXISTS " + table);
    }

    /**
     * A failed statement is only logged, so a failed CREATE leaves no table and the later queries
     * fall into their own catch blocks.
     */
    private static void execSQL(SQLiteDatabase sqLiteDatabase, String sql) {
        try {
            sqLiteDatabase.execSQL(sql);
        } catch (Exception e) {

            LogUtils.e(e.toString());
        }
    }

    private void createIncoming(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_CALL_INFO);
        builder.append(" (");
        builder.append(TableCallInfo._ID);
        // AUTOINCREMENT keeps ids from being reused after trimming, which keeps the oldest-row
        // lookup correct.
        builder.append(" INTEGER PRIMARY KEY AUTOINCREMENT ,");
        builder.append(TableCallInfo.COLUMN_CHECK_OUT);
        builder.append(" TEXT ,");
        builder.append(TableCallInfo.COLUMN_CONTACT_PHONE);
        builder.append(" TEXT ,");
        builder.append(TableCallInfo.COLUMN_CONTACT_NAME);
        builder.append(" TEXT ");
        builder.append(" );");

        execSQL(db, builder.toString());
    }

    /**
     * BaseColumns supplies the _ID column name used as the primary key.
     */
    private static class TableCallInfo implements BaseColumns {
        public static final String COLUMN_CONTACT_PHONE = "ContactPhone";
        public static final String COLUMN_CONTACT_NAME = "ContactName";
        public static final String COLUMN_CHECK_OUT = "CheckOut";
    }
}
