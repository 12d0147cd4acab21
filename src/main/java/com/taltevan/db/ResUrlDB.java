/*
 * Keeps, per sid, a table mapping an id to a hash key, a URL and a local path. The URL and path
 * are stored encoded through Base64Util and decoded again by findUrls.
 */
package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.misc.Base64Util;

// One table per sid: res_url_<sid>
public class ResUrlDB extends DbTable {
    /**
     * These indexes are static, so every ResUrlDB instance, whatever its sid, shares the values
     * that initColumns first resolves.
     */
    private static int colId = 0;
    private static int colUrl = 0;
    private static int colHashKey = 0;
    private static int colLocalPath = 0;

    private final static String[] columns = {
        "id",
        "hash_key",
        "url",
        "local_path"
    };

    /**
     * The constructor completes this name: sid 7 gives res_url_7, so each sid gets its own table.
     */
    private String tableName = "res_url_";

    public ResUrlDB(DatabaseManager db, int sid) {
        tableName += sid;

        // Replace into overwrites any row with the same primary key id, so inserting an id twice
        // keeps only the latest values.
        String sql = "replace into " + tableName + " values (?,?,?,?)";
        init(db, tableName, "create table if not exists " + tableName
                        + " (id nvarchar(64) primary key, hash_key nvarchar(64), url nvarchar(128), local_path nvarchar(128) );",
                sql, 0, ResUrlDB.class.getName());
    }

    public void insert(String id, String hashKey, String url, String localPath) {
        // Only url and localPath are encoded; id and hashKey are stored as given.
        url = Base64Util.encode(url);
        localPath = Base64Util.encode(localPath);

        super.insert(new Object[]{
            id,
            hashKey,
            url,
            localPath,
        });
    }

    private void initColumns(Cursor cursor) {
        if(!isColumnIndexReady()) {
            colId = cursor.getColumnIndex("id");
            colUrl = cursor.getColumnIndex("url");
            colHashKey = cursor.getColumnIndex("hash_key");
            colLocalPath = cursor.getColumnIndex("local_path");

            markColumnIndexReady();
        }
    }

    /**
     * Returns {hashKey, url, localPath} for the id, or null if the query fails or finds none. Indexes are
     * resolved against this three-column select, so colId comes out as -1 and is not read.
     */
    public String[] findUrls(final String id) {
        // Doubling each single quote keeps the id inside the SQL string literal; a null id is
        // searched as the text null through String.valueOf.
        final String sql = "select hash_key,url,local_path from " + tableName + " where id == '" + String.valueOf(id).replace("'", "''") + "'";
        Cursor cursor = rawQuery(sql);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        initColumns(cursor);
        // id is the primary key, so at most one row matches.
        cursor.moveToFirst();
        String hashKey = cursor.getString(colHashKey);
        String url = Base64Util.decode(cursor.getString(colUrl));
        String localPath = Base64Util.decode(cursor.getString(colLocalPath));
        cursor.close();
        return new String[] {hashKey, url, localPath}; // 0:hashKey 1:url 2:localPath
    }
}
