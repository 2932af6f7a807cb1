/*
 * Keeps a SQLite database, one file per game code, with a key/value table and a block-history
 * table keyed by player and character ID. Most public operations wrap their work in a Runnable
 * queued on one single-thread executor, so they run in submission order off the caller's thread.
 * They report through TalkDataHelperListener with a map whose "result" entry holds a Result, plus
 * entries specific to the operation. The constructor opens the database handles once and every
 * operation reuses them. isBlockMessage, dropBlockTable and createBlockTable run directly on the
 * calling thread.
 */
package com.zalvovan.talk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Talk;
import com.zalvovan.TalkConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talk's own store: key/value settings (spam policies) and the block history of the signed-in user.
 */
public class TalkDataHelper {
    private String TAG = TalkDataHelper.class.getCanonicalName();
    /**
     * One worker thread runs the queued operations one after another, so an insert queued before a
     * get is visible to that get; listeners are called on this worker thread, not the caller's.
     */
    private ExecutorService dataExecutor = Executors.newSingleThreadExecutor();
    DBHelper dbHelper;

    /**
     * The map's "result" entry is a Result with code 0 and "Success" on success, or -1 with the
     * failure message otherwise, built by makeResult everywhere except get.
     */
    public interface TalkDataHelperListener {
        void onResult(Map<String, Object> map);
    }

    /**
     * Both handles are opened once in the constructor and reused by every query, on the worker
     * thread and on the caller's thread alike.
     */
    private SQLiteDatabase writableDatabase;
    private SQLiteDatabase readableDatabase;

    /**
     * Keys and values are both TEXT, and dataKey is the primary key, so each key appears at most
     * once.
     */
    public static class DataEntry implements BaseColumns {
        public static final String TABLE_NAME = "TalkData";
        public static final String COLUMN_NAME_KEY = "dataKey";
        public static final String COLUMN_NAME_VALUE = "dataValue";
    }

    public static class BlockEntry implements BaseColumns {
        public static final String TABLE_NAME = "BlockHistory";
        public static final String COLUMN_NAME_PLAYER_ID = "playerID";
        public static final String COLUMN_NAME_CHARACTER_ID = "characterID";
        public static final String COLUMN_NAME_TALK_USER = "talkUser";
        public static final String COLUMN_NAME_BLOCK_TIMESTAMP = "blockTimestamp";
        public static final String COLUMN_NAME_UNBLOCK_TIMESTAMP = "unblockTimestamp";
    }

    /**
     * The composite primary key (playerID, characterID) lets insertBlockHistory replace one row
     * per user pair; IF NOT EXISTS keeps createBlockTable from failing when the table is already
     * there.
     */
    private static final String SQL_CREATE_BLOCK_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + BlockEntry.TABLE_NAME + " (" +
            BlockEntry.COLUMN_NAME_PLAYER_ID + " TEXT, " +
            BlockEntry.COLUMN_NAME_CHARACTER_ID + " TEXT, " +
            BlockEntry.COLUMN_NAME_TALK_USER + " TEXT, " +
            BlockEntry.COLUMN_NAME_BLOCK_TIMESTAMP + " INTEGER, " +
            BlockEntry.COLUMN_NAME_UNBLOCK_TIMESTAMP + " INTEGER, " +
            "PRIMARY KEY(" + BlockEntry.COLUMN_NAME_PLAYER_ID + ", " + BlockEntry.COLUMN_NAME_CHARACTER_ID + "))";

    /**
     * The file name includes the game code, so a game code ABC gives "Zalvovan.TalkData_ABC.db"
     * and each game keeps separate data.
     */
    public class DBHelper extends SQLiteOpenHelper {
        public static final int DATABASE_VERSION = 1;
        public static final String DATABASE_NAME = "Zalvovan.TalkData";

        private static final String SQL_CREATE_DATA_ENTRIES =
                "CREATE TABLE " + DataEntry.TABLE_NAME + " (" +
                DataEntry.COLUMN_NAME_KEY + " TEXT PRIMARY KEY," +
                DataEntry.COLUMN_NAME_VALUE + " TEXT)";

        public DBHelper(Context context) {
            super(context, DATABASE_NAME + "_" + Configuration.getGameCode() + ".db", null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is created; because the data table uses its key as
            // primary key, a second insert of the same key fails.
            db.execSQL(SQL_CREATE_DATA_ENTRIES);
            db.execSQL(SQL_CREATE_BLOCK_ENTRIES);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops both tables and recreates them, discarding stored settings
            // and block history; onDowngrade routes here too, so a lower version does not throw as
            // the default implementation would.
            db.execSQL("DROP TABLE IF EXISTS " + DataEntry.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + BlockEntry.TABLE_NAME);
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Opening happens synchronously here, running onCreate or onUpgrade if needed before the
     * constructor returns, so the first queued operation finds the tables in place.
     */
    public TalkDataHelper(Context context) {
        dbHelper = new DBHelper(context);
        writableDatabase = dbHelper.getWritableDatabase();
        readableDatabase = dbHelper.getReadableDatabase();
    }

    /**
     * Reads a value: {"result", "value" (null if there is none)}
     */
    public void get(final String key, final TalkDataHelperListener listener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // value stays null when no row matches; success is reported either way, so callers
                // tell absence from the null "value" entry.
                String value = null;
                Cursor cursor = null;
                try {
                    cursor = readableDatabase.query(DataEntry.TABLE_NAME, new String[]{DataEntry.COLUMN_NAME_VALUE},
                            DataEntry.COLUMN_NAME_KEY + " = ?", new String[]{key}, null, null, null);
                    if (cursor.moveToFirst()) {
                        value = cursor.getString(0);
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }

                Map<String, Object> result = new HashMap<>();
                result.put("result", new Result(0, "Success"));
                result.put("value", value);
                Log.d(TAG, "get: " + key);
                listener.onResult(result);
            }
        };
        dataExecutor.execute(r);
    }

    /**
     * Plain insert, not replace: since dataKey is the primary key, inserting an existing key
     * returns -1 and the listener gets -1 "insert failed"; keys already stored need update.
     */
    public void insert(final String key, final String value, final TalkDataHelperListener listener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(DataEntry.COLUMN_NAME_KEY, key);
                values.put(DataEntry.COLUMN_NAME_VALUE, value);
                long rowId = writableDatabase.insert(DataEntry.TABLE_NAME, null, values);
                Log.d(TAG, "insert: " + key + ", " + rowId);
                listener.onResult(makeResult(rowId != -1, "insert failed"));
            }
        };
        dataExecutor.execute(r);
    }

    /**
     * Succeeds only if a row with that key exists; count 0 means the key is missing and is
     * reported as failure, so first-time writes need insert.
     */
    public void update(final String key, final String value, final TalkDataHelperListener listener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(DataEntry.COLUMN_NAME_VALUE, value);
                int count = writableDatabase.update(DataEntry.TABLE_NAME, values,
                        DataEntry.COLUMN_NAME_KEY + " = ?", new String[]{key});
                Log.d(TAG, "update: " + key + ", " + count);
                listener.onResult(makeResult(count > 0, "update failed"));
            }
        };
        dataExecutor.execute(r);
    }

    /**
     * Runs immediately on the caller's thread rather than through the executor; block queries fail
     * until createBlockTable runs again.
     */
    public void dropBlockTable() {
        writableDatabase.execSQL("DROP TABLE IF EXISTS " + BlockEntry.TABLE_NAME);
    }

    public void createBlockTable() {
        writableDatabase.execSQL(SQL_CREATE_BLOCK_ENTRIES);
    }

    public void insertBlockHistory(final List<TalkConfiguration.BlockHistory> blockHistories, final TalkDataHelperListener listener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The whole batch is written in one transaction, so it is stored all or nothing;
                // endTransaction in finally rolls back if anything throws before
                // setTransactionSuccessful.
                writableDatabase.beginTransaction();
                try {
                    for (TalkConfiguration.BlockHistory blockHistory : blockHistories) {
                        Talk.TalkUser talkUser = blockHistory.getTalkUser();
                        // Entries without a TalkUser are skipped, since the user's IDs form the
                        // row key.
                        if (talkUser == null) {
                            continue;
                        }

                        ContentValues values = new ContentValues();
                        values.put(BlockEntry.COLUMN_NAME_PLAYER_ID, talkUser.getPlayerID());
                        values.put(BlockEntry.COLUMN_NAME_CHARACTER_ID, talkUser.getCharacterID());
                        values.put(BlockEntry.COLUMN_NAME_TALK_USER, talkUser.toJSONObject().toString());
                        values.put(BlockEntry.COLUMN_NAME_BLOCK_TIMESTAMP, blockHistory.getBlockTimestamp());
                        values.put(BlockEntry.COLUMN_NAME_UNBLOCK_TIMESTAMP, blockHistory.getUnblockTimestamp());
                        // replace inserts or overwrites by the (playerID, characterID) key, so
                        // blocking the same user again updates its timestamps and stored JSON
                        // instead of adding a row.
                        writableDatabase.replace(BlockEntry.TABLE_NAME, null, values);
                    }
                    writableDatabase.setTransactionSuccessful();
                } finally {
                    writableDatabase.endTransaction();
                }
                Log.d(TAG, "insertBlockHistory: " + blockHistories.size());
                listener.onResult(makeResult(true, null));
            }
        };
        dataExecutor.execute(r);
    }

    public void updateBlockHistory(final TalkConfiguration.BlockHistory blockHistory, final TalkDataHelperListener listener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // A user is needed to find the row; only the two timestamps change, the stored
                // user JSON stays, and count 0 (no such pair) reports "block history not found".
                Talk.TalkUser talkUser = blockHistory.getTalkUser();
                if (talkUser == null) {
                    listener.onResult(makeResult(false, "talkUser is null"));
                    return;
                }

                ContentValues values = new ContentValues();
                values.put(BlockEntry.COLUMN_NAME_BLOCK_TIMESTAMP, blockHistory.getBlockTimestamp());
                values.put(BlockEntry.COLUMN_NAME_UNBLOCK_TIMESTAMP, blockHistory.getUnblockTimestamp());
                int count = writableDatabase.update(BlockEntry.TABLE_NAME, values,
                        BlockEntry.COLUMN_NAME_PLAYER_ID + " = ? AND " + BlockEntry.COLUMN_NAME_CHARACTER_ID + " = ?",
                        new String[]{talkUser.getPlayerID(), talkUser.getCharacterID()});
                Log.d(TAG, "updateBlockHistory: " + count);
                listener.onResult(makeResult(count > 0, "block history not found"));
            }
        };
        dataExecutor.execute(r);
    }

    /**
     * Block histories, of one user when talkUser is given: {"result", "blockHistoryList"}
     */
    public void getBlockUserHistory(final Talk.TalkUser talkUser, final TalkDataHelperListener listener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // A null talkUser selects every row; a user filters by playerID, and by
                // characterID too when that is non-empty, so player P with an empty character ID
                // returns all of P's rows.
                String selection = null;
                String[] selectionArgs = null;
                if (talkUser != null) {
                    selection = BlockEntry.COLUMN_NAME_PLAYER_ID + " = ?";
                    selectionArgs = new String[]{talkUser.getPlayerID()};
                    if (!TextUtils.isEmpty(talkUser.getCharacterID())) {
                        selection += " AND " + BlockEntry.COLUMN_NAME_CHARACTER_ID + " = ?";
                        selectionArgs = new String[]{talkUser.getPlayerID(), talkUser.getCharacterID()};
                    }
                }

                List<TalkConfiguration.BlockHistory> blockHistoryList = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // Null columns select every column, and rows come back in ascending
                    // block-timestamp order.
                    cursor = readableDatabase.query(BlockEntry.TABLE_NAME, null, selection, selectionArgs,
                            null, null, BlockEntry.COLUMN_NAME_BLOCK_TIMESTAMP);
                    while (cursor.moveToNext()) {
                        // readTalkUser returns null for unparseable JSON, so a history entry can
                        // carry a null user.
                        blockHistoryList.add(new TalkConfiguration.BlockHistory(readTalkUser(cursor),
                                cursor.getLong(cursor.getColumnIndexOrThrow(BlockEntry.COLUMN_NAME_BLOCK_TIMESTAMP)),
                                cursor.getLong(cursor.getColumnIndexOrThrow(BlockEntry.COLUMN_NAME_UNBLOCK_TIMESTAMP))));
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }

                Map<String, Object> result = makeResult(true, null);
                result.put("blockHistoryList", blockHistoryList);
                Log.d(TAG, "getBlockUserHistory: " + blockHistoryList.size());
                listener.onResult(result);
            }
        };
        dataExecutor.execute(r);
    }

    /**
     * The users blocked now: {"result", "talkUserList"}
     */
    public void getBlockUsers(final TalkDataHelperListener listener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                List<Talk.TalkUser> talkUserList = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // Currently blocked means an unblock timestamp of exactly 0; any non-zero
                    // unblock time excludes the row.
                    cursor = readableDatabase.query(BlockEntry.TABLE_NAME, null,
                            BlockEntry.COLUMN_NAME_UNBLOCK_TIMESTAMP + " = 0", null, null, null,
                            BlockEntry.COLUMN_NAME_BLOCK_TIMESTAMP);
                    while (cursor.moveToNext()) {
                        talkUserList.add(readTalkUser(cursor));
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }

                Map<String, Object> result = makeResult(true, null);
                result.put("talkUserList", talkUserList);
                Log.d(TAG, "getBlockUsers: " + talkUserList.size());
                listener.onResult(result);
            }
        };
        dataExecutor.execute(r);
    }

    /**
     * @return true if the message's sender is blocked now (a sender without player and character ID never is)
     */
    public boolean isBlockMessage(Talk.TalkMessage talkMessage) {
        // Runs synchronously on whatever thread calls it; a SQLiteException, such as a missing
        // block table, is logged and treated as not blocked.
        if (talkMessage == null || talkMessage.getUser() == null) {
            return false;
        }

        Talk.TalkUser talkUser = talkMessage.getUser();
        if (talkUser.getPlayerID() == null || talkUser.getCharacterID() == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = readableDatabase.query(BlockEntry.TABLE_NAME, new String[]{BlockEntry.COLUMN_NAME_PLAYER_ID},
                    BlockEntry.COLUMN_NAME_PLAYER_ID + " = ? AND " + BlockEntry.COLUMN_NAME_CHARACTER_ID + " = ? AND "
                            + BlockEntry.COLUMN_NAME_UNBLOCK_TIMESTAMP + " = 0",
                    new String[]{talkUser.getPlayerID(), talkUser.getCharacterID()}, null, null, null);
            // moveToFirst is true when a matching row exists, and the primary key allows at most
            // one.
            return cursor.moveToFirst();
        } catch (SQLiteException e) {
            Log.w(TAG, "isBlockMessage: " + e.getMessage());
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Marks the messages whose sender is blocked: {"result", "talkMessageList"}
     */
    public void isBlockMessageList(final List<Talk.TalkMessage> talkMessageList, final TalkDataHelperListener listener) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // A null list fails with -1; null elements are skipped, the others get their
                // blocked flag set in place, and the same list object is returned.
                if (talkMessageList == null) {
                    listener.onResult(makeResult(false, "talkMessageList is null"));
                    return;
                }

                for (Talk.TalkMessage talkMessage : talkMessageList) {
                    if (talkMessage != null) {
                        talkMessage.setBlocked(isBlockMessage(talkMessage));
                    }
                }

                Map<String, Object> result = makeResult(true, null);
                result.put("talkMessageList", talkMessageList);
                listener.onResult(result);
            }
        };
        dataExecutor.execute(r);
    }

    /**
     * Rebuilds the user from the JSON stored by insertBlockHistory; malformed JSON yields null
     * instead of throwing.
     */
    private Talk.TalkUser readTalkUser(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndexOrThrow(BlockEntry.COLUMN_NAME_TALK_USER));
        try {
            return new Talk.TalkUser(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Success becomes Result(0, "Success") and failure Result(-1, failMessage); callers add their
     * own entries to the returned map.
     */
    private static Map<String, Object> makeResult(boolean success, String failMessage) {
        Map<String, Object> result = new HashMap<>();
        result.put("result", success ? new Result(0, "Success") : new Result(-1, failMessage));
        return result;
    }
}
