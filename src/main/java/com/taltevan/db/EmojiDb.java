package com.taltevan.db;

/**
 * Emoji the user has used, with the time of last use.
 */
public class EmojiDb extends DbTable {
    public EmojiDb(DatabaseManager manager) {
        super(manager, "emoji", "create table if not exists emoji (name nvarchar(128) primary key, path nvarchar(256), use_time integer);",
                "replace into emoji values (?,?,?)", 1, EmojiDb.class.getName());
    }

    /** The id of the emoticon file path, recorded on first use. */
    public int getEmoticonId(String path) {
        android.database.Cursor c = rawQuery("select rowid from emoji where path = ?", new String[]{path});
        int id = -1;
        if (c != null) {
            if (c.moveToFirst()) {
                id = c.getInt(0);
            }
            c.close();
        }
        if (id == -1) {
            insert(new Object[]{path, path, (int) (System.currentTimeMillis() / 1000)});
            c = rawQuery("select rowid from emoji where path = ?", new String[]{path});
            if (c != null) {
                if (c.moveToFirst()) {
                    id = c.getInt(0);
                }
                c.close();
            }
        }
        return id;
    }
}
