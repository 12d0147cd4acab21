package com.taltevan.db.safe;

import com.taltevan.db.DatabaseManager;
import com.taltevan.db.DbTable;
import android.database.Cursor;

import com.taltevan.db.DatabaseManager;
import com.taltevan.db.DbTable;

import java.util.ArrayList;

/**
 * Unsent message drafts by chat key: the plain text, the text with its markup, and when it was edited.
 */
public class DraftTable extends DbTable {
    public DraftTable(DatabaseManager manager) {
        super(manager, "draft", "create table if not exists draft (hash_key nvarchar(36) primary key, pure_text nvarchar(2048), original_text nvarchar(2048), edit_time integer, extra nvarchar(256));",
                "replace into draft values (?,?,?,?,?)", 1, DraftTable.class.getName());
    }

    public void saveDraft(String hashKey, String pureText, String originalText, int editTime, String extra) {
        insert(new Object[]{hashKey, pureText, originalText, editTime, extra});
    }

    public void deleteDraft(String hashKey, boolean inTransaction) {
        if (inTransaction) {
            dbManager.beginTransaction(true);
        }
        execSql("delete from draft where hash_key = ?", new Object[]{hashKey});
        if (inTransaction) {
            dbManager.endTransaction();
        }
    }

    /** {key, pure text, original text, edit time}, or null when the chat has no draft. */
    public Object[] getDraft(String hashKey) {
        Cursor c = rawQuery("select hash_key, pure_text, original_text, edit_time from draft where hash_key = ?",
                new String[]{hashKey});
        Object[] row = null;
        if (c != null) {
            if (c.moveToFirst()) {
                row = readRow(c);
            }
            c.close();
        }
        return row;
    }

    /** Every draft as {key, pure text, original text, edit time}. */
    public ArrayList<Object[]> queryAll() {
        ArrayList<Object[]> rows = new ArrayList<>();
        Cursor c = rawQuery("select hash_key, pure_text, original_text, edit_time from draft");
        if (c != null) {
            while (c.moveToNext()) {
                rows.add(readRow(c));
            }
            c.close();
        }
        return rows;
    }

    private static Object[] readRow(Cursor c) {
        return new Object[]{c.getString(0), c.getString(1), c.getString(2), c.getInt(3)};
    }
}
