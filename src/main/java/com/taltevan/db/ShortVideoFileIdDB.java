/*
 * Stores an im file id per short video key id and copies those ids onto loaded video messages.
 * readAll applies a row only when ShortVideoListBackground already holds a video for its key. It
 * therefore has an effect only after the videos themselves are loaded, for example by
 * ShortVideoFileDB.readAll.
 */
package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.chatMsg.VideoChatMsg;
import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.background.ShortVideoListBackground;

public class ShortVideoFileIdDB extends DbTable {
    private static int colKeyId = 0;
    private static int colImFileId = 0;

    private final static String[] columns = {
            "key_id",
            "im_file_id"
    };

    public ShortVideoFileIdDB(DatabaseManager db) {
        super(db, "ShortVideoFileId",
                "create table if not exists ShortVideoFileId "
                        + "(key_id integer primary key, "
                        + "im_file_id integer );",
                "replace into ShortVideoFileId values (?,?)",
                0, ShortVideoFileIdDB.class.getName());
    }

    /**
     * Replace on the primary key keeps one file id per key id: the last one inserted.
     */
    public void insert(int keyId, int fid) {
        super.insert(new Object[]{
                keyId,
                fid,
        });
    }

    public void deleteByKeyId(int keyId) {
        // keyId is an int, so concatenating it into the SQL needs no quoting.
        String sql = "delete from ShortVideoFileId where key_id == " + keyId;
        // The delete runs between beginTransaction and endTransaction on the shared
        // DatabaseManager.
        dbManager.beginTransaction(false);
        execSql(sql, null);
        dbManager.endTransaction();
    }

    private void initColumns(Cursor cursor) {
        if(!isColumnIndexReady()) {
            colKeyId = cursor.getColumnIndex("key_id");
            colImFileId = cursor.getColumnIndex("im_file_id");

            markColumnIndexReady();
        }
    }

    private void applyFileIds(Cursor cursor) {
        final ShortVideoListBackground vl = CoService.getInstance().getObjectManager().getShortVideoListBackground();
        cursor.moveToFirst();
        for(int i = 0; i < cursor.getCount(); ++i) {
            final int keyId = cursor.getInt(colKeyId);
            int fid = cursor.getInt(colImFileId);

            // Rows whose key has no loaded video are skipped, and the loop still moves on to the
            // next row.
            VideoChatMsg msg = vl.getVideo(keyId);
            if(msg != null) {
                msg.setImFileId(fid);
            }

            cursor.moveToNext();
        }
    }

    public void readAll() {
        Cursor cursor = queryColumns("ShortVideoFileId", columns);
        if(cursor == null) {
            TaltevanLog.error("shortVideo", "ShortVideoFileIdDB readAll cursor null");
            return;
        }

        initColumns(cursor);
        TaltevanLog.info("shortVideo", "ShortVideoFileIdDB readAll video size=" + cursor.getCount());
        applyFileIds(cursor);
        cursor.close();
    }
}
