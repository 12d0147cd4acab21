package com.taltevan.db;

import android.database.Cursor;

/**
 * Sensitive words and what to do when a message holds one.
 */
public class TagDb extends DbTable {
    public TagDb(DatabaseManager manager) {
        super(manager, "sensitive_word", "create table if not exists sensitive_word (word nvarchar(128) primary key, action integer);",
                "replace into sensitive_word values (?,?)", 1, TagDb.class.getName());
    }

    public void insert(String word, int action) {
        insert(new Object[]{word, action});
    }

    public void delete(String word) {
        execSql("delete from sensitive_word where word = ?", new Object[]{word});
    }

    /** Columns word and action of every row; the caller closes it. */
    public Cursor queryAll() {
        return query("sensitive_word", new String[]{"word", "action"});
    }
}
