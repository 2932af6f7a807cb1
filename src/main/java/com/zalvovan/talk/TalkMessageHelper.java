/*
 * Stores chat messages for each room, plus one shared set of notice messages, in a SQLite database
 * for each game, and answers range reads and keyword searches over them. Every public operation is
 * queued on one background thread and reports its outcome only through the registered listener, so
 * the listener must be set before any call. A registry table records which message tables exist:
 * inserts create tables on first use, and reads report an error when the registry has no entry.
 * Each room gets a plain table keyed by message index and a full-text table whose document id
 * equals that index, kept in step on insert and by a delete trigger.
 */
package com.zalvovan.talk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Talk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Public calls return at once; the database work runs later on the worker thread below, so results
 * arrive only as listener callbacks.
 */
public class TalkMessageHelper {
    private String TAG = TalkMessageHelper.class.getCanonicalName();
    /**
     * Single worker thread: runnables run one at a time in submission order, so the
     * check-registry, create-table and insert steps of one call never interleave with another
     * call's database work. Listener callbacks fire on this thread, not on the caller's thread.
     */
    private ExecutorService dataExecutor = Executors.newSingleThreadExecutor();
    DBHelper dbHelper;

    /**
     * Sole receiver of every result, dereferenced inside the queued runnables without a check, so
     * it has to be set before the first public call.
     */
    private TalkMessageListener listener;
    /**
     * Insert callbacks get -1 for a rejected argument, -2 for an empty list, and otherwise the
     * index of the last list element. Read callbacks get a string-keyed map holding a Result under
     * "result" and, on success, the messages under "talkMessageList". Search gets the map, the
     * message list and the caller's sequence as separate arguments.
     */
    public interface TalkMessageListener {
        void onInsertMessage(long idx);
        void onInsertNoticeMessage(long idx);
        void onReadMessage(Map<String, Object> obj);
        void onReadNoticeMessage(Map<String, Object> obj);
        void onSearchMessage(Map<String, Object> obj, List<Talk.TalkMessage> msgs, long sequence);
    }
    /**
     * Holds a single listener; a later call replaces the earlier one for all operations, including
     * those already queued.
     */
    public void setTalkMessageListener(TalkMessageListener listener) {
        this.listener = listener;
    }

    /**
     * Both handles are opened once in the constructor and kept for the helper's lifetime; DDL,
     * transactions and all writes go through the writable one.
     */
    private SQLiteDatabase writableDatabase;
    private SQLiteDatabase readableDatabase;

    /**
     * Column names shared by the per-room tables and the notice table. The _ID column inherited
     * from BaseColumns is not part of any table created here.
     */
    public static class MessageEntry implements BaseColumns {
        public static final String COLUMN_NAME_PLAYER_ID = "playerID";
        public static final String COLUMN_NAME_CHARACTER_ID = "characterID";
        public static final String COLUMN_NAME_INDEX = "messageIndex";
        public static final String COLUMN_NAME_PAYLOAD = "payload";
        public static final String COLUMN_NAME_EXTRA_DATA = "extraData";
        public static final String COLUMN_NAME_MESSAGE_TYPE = "messageType";
        public static final String COLUMN_NAME_CONTENT_TYPE = "contentType";
        public static final String COLUMN_NAME_LANG = "lang";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_ORIGIN_PAYLOAD = "originPayload";
    }

    /**
     * Extra key columns found only in the notice table. Together with messageIndex they form its
     * composite primary key, so the same message index can be stored once for each notice type and
     * selected player/character pair.
     */
    public static class NoticeMessageEntry implements BaseColumns {
        private static final String COLUMN_NAME_NOTICE_TYPE = "noticeType";
        private static final String COLUMN_NAME_SELECT_PID = "selectPID";
        private static final String COLUMN_NAME_SELECT_CID = "selectCID";
    }

    /**
     * Registry with one row for each message, full-text or notice table that has been created.
     * Reads and inserts consult it instead of sqlite_master. The roomTag is empty for the notice
     * table.
     */
    public static class TableListEntry implements BaseColumns {
        public static final String TABLE_NAME = "TableList";
        public static final String COLUMN_NAME_TABLE_NAME = "myTableName";
        public static final String COLUMN_NAME_ROOMTAG = "roomTag";
    }

    public class DBHelper extends SQLiteOpenHelper {
        /**
         * Changing this number makes onUpgrade or onDowngrade wipe every table on existing
         * installs the next time the database is opened.
         */
        public static final int DATABASE_VERSION = 2;
        public static final String DATABASE_NAME = "Zalvovan.Talk";

        private static final String SQL_CREATE_TABLELIST_ENTRIES =
                "CREATE TABLE " + TableListEntry.TABLE_NAME + " (" +
                TableListEntry.COLUMN_NAME_TABLE_NAME + " TEXT PRIMARY KEY," +
                TableListEntry.COLUMN_NAME_ROOMTAG + " TEXT)";

        public DBHelper(Context context) {
            // The file name embeds the game code, giving "Zalvovan.Talk_" + code + ".db", so each
            // game on one device keeps a separate store.
            super(context, DATABASE_NAME+ "_" + Configuration.getGameCode() + ".db", null, DATABASE_VERSION);
        }

        /**
         * Only the registry is created here. Room and notice tables are created lazily by the
         * insert paths when the registry lacks them.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_TABLELIST_ENTRIES);
        }

        /**
         * Discards all stored data instead of migrating it. Names are collected from sqlite_master
         * and the cursor is closed before any DROP runs, so the catalog is not changed while it is
         * still being read.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // drop all tables
            List<String> tableList = new ArrayList<String>();
            Cursor c = null;
            try
            {
                c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
                while (c.moveToNext())
                {
                    tableList.add(c.getString(0));
                }
            }
            finally
            {
                if (c!=null) c.close();
            }

            for (String tableName : tableList) {
                // Each name is quoted so that tables whose room tag contains spaces or quotes are
                // still dropped.
                db.execSQL("DROP TABLE IF EXISTS "+quoteIdentifier(tableName));
            }
            // Only the empty registry is rebuilt. Until a room receives a new insert, reads for it
            // report "Message table is not exist", because isTableList finds no entry.
            onCreate(db);
        }
        /**
         * Without this override, SQLiteOpenHelper throws on a version decrease; routing it to
         * onUpgrade applies the same wipe-and-recreate in both directions.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Opening the databases here runs on the constructing thread, so any onCreate or onUpgrade
     * work happens during construction and not on the worker.
     */
    public TalkMessageHelper(Context context) {
        dbHelper = new DBHelper(context);
        writableDatabase = dbHelper.getWritableDatabase();
        readableDatabase = dbHelper.getReadableDatabase();
    }

    /**
     * Builds the room's base table, its full-text table and the delete trigger, then registers
     * both names. Callers invoke it only when the registry lacks the base table; IF NOT EXISTS
     * lets it succeed when the table exists but its registry entry does not.
     */
    private void createMessageTable(final Talk.TalkRoomID talkRoomID) {
        if (talkRoomID == null) {
            return;
        }

        if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            return;
        }

        String roomTag = talkRoomID.getRoomTag();
        String myTableName = getMessageTableName(roomTag);
        String ftsTableName = getFtsMessageTableName(roomTag);

        Log.d(TAG, "createMessageTable: " + myTableName);
        // A single INTEGER column declared as PRIMARY KEY becomes an alias of the SQLite rowid, so
        // the row id returned by replace() in insertMessage equals the message index.
        String createQuery = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(myTableName) + " (" +
                MessageEntry.COLUMN_NAME_PLAYER_ID + " TEXT, " +
                MessageEntry.COLUMN_NAME_CHARACTER_ID + " TEXT, " +
                MessageEntry.COLUMN_NAME_INDEX + " INTEGER, " +
                MessageEntry.COLUMN_NAME_PAYLOAD + " TEXT," +
                MessageEntry.COLUMN_NAME_EXTRA_DATA + " TEXT, " +
                MessageEntry.COLUMN_NAME_MESSAGE_TYPE + " INTEGER, " +
                MessageEntry.COLUMN_NAME_CONTENT_TYPE + " INTEGER, " +
                MessageEntry.COLUMN_NAME_LANG + " TEXT, " +
                MessageEntry.COLUMN_NAME_TIMESTAMP + " INTEGER," +
                MessageEntry.COLUMN_NAME_ORIGIN_PAYLOAD + " TEXT, " +
                "PRIMARY KEY(" + MessageEntry.COLUMN_NAME_INDEX + "))";

        String fts_createQuery = "";
        // On API level 15 and below the fts3 form is used, and it lacks IF NOT EXISTS, so on those
        // levels this statement throws if the full-text table already exists.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            // Only upto API level 15
            fts_createQuery = "CREATE VIRTUAL TABLE " + quoteIdentifier(ftsTableName) + " USING fts3 (content=" + DatabaseUtils.sqlEscapeString(myTableName) + ", "
                    + MessageEntry.COLUMN_NAME_PAYLOAD + ", " + MessageEntry.COLUMN_NAME_TIMESTAMP + ")";
        }
        else
        {
            // The content option names the base table as the external content source. The
            // full-text rows themselves are written in insertMessage with docid set to
            // messageIndex, which the search subquery and the trigger below both rely on.
            fts_createQuery = "CREATE VIRTUAL TABLE IF NOT EXISTS " + quoteIdentifier(ftsTableName) + " USING fts4 (content=" + DatabaseUtils.sqlEscapeString(myTableName) + ", "
                    + MessageEntry.COLUMN_NAME_PAYLOAD + ", " + MessageEntry.COLUMN_NAME_TIMESTAMP + ")";
        }

        writableDatabase.execSQL(createQuery);
        writableDatabase.execSQL(fts_createQuery);

        // trigger
        String trigger_query = "CREATE TRIGGER IF NOT EXISTS " + quoteIdentifier(myTableName + "_bd") + " BEFORE DELETE ON " + quoteIdentifier(myTableName) + " FOR EACH ROW BEGIN DELETE FROM " + quoteIdentifier(ftsTableName) + " WHERE docid=old." + MessageEntry.COLUMN_NAME_INDEX + "; END;";
        // The BEFORE DELETE trigger removes the full-text row whose docid equals the deleted row's
        // messageIndex, so deletes on the base table (for example from deleteOldMessages) also
        // clear the search entry. For room tag "lobby" the trigger is named Message_lobby_bd.
        writableDatabase.execSQL(trigger_query);
        // Registration comes last: if any execSQL above throws, no registry entry is written and
        // the next insert tries the creation again.
        insertRoomTagTableList(talkRoomID);
    }

    /**
     * One notice table serves every notice type and selection. It has no full-text companion, and
     * its fixed name needs no quoting.
     */
    private void createNoticeMessageTable() {
        String myTableName = getNoticeMessageTableName();
        Log.d(TAG, "createNoticeMessageTable: " + myTableName);
        // REPLACE in insertNoticeMessage relies on this composite key: a second message with the
        // same type, selected PID, selected CID and index overwrites the first.
        String createQuery = "CREATE TABLE IF NOT EXISTS " + myTableName + " (" +
                NoticeMessageEntry.COLUMN_NAME_NOTICE_TYPE + " INTEGER, " +
                NoticeMessageEntry.COLUMN_NAME_SELECT_PID + " TEXT, " +
                NoticeMessageEntry.COLUMN_NAME_SELECT_CID + " TEXT, " +
                MessageEntry.COLUMN_NAME_PLAYER_ID + " TEXT, " +
                MessageEntry.COLUMN_NAME_CHARACTER_ID + " TEXT, " +
                MessageEntry.COLUMN_NAME_INDEX + " INTEGER, " +
                MessageEntry.COLUMN_NAME_PAYLOAD + " TEXT," +
                MessageEntry.COLUMN_NAME_EXTRA_DATA + " TEXT, " +
                MessageEntry.COLUMN_NAME_MESSAGE_TYPE + " INTEGER, " +
                MessageEntry.COLUMN_NAME_CONTENT_TYPE + " INTEGER, " +
                MessageEntry.COLUMN_NAME_LANG + " TEXT, " +
                MessageEntry.COLUMN_NAME_TIMESTAMP + " INTEGER, " +
                MessageEntry.COLUMN_NAME_ORIGIN_PAYLOAD + " TEXT, " +
                "PRIMARY KEY(" + NoticeMessageEntry.COLUMN_NAME_NOTICE_TYPE + ", " + NoticeMessageEntry.COLUMN_NAME_SELECT_PID + ", " + NoticeMessageEntry.COLUMN_NAME_SELECT_CID + ", " + MessageEntry.COLUMN_NAME_INDEX + "))";
        writableDatabase.execSQL(createQuery);
        insertTableList(myTableName);
    }

    /**
     * Reverses createMessageTable: drops the base and full-text tables, then removes both registry
     * rows so the next insert recreates them.
     */
    private void dropMessageTable(Talk.TalkRoomID talkRoomID) {
        if (talkRoomID == null) {
            return;
        }

        if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            return;
        }

        String roomTag = talkRoomID.getRoomTag();
        String myTableName = getMessageTableName(roomTag);
        String ftsTableName = getFtsMessageTableName(roomTag);

        Log.d(TAG, "dropMessageTable: " + myTableName);
        String dropQuery = "DROP TABLE IF EXISTS " + quoteIdentifier(myTableName);
        String fts_dropQuery = "DROP TABLE IF EXISTS " + quoteIdentifier(ftsTableName);
        writableDatabase.execSQL(dropQuery);
        writableDatabase.execSQL(fts_dropQuery);
        deleteRoomTagTableList(talkRoomID);
    }

    /**
     * Writes two registry rows for the room, one for the base table and one for the full-text
     * table. Because the table name is the primary key, a repeated registration makes insert()
     * return -1 instead of throwing, leaving the existing rows unchanged.
     */
    private void insertRoomTagTableList(Talk.TalkRoomID talkRoomID) {
        if (talkRoomID == null) {
            return;
        }

        if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            return;
        }

        String roomTag = talkRoomID.getRoomTag();
        String myTableName = getMessageTableName(roomTag);
        String ftsTableName = getFtsMessageTableName(roomTag);

        ContentValues values = new ContentValues();
        values.put(TableListEntry.COLUMN_NAME_TABLE_NAME, myTableName);
        values.put(TableListEntry.COLUMN_NAME_ROOMTAG, roomTag);

        ContentValues fts_values = new ContentValues();
        fts_values.put(TableListEntry.COLUMN_NAME_TABLE_NAME, ftsTableName);
        fts_values.put(TableListEntry.COLUMN_NAME_ROOMTAG, roomTag);

        writableDatabase.insert(TableListEntry.TABLE_NAME, null, values);
        writableDatabase.insert(TableListEntry.TABLE_NAME, null, fts_values);
    }

    /**
     * Registers a table that has no room, storing an empty roomTag. Only the notice table goes
     * through here.
     */
    private void insertTableList(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(TableListEntry.COLUMN_NAME_TABLE_NAME, tableName);
        values.put(TableListEntry.COLUMN_NAME_ROOMTAG, "");
        writableDatabase.insert(TableListEntry.TABLE_NAME, null, values);
    }

    /**
     * Returns every registered name, including full-text and notice tables, in no particular
     * order; an empty registry gives an empty list.
     */
    private List<String> getTableList() {
        String[] projection = {
                TableListEntry.COLUMN_NAME_TABLE_NAME,
        };
        List<String> tableList = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = readableDatabase.query(
                    TableListEntry.TABLE_NAME,      // The table name to query
                    projection,            // The array of columns to return
                    null,            // The columns for the WHERE clause
                    null,         // The values for the WHERE clause
                    null,            // Don't group the rows
                    null,             // Don't filter by row groups
                    null           // The sort order
            );

            while (cursor.moveToNext()) {
                tableList.add(cursor.getString(cursor.getColumnIndexOrThrow(TableListEntry.COLUMN_NAME_TABLE_NAME)));
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return tableList;
    }

    /**
     * Removes both of the room's registry rows in one DELETE by matching either name.
     */
    private void deleteRoomTagTableList(Talk.TalkRoomID talkRoomID) {
        if (talkRoomID == null) {
            return;
        }

        if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
            return;
        }

        String roomTag = talkRoomID.getRoomTag();
        String myTableName = getMessageTableName(roomTag);
        String ftsTableName = getFtsMessageTableName(roomTag);

        String selection = TableListEntry.COLUMN_NAME_TABLE_NAME + " = ? OR " + TableListEntry.COLUMN_NAME_TABLE_NAME + " = ?";
        String[] selectionArgs = {myTableName, ftsTableName};
        writableDatabase.delete(TableListEntry.TABLE_NAME, selection, selectionArgs);
    }

    /**
     * Answers from the registry alone, not from sqlite_master, so it is true only for tables this
     * class registered.
     */
    private boolean isTableList(String tableName) {
        String[] projection = {
                TableListEntry.COLUMN_NAME_TABLE_NAME,
        };
        String selection = TableListEntry.COLUMN_NAME_TABLE_NAME + " = ?";
        String[] selectionArgs = {tableName};

        int tableListCount = 0;
        Cursor cursor = null;
        try {
            cursor = readableDatabase.query(
                    TableListEntry.TABLE_NAME,      // The table name to query
                    projection,            // The array of columns to return
                    selection,            // The columns for the WHERE clause
                    selectionArgs,         // The values for the WHERE clause
                    null,            // Don't group the rows
                    null,             // Don't filter by row groups
                    null           // The sort order
            );

            tableListCount = cursor.getCount();
        } finally {
            if (cursor != null) cursor.close();
        }

        // The table name is the registry's primary key, so the count is either 0 or 1.
        return (tableListCount > 0);
    }

    /**
     * Queues an upsert of the messages into the room's tables inside one transaction, then reports
     * the last list element's index through onInsertMessage.
     */
    public void insertMessage(final Talk.TalkRoomID talkRoomID, final List<Talk.TalkMessage> talkMessageList) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (talkRoomID == null) {
                    listener.onInsertMessage(-1);
                    return;
                }

                if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
                    listener.onInsertMessage(-1);
                    return;
                }

                String roomTag = talkRoomID.getRoomTag();
                String myTableName = getMessageTableName(roomTag);
                String ftsTableName = getFtsMessageTableName(roomTag);

                // The table is created before the empty-list check, so an empty or null list still
                // creates and registers the room's tables before -2 is reported.
                boolean isHasTable = isTableList(myTableName);
                if (!isHasTable)
                    createMessageTable(talkRoomID);

                if (talkMessageList == null || talkMessageList.size() == 0) {
                    listener.onInsertMessage(-2);
                    return;
                }

                // A single transaction commits all rows together and avoids one commit per row.
                writableDatabase.beginTransaction();

                // A null message, or one without a user, is skipped silently; it does not change
                // the index reported at the end, which always comes from the list's last element.
                for (Talk.TalkMessage msg : talkMessageList) {
                    ContentValues values = new ContentValues();
                    if (msg == null) {
                        continue;
                    }

                    if (msg.getUser() == null) {
                        continue;
                    }

                    values.put(MessageEntry.COLUMN_NAME_PLAYER_ID, msg.getUser().getPlayerID());
                    values.put(MessageEntry.COLUMN_NAME_CHARACTER_ID, msg.getUser().getCharacterID());
                    values.put(MessageEntry.COLUMN_NAME_INDEX, msg.getIndex());
                    values.put(MessageEntry.COLUMN_NAME_PAYLOAD, msg.getPayload());
                    values.put(MessageEntry.COLUMN_NAME_EXTRA_DATA, msg.getExtraData());
                    values.put(MessageEntry.COLUMN_NAME_MESSAGE_TYPE, msg.getMessageType());
                    values.put(MessageEntry.COLUMN_NAME_CONTENT_TYPE, msg.getContentType());
                    values.put(MessageEntry.COLUMN_NAME_LANG, msg.getLang());
                    values.put(MessageEntry.COLUMN_NAME_TIMESTAMP, msg.getTimestamp());
                    values.put(MessageEntry.COLUMN_NAME_ORIGIN_PAYLOAD, msg.getOriginPayload());

                    // REPLACE overwrites any stored row with the same messageIndex. Because
                    // messageIndex aliases the rowid, the return value is the index itself, or -1
                    // on failure.
                    long newRowId = writableDatabase.replace(quoteIdentifier(myTableName), null, values);

                    // The full-text row is written only for a positive row id. A message with
                    // index 0 or below is stored in the base table but not in the search index;
                    // for example, index 0 gives newRowId 0 and the block is skipped.
                    if (newRowId > 0) {
                        ContentValues fts_values = new ContentValues();
                        // docid equal to messageIndex ties each full-text entry to its base row
                        // for the MATCH subquery and the delete trigger.
                        fts_values.put("docid", msg.getIndex());
                        fts_values.put(MessageEntry.COLUMN_NAME_PAYLOAD, msg.getPayload());
                        fts_values.put(MessageEntry.COLUMN_NAME_TIMESTAMP, msg.getTimestamp());
                        writableDatabase.replace(quoteIdentifier(ftsTableName), null, fts_values);
                    }
                }

                // setTransactionSuccessful must come before endTransaction; otherwise
                // endTransaction rolls back every row written above.
                writableDatabase.setTransactionSuccessful();
                writableDatabase.endTransaction();
                Log.d(TAG, "insertMessage: " + myTableName);
                // For messages with indices 5, 6 and 7 in that order the callback gets 7. For the
                // order 7, 6, 5 it gets 5, since the last element is used rather than the largest
                // index.
                long idx = talkMessageList.get(talkMessageList.size() - 1).getIndex();
                listener.onInsertMessage(idx);
            }
        };

        dataExecutor.execute(r);
    }

    /**
     * Queues a purge of old rows from every registered table; no listener callback reports
     * completion.
     */
    public void deleteOldMessages(final int deleteDay) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "deleteDay: " + deleteDay);
                // The list holds the base, full-text and notice tables alike, so the same
                // timestamp rule is applied to each of them.
                List<String> tableList = getTableList();
                for (String tableName : tableList) {
                    // Timestamps are stored in milliseconds: SQLite integer division by 1000 gives
                    // Unix seconds, compared with the current UTC time minus deleteDay days. With
                    // deleteDay 7, rows dated exactly seven days ago or earlier are removed.
                    String rawQuery = "DELETE FROM " + quoteIdentifier(tableName) + " WHERE datetime(timestamp/1000, 'unixepoch') <= datetime('now','-"+deleteDay+" day')";
                    writableDatabase.execSQL(rawQuery);
                }
            }
        };
        dataExecutor.execute(r);
    }

    /**
     * Queues a read of up to count consecutive indices in one room, starting at index and going
     * forward or backward. When isConditionCheck is set, it first checks that the stored indices
     * form an unbroken run covering the whole requested range.
     */
    public void readMessage(final Talk.TalkRoomID talkRoomID, final long index, final int count, final boolean forwardOrder, final boolean originMessage, final boolean isConditionCheck, final long sequence) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The request arguments are echoed in every error reply so the listener can match
                // it to its request. The success reply below is a separate map carrying only the
                // room, the messages and the sequence.
                Map<String, Object> all_result = new HashMap<>();
                all_result.put("talkRoomID", talkRoomID);
                all_result.put("index", index);
                all_result.put("count", count);
                all_result.put("forwardOrder", forwardOrder);
                all_result.put("originMessage", originMessage);
                all_result.put("sequence", sequence);

                if (talkRoomID == null) {
                    // Every failure in this class uses the same code, 65538, and only the message
                    // text tells the cases apart.
                    Result error = new Result(65538, "talkRoomID is null");
                    all_result.put("result", error);
                    listener.onReadMessage(all_result);
                    return;
                }

                if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
                    Result error = new Result(65538, "talkRoomID.roomTag is null or empty");
                    all_result.put("result", error);
                    listener.onReadMessage(all_result);
                    return;
                }

                String roomTag = talkRoomID.getRoomTag();
                String myTableName = getMessageTableName(roomTag);
                boolean isHasTable = isTableList(myTableName);
                if (!isHasTable) {
                    Result error = new Result(65538, "Message table is not exist");
                    all_result.put("result", error);
                    listener.onReadMessage(all_result);
                    return;
                }

                String orderBy = "";
                long startIndex = 0;
                long endIndex = 0;

                // Forward with index 10 and count 5 gives the range 10..14 in ascending order.
                // Backward with index 14 and count 5 gives the same range, 10..14, in descending
                // order.
                if (forwardOrder) {
                    orderBy = "ASC";
                    startIndex = index;
                    endIndex = index + count - 1;
                } else {
                    orderBy = "DESC";
                    startIndex = index - count + 1;
                    endIndex = index;
                }

                // A negative start is raised to 1, while a start of exactly 0 is kept. For
                // example, backward with index 2 and count 5 gives start -3, which becomes 1, so
                // the range is 1..2.
                if (startIndex < 0)
                    startIndex = 1;

                String[] projection = {
                    MessageEntry.COLUMN_NAME_PLAYER_ID,
                    MessageEntry.COLUMN_NAME_CHARACTER_ID,
                    MessageEntry.COLUMN_NAME_INDEX,
                    MessageEntry.COLUMN_NAME_PAYLOAD,
                    MessageEntry.COLUMN_NAME_EXTRA_DATA,
                    MessageEntry.COLUMN_NAME_MESSAGE_TYPE,
                    MessageEntry.COLUMN_NAME_CONTENT_TYPE,
                    MessageEntry.COLUMN_NAME_LANG,
                    MessageEntry.COLUMN_NAME_TIMESTAMP,
                    MessageEntry.COLUMN_NAME_ORIGIN_PAYLOAD
                };

                // Both bounds are numeric values built from longs and are concatenated directly,
                // so no selection arguments are needed.
                String selection = MessageEntry.COLUMN_NAME_INDEX + " >= " + startIndex + " AND " + MessageEntry.COLUMN_NAME_INDEX + " <= " + endIndex;
                String sortOrder = MessageEntry.COLUMN_NAME_INDEX + " " + orderBy;

                List<Talk.TalkMessage> tmpTalkMessageList = new ArrayList<>();

                Cursor cursor = null;
                try {
                    cursor = readableDatabase.query(
                            quoteIdentifier(myTableName),      // The table name to query
                            projection,            // The array of columns to return
                            selection,            // The columns for the WHERE clause
                            null,         // The values for the WHERE clause
                            null,            // Don't group the rows
                            null,             // Don't filter by row groups
                            sortOrder           // The sort order
                    );

                    // The first and last rows of the sorted cursor give the lowest and highest
                    // stored indices in the range. The check passes only if there are no gaps and
                    // both ends of the requested range are present.
                    if (isConditionCheck) {
                        long checkStartIdx = startIndex;
                        long checkEndIdx = endIndex;
                        // In ascending order the last row holds the highest index; in descending
                        // order it holds the lowest. If the cursor is empty, both check values
                        // keep the requested bounds.
                        if (cursor.moveToLast()) {
                            if (forwardOrder)
                                checkEndIdx = cursor.getLong(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                            else
                                checkStartIdx = cursor.getLong(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                        }
                        if (cursor.moveToFirst()) {
                            if (forwardOrder)
                                checkStartIdx = cursor.getLong(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                            else
                                checkEndIdx = cursor.getLong(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                        }
                        // After moveToFirst this moves the cursor to position -1, so the
                        // moveToNext loop below starts at the first row and does not skip it.
                        cursor.moveToPrevious();
                        // With stored indices 10, 11, 13 and 14 in the range 10..14, the cursor
                        // count is 4 while checkCount is 14 - 10 + 1 = 5, so there is a gap. An
                        // empty cursor gives 0 against 5.
                        long checkCount = checkEndIdx - checkStartIdx + 1;
                        Log.d(TAG, "data Match Count: " + cursor.getCount() + ", " + checkCount);

                        // A gap, or no rows at all, tells the listener to fetch the whole original
                        // request again.
                        if (cursor.getCount() != checkCount) {
                            Result error = new Result(65538, "message is not match");
                            all_result.put("result", error);
                            all_result.put("changeIndex", index);
                            all_result.put("changeCount", count);
                            listener.onReadMessage(all_result);
                            return;
                        }

                        // With no gap but a short run, the reply names only the missing part of
                        // the range, so the caller can fetch just that part.
                        if (startIndex != checkStartIdx || endIndex != checkEndIdx) {
                            Result error = new Result(65538, "message is not match");
                            all_result.put("result", error);
                            Log.d(TAG, "index: " + startIndex + ", " + checkStartIdx + ", " + endIndex + ", " + checkEndIdx);
                            // Forward 10..14 with rows 10..12 stored gives changeIndex 13 and
                            // changeCount 2. Backward 10..14 with rows 10..12 gives changeIndex 14
                            // and changeCount 2, a backward read covering 13..14.
                            if (startIndex == checkStartIdx) {
                                if (forwardOrder)
                                    all_result.put("changeIndex", checkEndIdx + 1);
                                else
                                    all_result.put("changeIndex", endIndex);

                                all_result.put("changeCount", (int)(endIndex-checkEndIdx));
                            } else if (endIndex == checkEndIdx) {
                                if (forwardOrder)
                                    all_result.put("changeIndex", startIndex);
                                else
                                    all_result.put("changeIndex", checkStartIdx - 1);

                                all_result.put("changeCount", (int)(checkStartIdx-startIndex));
                            } else {
                                // Both ends are missing, so the whole original request is sent
                                // back.
                                all_result.put("changeIndex", index);
                                all_result.put("changeCount", count);
                            }
                            listener.onReadMessage(all_result);
                            return;
                        }
                    }

                    // Rows arrive in the requested direction, so the list is ascending for forward
                    // reads and descending for backward reads.
                    while (cursor.moveToNext()) {
                        String userPID = cursor.getString(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_PLAYER_ID));
                        String userCID = cursor.getString(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_CHARACTER_ID));
                        long index = cursor.getLong(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                        String payload = cursor.getString(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_PAYLOAD));
                        String extraData = cursor.getString(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_EXTRA_DATA));
                        int messageType = cursor.getInt(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_MESSAGE_TYPE));
                        int contentType = cursor.getInt(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_CONTENT_TYPE));
                        String lang = cursor.getString(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_LANG));
                        long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_TIMESTAMP));

                        Talk.TalkUser talkUser = new Talk.TalkUser();
                        talkUser.setPlayerID(userPID);
                        talkUser.setCharacterID(userCID);

                        Talk.TalkMessage talkMsg = new Talk.TalkMessage();
                        talkMsg.setTalkUser(talkUser);
                        talkMsg.setIndex(index);
                        talkMsg.setPayload(payload);
                        talkMsg.setExtraData(extraData);
                        talkMsg.setMessageType(messageType);
                        talkMsg.setContentType(contentType);
                        talkMsg.setLang(lang);
                        talkMsg.setTimestamp(timestamp);
                        // The original payload column is read only on request; otherwise it is
                        // left unset on the returned message.
                        if (originMessage) {
                            String originPayload = cursor.getString(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_ORIGIN_PAYLOAD));
                            talkMsg.setOriginPayload(originPayload);
                        }

                        tmpTalkMessageList.add(talkMsg);
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }

                // The reply holds a fresh room ID carrying only the room tag, not the caller's
                // object.
                Result success = new Result(0, "Success");
                Map<String, Object> result = new HashMap<>();
                Talk.TalkRoomID resultRoomID = new Talk.TalkRoomID();
                resultRoomID.setRoomTag(roomTag);
                result.put("result", success);
                result.put("talkRoomID", resultRoomID);
                result.put("talkMessageList", tmpTalkMessageList);
                result.put("sequence", sequence);
                Log.d(TAG, "readMessage: " + myTableName + ", " + tmpTalkMessageList.size());
                listener.onReadMessage(result);
            }
        };
        dataExecutor.execute(r);
    }

    /**
     * Queues a keyword search in one room and returns up to count matches starting at index in the
     * given direction. Full-text MATCH is used by default; likeSearch selects a substring scan
     * instead.
     */
    public void searchMessage(final Talk.TalkRoomID talkRoomID, final String keyword, final long index, final int count, final boolean likeSearch, final boolean forwardOrder, final long sequence) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Each error path still delivers an empty, non-null list along with the caller's
                // own room ID.
                if (talkRoomID == null) {
                    Result result = new Result(65538, "talkRoomID is null");
                    Map<String, Object> search_result = new HashMap<>();
                    List<Talk.TalkMessage> tmpTalkMessageList = new ArrayList<>();

                    search_result.put("result", result);
                    search_result.put("talkRoomID", talkRoomID);
                    listener.onSearchMessage(search_result, tmpTalkMessageList, sequence);
                    return;
                }

                if (TextUtils.isEmpty(talkRoomID.getRoomTag())) {
                    Result result = new Result(65538, "talkRoomID.roomTag is null or empty");
                    Map<String, Object> search_result = new HashMap<>();
                    List<Talk.TalkMessage> tmpTalkMessageList = new ArrayList<>();

                    search_result.put("result", result);
                    search_result.put("talkRoomID", talkRoomID);
                    listener.onSearchMessage(search_result, tmpTalkMessageList, sequence);
                    return;
                }

                String roomTag = talkRoomID.getRoomTag();
                String myTableName = getMessageTableName(roomTag);
                String ftsTableName = getFtsMessageTableName(roomTag);
                boolean isHasTable = isTableList(myTableName);
                if (!isHasTable) {
                    Result error = new Result(65538, "Message table is not exist");
                    Map<String, Object> search_result = new HashMap<>();
                    List<Talk.TalkMessage> tmpTalkMessageList = new ArrayList<>();

                    search_result.put("result", error);
                    search_result.put("talkRoomID", talkRoomID);
                    listener.onSearchMessage(search_result, tmpTalkMessageList, sequence);
                    return;
                }

                // The keyword is bound unchanged for the full-text path; the LIKE path below
                // rewraps it.
                String query_ = keyword;
                long count_ = count;
                String orderBy = "";
                String comparator = "";
                // Forward means indices at or above index, ascending; backward means at or below
                // index, descending. The limit then keeps the nearest count matches in that
                // direction.
                if (forwardOrder) {
                    comparator = " >= ";
                    orderBy = "ASC";
                } else {
                    comparator = " <= ";
                    orderBy = "DESC";
                }

                StringBuilder selectQuery = new StringBuilder();
                // The subquery picks at most count docids that match the keyword on the right side
                // of index, and the outer query loads the full base rows for them. Index and count
                // are numbers appended to the text; only the keyword is bound.
                if (!likeSearch) {
                    selectQuery.append("SELECT * FROM ")
                            .append(quoteIdentifier(myTableName))
                            .append(" WHERE messageIndex")
                        .append(" IN (SELECT docid FROM ").append(quoteIdentifier(ftsTableName)).append(" WHERE ").append(quoteIdentifier(ftsTableName)).append(" MATCH ? AND docid").append(comparator).append(index).append(" ORDER").append(" BY docid ").append(orderBy).append(" LIMIT ").append(count_).append(")");
                } else {
                    // This path scans the base table's payload column directly, so it also finds
                    // messages that have no full-text row. SQLite LIKE is case-insensitive for
                    // ASCII letters, and a % or _ inside the keyword also acts as a wildcard.
                    selectQuery.append("SELECT * FROM ").append(quoteIdentifier(myTableName)).append(" WHERE ").append(MessageEntry.COLUMN_NAME_PAYLOAD).append(" LIKE ?").append(" AND ").append(MessageEntry.COLUMN_NAME_INDEX).append(comparator).append(index).append(" ORDER BY ").append(MessageEntry.COLUMN_NAME_INDEX).append(" ").append(orderBy).append(" LIMIT ").append(count_);
                    query_ = "%" + keyword + "%";
                }

                // Both query forms contain exactly one placeholder, so one argument serves either
                // path.
                String[] selectionArgs = { query_ };

                List<Talk.TalkMessage> tmpTalkMessageList = new ArrayList<>();

                Cursor cursor = null;
                try {
                    cursor = readableDatabase.rawQuery(
                            selectQuery.toString(),
                            selectionArgs
                    );

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String userPID = cursor.getString(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_PLAYER_ID));
                            String userCID = cursor.getString(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_CHARACTER_ID));
                            long index = cursor.getLong(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                            String payload = cursor.getString(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_PAYLOAD));
                            String extraData = cursor.getString(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_EXTRA_DATA));
                            int messageType = cursor.getInt(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_MESSAGE_TYPE));
                            int contentType = cursor.getInt(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_CONTENT_TYPE));
                            String lang = cursor.getString(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_LANG));
                            long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_TIMESTAMP));
                            // Unlike readMessage, search always fills in the original payload.
                            String originPayload = cursor.getString(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_ORIGIN_PAYLOAD));

                            Talk.TalkUser talkUser = new Talk.TalkUser();
                            talkUser.setPlayerID(userPID);
                            talkUser.setCharacterID(userCID);

                            Talk.TalkMessage talkMsg = new Talk.TalkMessage();
                            talkMsg.setTalkUser(talkUser);
                            talkMsg.setIndex(index);
                            talkMsg.setPayload(payload);
                            talkMsg.setExtraData(extraData);
                            talkMsg.setMessageType(messageType);
                            talkMsg.setContentType(contentType);
                            talkMsg.setLang(lang);
                            talkMsg.setTimestamp(timestamp);
                            talkMsg.setOriginPayload(originPayload);

                            tmpTalkMessageList.add(talkMsg);
                        }
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }

                // Results are always returned from newest to oldest index, whatever the direction,
                // because the full-text outer query has no ORDER BY. For example, a forward search
                // from 10 that matches 10, 12 and 15 is returned as 15, 12, 10.
                Collections.sort(tmpTalkMessageList, new Comparator<Talk.TalkMessage>() {
                    @Override
                    public int compare(Talk.TalkMessage o1, Talk.TalkMessage o2) {
                        if (o1.getIndex() < o2.getIndex()) return 1;
                        else if (o1.getIndex() > o2.getIndex()) return -1;
                        return 0;
                    }
                });


                Result success = new Result(0, "Success");
                Map<String, Object> search_result = new HashMap<>();
                Talk.TalkRoomID resultRoomID = new Talk.TalkRoomID();
                resultRoomID.setRoomTag(roomTag);

                search_result.put("result", success);
                search_result.put("talkRoomID", resultRoomID);

                Log.d(TAG, "searchMessage: " + myTableName);
                listener.onSearchMessage(search_result, tmpTalkMessageList, sequence);
            }
        };
        dataExecutor.execute(r);
    }

    /**
     * Queues an upsert of the messages into the shared notice table under the given notice type
     * and selected player/character, reporting through onInsertNoticeMessage with the same -1, -2
     * or last-index codes as insertMessage.
     */
    public void insertNoticeMessage(final String selectPID, final String selectCID, final int noticeType, final List<Talk.TalkMessage> talkMessageList) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // A negative notice type is rejected before any table is created.
                if (noticeType < 0) {
                    listener.onInsertNoticeMessage(-1);
                    return;
                }

                String myTableName = getNoticeMessageTableName();
                boolean isHasTable = isTableList(myTableName);
                // Unlike insertMessage, an empty list here still creates the table before -2 is
                // reported.
                if (!isHasTable)
                    createNoticeMessageTable();

                if (talkMessageList == null || talkMessageList.size() == 0) {
                    listener.onInsertNoticeMessage(-2);
                    return;
                }

                writableDatabase.beginTransaction();

                for (Talk.TalkMessage msg : talkMessageList) {
                    ContentValues values = new ContentValues();
                    if (msg == null) {
                        continue;
                    }
                    if (msg.getUser() == null) {
                        continue;
                    }
                    // A null CID is stored as an empty string, which matches the empty-string
                    // substitution that readNoticeMessage applies on its query side.
                    String selectCID_ = selectCID;
                    if (selectCID_ == null) {
                        selectCID_ = "";
                    }
                    values.put(NoticeMessageEntry.COLUMN_NAME_NOTICE_TYPE, noticeType);
                    values.put(NoticeMessageEntry.COLUMN_NAME_SELECT_PID, selectPID);
                    values.put(NoticeMessageEntry.COLUMN_NAME_SELECT_CID, selectCID_);
                    values.put(MessageEntry.COLUMN_NAME_PLAYER_ID, msg.getUser().getPlayerID());
                    values.put(MessageEntry.COLUMN_NAME_CHARACTER_ID, msg.getUser().getCharacterID());
                    values.put(MessageEntry.COLUMN_NAME_INDEX, msg.getIndex());
                    values.put(MessageEntry.COLUMN_NAME_PAYLOAD, msg.getPayload());
                    values.put(MessageEntry.COLUMN_NAME_EXTRA_DATA, msg.getExtraData());
                    values.put(MessageEntry.COLUMN_NAME_MESSAGE_TYPE, msg.getMessageType());
                    values.put(MessageEntry.COLUMN_NAME_CONTENT_TYPE, msg.getContentType());
                    values.put(MessageEntry.COLUMN_NAME_LANG, msg.getLang());
                    values.put(MessageEntry.COLUMN_NAME_TIMESTAMP, msg.getTimestamp());
                    values.put(MessageEntry.COLUMN_NAME_ORIGIN_PAYLOAD, msg.getOriginPayload());

                    // The notice table has no full-text companion, so only this row is written; a
                    // matching composite key is overwritten.
                    writableDatabase.replace(myTableName, null, values);
                }

                writableDatabase.setTransactionSuccessful();
                writableDatabase.endTransaction();
                Log.d(TAG, "insertNoticeMessage: " + myTableName);
                // As in insertMessage, the reported index is that of the last list element, even
                // when that element was skipped.
                long idx = talkMessageList.get(talkMessageList.size() - 1).getIndex();
                listener.onInsertNoticeMessage(idx);
            }
        };
        dataExecutor.execute(r);
    }

    /**
     * Queues a range read from the notice table, filtered to one notice type and selected
     * player/character. Range arithmetic, the condition check and the repair hints match
     * readMessage.
     */
    public void readNoticeMessage(final String selectPID, final String selectCID, final int noticeType, final long index, final int count, final boolean forwardOrder, final boolean isConditionCheck, final long sequence) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Map<String, Object> result = new HashMap<>();
                result.put("noticeType", noticeType);
                result.put("index", index);
                result.put("count", count);
                result.put("forwardOrder", forwardOrder);
                result.put("sequence", sequence);

                // There is a single shared notice table, so only its registry entry is checked.
                String myTableName = getNoticeMessageTableName();
                boolean isHasTable = isTableList(myTableName);

                if (!isHasTable) {
                    Result error = new Result(65538, "Message table is not exist");
                    result.put("result", error);
                    listener.onReadNoticeMessage(result);
                    return;
                }

                String orderBy = "";
                long startIndex = 0;
                long endIndex = 0;

                if (forwardOrder) {
                    orderBy = "ASC";
                    startIndex = index;
                    endIndex = index + count - 1;
                } else {
                    orderBy = "DESC";
                    startIndex = index - count + 1;
                    endIndex = index;
                }

                if (startIndex < 0)
                    startIndex = 1;

                String[] projection = {
                    MessageEntry.COLUMN_NAME_PLAYER_ID,
                    MessageEntry.COLUMN_NAME_CHARACTER_ID,
                    MessageEntry.COLUMN_NAME_INDEX,
                    MessageEntry.COLUMN_NAME_PAYLOAD,
                    MessageEntry.COLUMN_NAME_EXTRA_DATA,
                    MessageEntry.COLUMN_NAME_MESSAGE_TYPE,
                    MessageEntry.COLUMN_NAME_CONTENT_TYPE,
                    MessageEntry.COLUMN_NAME_LANG,
                    MessageEntry.COLUMN_NAME_TIMESTAMP,
                    MessageEntry.COLUMN_NAME_ORIGIN_PAYLOAD
                };

                // A null PID or CID becomes an empty string because Android rejects null selection
                // arguments. This also matches the empty CID written for a null CID in
                // insertNoticeMessage.
                String selectPID_ = selectPID;
                if (selectPID_ == null) {
                    selectPID_ = "";
                }
                String selectCID_ = selectCID;
                if (selectCID_ == null) {
                    selectCID_ = "";
                }

                // The notice type and index bounds are numbers written into the text; only the PID
                // and CID are bound.
                String selection = NoticeMessageEntry.COLUMN_NAME_NOTICE_TYPE + " = " + noticeType + " AND " + NoticeMessageEntry.COLUMN_NAME_SELECT_PID + " = ? AND " + NoticeMessageEntry.COLUMN_NAME_SELECT_CID + " = ?"+ " AND " + MessageEntry.COLUMN_NAME_INDEX + " >= " + startIndex + " AND " + MessageEntry.COLUMN_NAME_INDEX + " <= " + endIndex;
                String[] selectionArgs = { selectPID_, selectCID_ };
                String sortOrder = MessageEntry.COLUMN_NAME_INDEX + " " + orderBy;

                List<Talk.TalkMessage> tmpTalkMessageList = new ArrayList<>();

                Cursor cursor = null;
                try {
                    cursor = readableDatabase.query(
                            myTableName,      // The table name to query
                            projection,            // The array of columns to return
                            selection,            // The columns for the WHERE clause
                            selectionArgs,         // The values for the WHERE clause
                            null,            // Don't group the rows
                            null,             // Don't filter by row groups
                            sortOrder           // The sort order
                    );

                    if (isConditionCheck) {
                        long checkStartIdx = startIndex;
                        long checkEndIdx = endIndex;
                        if (cursor.moveToLast()) {
                            if (forwardOrder)
                                checkEndIdx = cursor.getLong(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                            else
                                checkStartIdx = cursor.getLong(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                        }
                        if (cursor.moveToFirst()) {
                            if (forwardOrder)
                                checkStartIdx = cursor.getLong(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                            else
                                checkEndIdx = cursor.getLong(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                        }
                        // Returns the cursor to position -1 so that the loop below reads the first
                        // row as well.
                        cursor.moveToPrevious();
                        long checkCount = checkEndIdx - checkStartIdx + 1;
                        Log.d(TAG, "data Match Count: " + cursor.getCount() + ", " + checkCount);

                        // As in readMessage, a gap or an empty result asks for the whole original
                        // request again.
                        if (cursor.getCount() != checkCount) {
                            Result error = new Result(65538, "message is not match");
                            result.put("result", error);
                            result.put("changeIndex", index);
                            result.put("changeCount", count);
                            listener.onReadNoticeMessage(result);
                            return;
                        }

                        // The partial-range hints follow the same arithmetic as readMessage, for
                        // example forward 10..14 with rows 10..12 gives changeIndex 13 and
                        // changeCount 2.
                        if (startIndex != checkStartIdx || endIndex != checkEndIdx) {
                            Result error = new Result(65538, "message is not match");
                            result.put("result", error);
                            Log.d(TAG, "index: " + startIndex + ", " + checkStartIdx + ", " + endIndex + ", " + checkEndIdx);
                            if (startIndex == checkStartIdx) {
                                if (forwardOrder)
                                    result.put("changeIndex", checkEndIdx + 1);
                                else
                                    result.put("changeIndex", endIndex);

                                result.put("changeCount", (int)(endIndex-checkEndIdx));
                            } else if (endIndex == checkEndIdx) {
                                if (forwardOrder)
                                    result.put("changeIndex", startIndex);
                                else
                                    result.put("changeIndex", checkStartIdx - 1);

                                result.put("changeCount", (int)(checkStartIdx-startIndex));
                            } else {
                                result.put("changeIndex", index);
                                result.put("changeCount", count);
                            }
                            listener.onReadNoticeMessage(result);
                            return;
                        }
                    }

                    while (cursor.moveToNext()) {
                        String userPID = cursor.getString(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_PLAYER_ID));
                        String userCID = cursor.getString(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_CHARACTER_ID));
                        long index = cursor.getLong(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_INDEX));
                        String payload = cursor.getString(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_PAYLOAD));
                        String extraData = cursor.getString(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_EXTRA_DATA));
                        int messageType = cursor.getInt(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_MESSAGE_TYPE));
                        int contentType = cursor.getInt(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_CONTENT_TYPE));
                        String lang = cursor.getString(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_LANG));
                        long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(MessageEntry.COLUMN_NAME_TIMESTAMP));

                        Talk.TalkUser talkUser = new Talk.TalkUser();
                        talkUser.setPlayerID(userPID);
                        talkUser.setCharacterID(userCID);

                        Talk.TalkMessage talkMsg = new Talk.TalkMessage();
                        talkMsg.setTalkUser(talkUser);
                        talkMsg.setIndex(index);
                        talkMsg.setPayload(payload);
                        talkMsg.setExtraData(extraData);
                        talkMsg.setMessageType(messageType);
                        talkMsg.setContentType(contentType);
                        talkMsg.setLang(lang);
                        talkMsg.setTimestamp(timestamp);

                        tmpTalkMessageList.add(talkMsg);
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }


                Result success = new Result(0, "Success");
                // The echo map is replaced, so a success reply carries only the result,
                // noticeType, talkMessageList and sequence; index, count and forwardOrder appear
                // only in error replies.
                result = new HashMap<>();

                result.put("result", success);
                result.put("noticeType", noticeType);
                result.put("talkMessageList", tmpTalkMessageList);
                result.put("sequence", sequence);
                Log.d(TAG, "readNoticeMessage: " + myTableName + ", " + tmpTalkMessageList.size());
                listener.onReadNoticeMessage(result);
            }
        };
        dataExecutor.execute(r);
    }

    /**
     * The room tag is used verbatim, for example "lobby" gives Message_lobby, so every SQL use of
     * the name goes through quoteIdentifier.
     */
    private String getMessageTableName(String roomTag) {
        return "Message_" + roomTag;
    }

    /**
     * Shares the room tag with the base table name, which lets the drop and registry paths derive
     * both names from the same room ID.
     */
    private String getFtsMessageTableName(String roomTag) {
        return "FTSMessage_" + roomTag;
    }

    /**
     * One fixed name for all notice types; its registry row has an empty room tag.
     */
    private String getNoticeMessageTableName() {
        return "Notice_Message";
    }

    /**
     * Wraps the name in double quotes and doubles any embedded quote, so a"b becomes "a""b" and is
     * read by SQLite as one identifier.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
