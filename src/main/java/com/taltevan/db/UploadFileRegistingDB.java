/*
 * Records pending file uploads in uploadFileRegisting, one row per message data string, and
 * removes them by file id. insert flattens a MsgData into the seven columns in table order.
 */
package com.taltevan.db;

import com.taltevan.task.MsgData;

public class UploadFileRegistingDB extends DbTable {
    private static int colMsgData = 0;
    private static int colFingerPrint = 0;
    private static int colHashkey = 0;
    private static int colFileName = 0;
    private static int colFileId = 0;
    private static int colCreateTime = 0;
    private static int colFileSize = 0;

    private final static String[] columns = {
            "msg_data",
            "finger_print",
            "hashkey",
            "file_name",
            "file_id",
            "create_time",
            "file_size"
    };

    public UploadFileRegistingDB(DatabaseManager db) {
        super(db, "uploadFileRegisting",
                "create table if not exists uploadFileRegisting "
                        + "(msg_data nvarchar(512) primary key, finger_print nvarchar(256), "
                        + "hashkey nvarchar(256), file_name nvarchar(256), file_id nvarchar(256), "
                        + "create_time integer, file_size integer );",
                "replace into uploadFileRegisting values (?,?,?,?,?,?,?)",
                0, UploadFileRegistingDB.class.getName());
    }

    /**
     * msg_data is the primary key, so replace overwrites an earlier registration with the same
     * message data; the values must follow the column order.
     */
    public void insert(final MsgData msgData) {
        super.insert(new Object[]{
                msgData.getMsgData(),
                msgData.getChatMsg().getFingerprint(),
                msgData.getHashKey(),
                msgData.getFileName(),
                msgData.getFileId(),
                msgData.getCreateTime(),
                msgData.getSize(),
        });
    }

    /** Drops the pending upload registered for the file id (a short video's key id). */
    public void delete(int fileId) {
        // file_id is a text column, so the int is bound as its string form: 42 matches rows whose
        // file_id is "42". Every matching row is deleted.
        execSql("delete from uploadFileRegisting where file_id = ?", new Object[]{String.valueOf(fileId)});
    }
}
