/*
 * Keeps file forwards keyed by the new file's id, with the source namespace and origin id, the
 * target namespace, and the session key and fingerprint of the related chat message. save replaces
 * a row and delete removes one by file id. getTranspondInfo and loadAll share load, which rebuilds
 * each row and looks up its chat message.
 */
package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.core.CoService;
import com.taltevan.objects.other.TranspondInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * File forwards still in progress (TranspondInfo), by the new file's id.
 */
public class ShareDb extends DbTable {
    public ShareDb(DatabaseManager manager) {
        super(manager, "transpond", "create table if not exists transpond (file_id integer primary key, ns_id integer, origin_id integer, target_ns_id integer, session_key nvarchar(36), fingerprint nvarchar(36));",
                "replace into transpond values (?,?,?,?,?,?)", 1, ShareDb.class.getName());
    }

    public void save(TranspondInfo info) {
        insert(new Object[]{info.getFileId(), info.getNsId(), info.getOriginId(), info.getTargetNsId(), info.getSessionKey(),
                info.getFingerprint()});
    }

    public void delete(int fileId) {
        execSql("delete from transpond where file_id = ?", new Object[]{fileId});
    }

    public TranspondInfo getTranspondInfo(CoService service, int nsId) {
        List<TranspondInfo> list = load(service, "select * from transpond where ns_id = ?", new String[]{String.valueOf(nsId)});
        // ns_id is not a key, so several rows can match. Only the first row the query returns is
        // used, and null means none matched.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<TranspondInfo> loadAll(CoService service) {
        // Null arguments suit this statement, which has no placeholders.
        return load(service, "select * from transpond", null);
    }

    private List<TranspondInfo> load(CoService service, String sql, String[] args) {
        List<TranspondInfo> list = new ArrayList<>();
        Cursor c = rawQuery(sql, args);
        if (c != null) {
            while (c.moveToNext()) {
                // Every column is selected, so values are found by name; the object is built from
                // the service and file_id, and the rest is set afterwards.
                TranspondInfo info = new TranspondInfo(service, c.getInt(c.getColumnIndex("file_id")));
                info.setNsId(c.getInt(c.getColumnIndex("ns_id")));
                info.setOriginId(c.getInt(c.getColumnIndex("origin_id")));
                info.setTargetNsId(c.getInt(c.getColumnIndex("target_ns_id")));
                info.setSessionKey(c.getString(c.getColumnIndex("session_key")));
                info.setFingerprint(c.getString(c.getColumnIndex("fingerprint")));
                String key = info.getSessionKey();
                // The chat message is looked up only when a session key is stored: it is taken
                // from that session's channel table by the stored fingerprint. Without a key the
                // info has no chat message set.
                if (key != null) {
                    info.setChatMsg(service.getDataManager().getChannelTable(key).findByFingerprint(service, info.getFingerprint()));
                }
                list.add(info);
            }
            c.close();
        }
        return list;
    }
}
