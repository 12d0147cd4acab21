/*
 * Persists images being sent in safe chats, one row per message fingerprint with the chat key, the
 * source and compressed paths, the upload URL and an original flag. save writes a row, replacing
 * any with the same fingerprint. getSendingImage and loadAll rebuild SendingImage objects through
 * the shared load, and the remove methods drop rows by fingerprint or by chat.
 */
package com.taltevan.db.safe;

import com.taltevan.db.DatabaseManager;
import com.taltevan.db.DbTable;
import android.database.Cursor;

import com.taltevan.core.CoService;
import com.taltevan.db.DatabaseManager;
import com.taltevan.db.DbTable;
import com.taltevan.objects.other.SendingImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Images of safe chat messages still being sent, so sending can go on after a restart.
 */
public class SendingImageTable extends DbTable {
    public SendingImageTable(DatabaseManager manager) {
        super(manager, "sending_image", "create table if not exists sending_image (fingerprint nvarchar(36) primary key, hash_key nvarchar(36), path nvarchar(256), compressed_path nvarchar(256), url nvarchar(256), original integer);",
                "replace into sending_image values (?,?,?,?,?,?)", 1, SendingImageTable.class.getName());
    }

    public void save(String hashKey, SendingImage image) {
        // The flag is stored as 1 or 0 because the column is an integer; load turns any nonzero
        // value back into true.
        insert(new Object[]{image.getFingerprint(), hashKey, image.getPath(), image.getCompressedPath(), image.getUrl(),
                image.isOriginal() ? 1 : 0});
    }

    public SendingImage getSendingImage(CoService service, String fingerprint) {
        List<SendingImage> list = load(service, "select * from sending_image where fingerprint = ?", new String[]{fingerprint});
        // Fingerprint is the primary key, so at most one row matches; null means no pending image
        // is stored for that message.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<SendingImage> loadAll(CoService service) {
        // The statement has no placeholders, so it passes null args.
        return load(service, "select * from sending_image", null);
    }

    private List<SendingImage> load(CoService service, String sql, String[] args) {
        List<SendingImage> list = new ArrayList<>();
        Cursor c = rawQuery(sql, args);
        if (c != null) {
            while (c.moveToNext()) {
                SendingImage image = new SendingImage(service);
                // Columns are read by name, so the column order of the select * result does not
                // matter.
                image.setFingerprint(c.getString(c.getColumnIndex("fingerprint")));
                image.setHashKey(c.getString(c.getColumnIndex("hash_key")));
                image.setPath(c.getString(c.getColumnIndex("path")));
                image.setCompressedPath(c.getString(c.getColumnIndex("compressed_path")));
                image.setUrl(c.getString(c.getColumnIndex("url")));
                image.setOriginal(c.getInt(c.getColumnIndex("original")) != 0);
                list.add(image);
            }
            c.close();
        }
        return list;
    }

    public void removeByFingerprint(String fingerprint) {
        execSql("delete from sending_image where fingerprint = ?", new Object[]{fingerprint});
    }

    public void removeByHashKey(String hashKey) {
        // hash_key is not unique, so this drops every pending image of that chat at once.
        execSql("delete from sending_image where hash_key = ?", new Object[]{hashKey});
    }
}
