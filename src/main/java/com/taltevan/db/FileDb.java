/*
 * Keeps web file messages in the web_file table keyed by key id, and loads them back in two ways:
 * queryFiles pages through rows into new message objects, and read merges every row into the
 * object manager's web file list at login. save and fill share one column mapping, so a change to
 * one has to be matched in the other. getMaxId and getMinId report the largest positive and
 * smallest negative ids in use, or 0 when there are none. removeKeys and updatePath change rows by
 * key id.
 */
package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.chatMsg.ChatMsgBase;
import com.taltevan.core.CoService;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.objmgr.background.WebFileListManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Web files by key id: ids above 0 come from the server, ids below 0 are local ones not yet sent.
 */
public class FileDb extends DbTable {
    public FileDb(DatabaseManager manager) {
        super(manager, "web_file", "create table if not exists web_file (key_id integer primary key, hash_key nvarchar(36), msg_type integer, sub_type integer, title nvarchar(256), local_file nvarchar(256), media_url nvarchar(256), retry_count integer, state integer, update_time integer, size integer, from_id integer, chat_id integer, path nvarchar(256));",
                "replace into web_file values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 1, FileDb.class.getName());
    }

    public void save(String hashKey, int keyId, ChatMsgBase file) {
        // Values follow the table's column order. The size column receives the start time, from_id
        // the page index, chat_id the page count and path the extra info. Because this is a
        // replace, saving an existing key id overwrites its whole row.
        insert(new Object[]{keyId, hashKey, file.getMsgType(), file.getSubType(), file.getTitle(), file.getLocalFile(),
                file.getMediaUrl(), file.getRetryCount(), file.getState(), file.getUpdateTime(), file.getStartTime(),
                file.getPageIndex(), file.getPageCount(), file.getExtraInfo()});
    }

    public int getMaxId() {
        return queryInt("select max(key_id) from web_file where key_id > 0");
    }

    public int getMinId() {
        return queryInt("select min(key_id) from web_file where key_id < 0");
    }

    private int queryInt(String sql) {
        Cursor c = rawQuery(sql);
        int value = 0;
        if (c != null) {
            // An aggregate over no rows still returns one row holding NULL, so the isNull check is
            // what turns "no such id" into 0. For example, with ids 3, 7 and -2, getMaxId gives 7
            // and getMinId gives -2; with no negative id, getMinId gives 0.
            if (c.moveToFirst() && !c.isNull(0)) {
                value = c.getInt(0);
            }
            c.close();
        }
        return value;
    }

    /**
     * Up to limit files from position fromIndex, by key id (descending with desc), of the chat
     * hashKey or of all chats when it is null.
     */
    public IndexedMap<Integer, ChatMsgBase> queryFiles(String hashKey, int fromIndex, int limit, boolean desc) {
        IndexedMap<Integer, ChatMsgBase> files = new IndexedMap<>();
        // With a hashKey and desc true, the statement filters by hash_key and sorts by key_id
        // descending. fromIndex 20 and limit 10 then return the 21st to 30th rows of that order.
        String sql = "select * from web_file" + (hashKey == null ? "" : " where hash_key = ?")
                + " order by key_id" + (desc ? " desc" : "") + " limit ? offset ?";
        // Arguments follow the placeholder order: the hash key first when present, then limit,
        // then offset, all bound as strings.
        String[] args = hashKey == null
                ? new String[]{String.valueOf(limit), String.valueOf(fromIndex)}
                : new String[]{hashKey, String.valueOf(limit), String.valueOf(fromIndex)};
        Cursor c = rawQuery(sql, args);
        if (c != null) {
            // The cast requires the database manager's context to be the CoService. It is fetched
            // once and passed to every new message.
            CoService service = (CoService) dbManager.getContext();
            while (c.moveToNext()) {
                // Each row becomes a new message built from its stored msg_type and sub_type, and
                // fill copies in the remaining columns.
                ChatMsgBase file = new ChatMsgBase(service, c.getInt(c.getColumnIndex("msg_type")),
                        c.getInt(c.getColumnIndex("sub_type")), 0, 0);
                fill(file, c);
                // The result is keyed by key_id, the same id save and removeKeys use.
                files.put(c.getInt(c.getColumnIndex("key_id")), file);
            }
            c.close();
        }
        return files;
    }

    public void removeKeys(List<Integer> keyIds) {
        // Each id gets its own delete statement. An empty list runs none, and an id with no row
        // deletes nothing.
        for (Integer id : keyIds) {
            execSql("delete from web_file where key_id = ?", new Object[]{id});
        }
    }

    public void updatePath(long keyId, String path) {
        // This sets the local_file column, which fill reads into setLocalFile; the path column,
        // read into the extra info, is left unchanged.
        execSql("update web_file set local_file = ? where key_id = ?", new Object[]{path, keyId});
    }

    /**
     * Copies back the columns save wrote: the size column goes into the start time and the path
     * column into the extra info. The page index and page count stored by save are not restored
     * here.
     */
    private static void fill(ChatMsgBase file, Cursor c) {
        file.setTitle(c.getString(c.getColumnIndex("title")));
        file.setLocalFile(c.getString(c.getColumnIndex("local_file")));
        file.setMediaUrl(c.getString(c.getColumnIndex("media_url")));
        file.setRetryCount(c.getInt(c.getColumnIndex("retry_count")));
        file.setState(c.getInt(c.getColumnIndex("state")));
        file.setUpdateTime(c.getLong(c.getColumnIndex("update_time")));
        file.setStartTime(c.getLong(c.getColumnIndex("size")));
        file.setExtraInfo(c.getString(c.getColumnIndex("path")));
    }

    /**
     * At login every web file goes back to the manager under its id and server triple, with its
     * chat and state. One that a chat message read earlier in the same login has made already
     * takes the stored state under its own id, and the stored copy gives way to it.
     */
    public void read(ObjectManager objectManager) {
        WebFileListManager files = objectManager.getWebFileListManager();
        List<Integer> replaced = new ArrayList<>();
        Cursor c = rawQuery("select * from web_file");
        if (c != null) {
            while (c.moveToNext()) {
                int keyId = c.getInt(c.getColumnIndex("key_id"));
                // read treats the sub_type column as the namespace id, and the from_id and chat_id
                // columns as the rest of the triple the manager looks files up by.
                int nsId = c.getInt(c.getColumnIndex("sub_type"));
                int fromId = c.getInt(c.getColumnIndex("from_id"));
                int chatId = c.getInt(c.getColumnIndex("chat_id"));
                Integer made = files.findIdByKey(nsId, fromId, chatId);
                // When the manager already knows the triple, the row is placed under the manager's
                // id; otherwise it goes under its stored key id. For example, a row with key_id -5
                // whose triple the manager holds as id 14 fills file 14.
                ChatMsgBase file = files.upsertFile(made != null ? made : keyId, nsId, fromId, chatId);
                file.setMessage(c.getString(c.getColumnIndex("hash_key")));
                fill(file, c);
                // made is unboxed for this comparison. Only when the ids differ is the stored row
                // marked for deletion and the file enqueued; a match under the same id is just
                // refreshed.
                if (made != null && made != keyId) {
                    replaced.add(keyId);
                    file.enqueue();
                }
            }
            c.close();
        }
        // Superseded rows are deleted only after the cursor is closed. When nothing was superseded
        // the list is empty and no delete runs.
        removeKeys(replaced);
    }
}
