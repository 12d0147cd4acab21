/*
 * Keeps small integer settings as text in one update_time table, each under a primary key built
 * from a key and a type number. Type 1 holds id values, 2 table versions, 3 times and 5 a single
 * update stamp under key "0". Each put replaces the previous value for its pair. Each get reads it
 * back, giving 0, or -1 for the stamp, when nothing usable is stored.
 */
package com.taltevan.db;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taltevan.misc.ArrayUtil;

public class UpdateTimeDB extends DbTable {
    private static int colKeyData = 0;

    public UpdateTimeDB(DatabaseManager db) {
        super(db, "update_time",
                "create table if not exists update_time "
                        + "(primary_key nvarchar(64) primary key, enterprise_id integer, key integer, key_data nvarchar(256) );",
                "replace into update_time values (?,?,?,?)",
                3, UpdateTimeDB.class.getName());
    }

    @SuppressLint("DefaultLocale")
    private static String buildPrimaryKey(String key, int keyType) {
        // Joins key and type with an underscore: key sync with type 3 gives sync_3.
        return String.format("%s_%d", key, keyType);
    }

    private void initColumns(Cursor cursor) {
        if (!isColumnIndexReady()) {
            colKeyData = cursor.getColumnIndex("key_data");
            markColumnIndexReady();
        }
    }

    @Nullable
    private String getValue(String key, int keyType) {
        // The quote-doubled key is compared with primary_key, so at most one row matches.
        final String sql = "select * from update_time where primary_key == '" + buildPrimaryKey(key, keyType).replace("'", "''") + '\'';
        Cursor cursor = rawQuery(sql);
        if (cursor == null) {
            return null;
        }

        initColumns(cursor);
        String value = cursor.moveToFirst() ? cursor.getString(colKeyData) : null;
        cursor.close();
        // An empty stored string is treated like a missing row and gives null.
        return !TextUtils.isEmpty(value) ? value : null;
    }

    private void putValue(String key, int keyType, String value) {
        // enterprise_id is always written as -1, and the key column receives the type number.
        super.insert(new Object[]{
                buildPrimaryKey(key, keyType),
                -1,
                keyType,
                value
        });
    }

    public void putIdValue(int key, int value) {
        putValue(String.valueOf(key), 1, String.valueOf(value));
    }

    public int getIdValue(int key) {
        String value = getValue(String.valueOf(key), 1);
        // Integer.valueOf parses the stored text; the put methods here store String.valueOf of an
        // int.
        return TextUtils.isEmpty(value) ? 0 : Integer.valueOf(value);
    }

    public void putVersion(String tableName, int version) {
        putValue(tableName, 2, String.valueOf(version));
    }

    public void putTime(String key, int time) {
        putValue(key, 3, String.valueOf(time));
    }

    public int getTime(String key) {
        String time = getValue(key, 3);
        return TextUtils.isEmpty(time) ? 0 : Integer.valueOf(time);
    }

    public void putUpdateStamp(int updateStamp) {
        putValue("0", 5, String.valueOf(updateStamp));
    }

    public int getUpdateStamp() {
        String updateStamp = getValue("0", 5);
        // -1 means no stamp when the row is missing or empty, and it is also the fallback passed
        // to ArrayUtil.parseInt.
        return !TextUtils.isEmpty(updateStamp)
                ? ArrayUtil.parseInt(updateStamp, -1)
                : -1;
    }
}
