/*
 * Saves a MessageSegment under its content as finger_print, keeping its extra, start, end and
 * selected flag, and rebuilds it on lookup. insert and findByFingerPrint use the same
 * field-to-column mapping in opposite directions. deleteByFingerPrint removes the row.
 */
package com.taltevan.db;

import android.database.Cursor;
import android.support.annotation.Nullable;

import com.taltevan.chatMsg.model.MessageSegment;

public class SnapchatInfoDB extends DbTable {
    private final static String TAG = SnapchatInfoDB.class.getSimpleName();

    private static int colFingerPrint = 0;
    private static int colServerTime = 0;
    private static int colDuration = 0;
    private static int colHashKey = 0;
    private static int colStartSign = 0;

    private final static String[] columns = {
            "finger_print",
            "hash_key",
            "server_time",
            "duration",
            "start_sign"
    };

    public SnapchatInfoDB(DatabaseManager db) {
        init(db, "snapchat_info",
                "create table if not exists snapchat_info "
                        + "(finger_print nvarchar(36) primary key, hash_key nvarchar(36), server_time integer, duration integer, start_sign integer"
                        + ");",
                "replace into snapchat_info values (?,?,?,?,?)",
                1, SnapchatInfoDB.class.getName());
    }

    private void initColumns(Cursor cursor) {
        if (!isColumnIndexReady()) {
            colFingerPrint = cursor.getColumnIndex("finger_print");
            colHashKey = cursor.getColumnIndex("hash_key");
            colServerTime = cursor.getColumnIndex("server_time");
            colDuration = cursor.getColumnIndex("duration");
            colStartSign = cursor.getColumnIndex("start_sign");

            markColumnIndexReady();
        }
    }

    /**
     * The mapping is content to finger_print, extra to hash_key, start to server_time, end to
     * duration, and selected to start_sign as 1 or 0. Replace overwrites an existing row with the
     * same finger_print.
     */
    public void insert(final MessageSegment msgSeg) {
        super.insert(new Object[]{
                msgSeg.getContent(),
                msgSeg.getExtra(),
                msgSeg.getStart(),
                msgSeg.getEnd(),
                msgSeg.getSelected() ? 1 : 0
        });
    }

    @Nullable
    public MessageSegment findByFingerPrint(final String fingerPrint) {
        // Single quotes are doubled so the value stays inside the literal; a null argument is
        // searched as the text null.
        String sql = "select * from snapchat_info where finger_print == '" + String.valueOf(fingerPrint).replace("'", "''") + "'";
        Cursor cursor = rawQuery(sql);
        if (cursor == null) {
            return null;
        }

        initColumns(cursor);
        // A cursor with no rows is closed and gives null, just as a null cursor does.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        String hashKey = cursor.getString(colHashKey);
        // The segment takes the argument as its fingerprint, which equals the stored value since
        // finger_print was the search key.
        MessageSegment msgSeg = new MessageSegment(fingerPrint, hashKey);
        msgSeg.setStart(cursor.getInt(colServerTime));
        msgSeg.setEnd(cursor.getInt(colDuration));
        // Only a stored 1 counts as selected; 0 or any other number reads back as false.
        msgSeg.setSelected(cursor.getInt(colStartSign) == 1);
        cursor.close();
        return msgSeg;
    }

    public void deleteByFingerPrint(final String fingerPrint) {
        // No transaction wraps this delete; a fingerprint with no row deletes nothing.
        String sql = "delete from snapchat_info where finger_print == '" + String.valueOf(fingerPrint).replace("'", "''") + "'";
        execSql(sql, null);
    }

}
