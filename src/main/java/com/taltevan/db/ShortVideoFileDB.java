/*
 * Persists short video messages in short_video_file and rebuilds them into the shared
 * ShortVideoListBackground at load. insert flattens a VideoChatMsg into 28 positional values.
 * readAll queries every column, resolves the column indexes once, and hands the cursor to
 * readVideos. readVideos gets each row's message from upsertVideo and fills it through its
 * setters. getLastKeyId and getMinNsId report boundary values stored so far, with defaults of 1
 * and -10 when nothing is found.
 */
package com.taltevan.db;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.taltevan.chatMsg.ChatMsgBase;
import com.taltevan.chatMsg.VideoChatMsg;
import com.taltevan.core.CoService;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.SizeFormatter;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.background.ShortVideoListBackground;

public class ShortVideoFileDB extends DbTable {
    /**
     * All these indexes are static, shared by every instance, and filled once by initColumns from
     * the first cursor that reaches it. Later queries reuse them. Both select * and this class's
     * column list return the columns in table order, so the same indexes fit either query.
     */
    private static int colKeyId = 0;
    private static int colFingerPrint = 0;
    private static int colNsId = 0;
    private static int colFileId = 0;
    private static int colFileName = 0;
    private static int colType = 0;
    private static int colDigitId = 0;
    private static int colCreateTime = 0;
    private static int colFileSize = 0;
    private static int colFileDownloadedSize = 0;
    private static int colDownloadState = 0;
    private static int colPercent = 0;
    private static int colFilePath = 0;
    private static int colTmpFilePath = 0;
    private static int colSaveState = 0;
    private static int colRemainTime = 0;
    private static int colHashkey = 0;
    private static int colSendId = 0;
    private static int colRecId = 0;
    private static int colSenderName = 0;
    private static int colFileType = 0;
    private static int colVideoDuration = 0;
    private static int colVideoWidth = 0;
    private static int colVideoHeight = 0;
    private static int colVideoImageName = 0;
    private static int colImageSendTime = 0;
    private static int colImagePath = 0;
    private static int colImageUrl = 0;

    /**
     * Names the columns in create order; readAll passes this list to queryColumns.
     */
    private final static String[] columns = {
        "key_id",
        "finger_print",
        "ns_id",
        "file_id",
        "file_name",
        "type",
        "digit_id",
        "create_time",
        "file_size",
        "file_downloaded_size",
        "download_state",
        "percent",
        "file_path",
        "tmp_file_path",
        "save_state",
        "remain_time",
        "hashkey",
        "send_id",
        "rec_id",
        "sender_name",
        "file_type",
        "video_duration",
        "video_width",
        "video_height",
        "video_image_name",
        "image_send_time",
        "image_path",
        "image_url"
    };

    public ShortVideoFileDB(DatabaseManager db) {
        // The replace statement carries 28 placeholders, one per column. Replacing on key_id
        // overwrites an existing row with the same key.
        super(db, "short_video_file",
                "create table if not exists short_video_file "
                        + "(key_id integer primary key, finger_print nvarchar(256), "
                        + "ns_id integer, file_id nvarchar(256), "
                        + "file_name nvarchar(256), type integer, digit_id integer, "
                        + "create_time integer, file_size integer, "
                        + "file_downloaded_size integer, download_state integer, "
                        + "percent integer, file_path nvarchar(256), tmp_file_path nvarchar(256), "
                        + "save_state integer, remain_time integer, hashkey nvarchar(32), send_id integer, "
                        + "rec_id integer, sender_name nvarchar(256), "
                        + "file_type integer, video_duration integer, video_width integer, video_height integer, "
                        + "video_image_name nvarchar(256), "
                        + "image_send_time integer, "
                        + "image_path nvarchar(256), "
                        + "image_url nvarchar(256) );",
                "replace into short_video_file values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                0, ShortVideoFileDB.class.getName());
    }

    /**
     * The values are positional, so the array must keep the exact order and count of the columns
     * in the create statement, or each later value lands in the wrong column.
     */
    public void insert(final VideoChatMsg video) {
        super.insert(new Object[]{
            video.getMsgType(),
            video.getLocalFile(),
            video.getSubType(),
            video.getFileId(),
            video.getFileName(),
            video.getRank(),
            video.getDigitId(),
            video.getCreateTime(),
            video.getFileSize(),
            video.getDownloadedSize(),
            video.getState(),
            video.getPercent(),
            video.getLocalPath(),
            video.getTmpFilePath(),
            video.getSaveState(),
            video.getRemainTime(),
            video.getMessage(),
            video.getPageIndex(),
            video.getPageCount(),
            video.getSender(),
            video.getFileType(),
            video.getTimestamp(),
            video.getCount(),
            video.getDuration(),
            video.getFileName(),
            (int)video.getFileSize(),
            video.getLocalPath(),
            video.getRemoteUrl()
        });
    }

    /**
     * Each index is looked up by name rather than position. Because of the ready flag, only the
     * first cursor passed in decides the values.
     */
    private void initColumns(Cursor cursor) {
        if(!isColumnIndexReady()) {
            colKeyId = cursor.getColumnIndex("key_id");
            colFingerPrint = cursor.getColumnIndex("finger_print");
            colNsId = cursor.getColumnIndex("ns_id");
            colFileId = cursor.getColumnIndex("file_id");
            colFileName = cursor.getColumnIndex("file_name");
            colType = cursor.getColumnIndex("type");
            colDigitId = cursor.getColumnIndex("digit_id");
            colCreateTime = cursor.getColumnIndex("create_time");
            colFileSize = cursor.getColumnIndex("file_size");
            colFileDownloadedSize = cursor.getColumnIndex("file_downloaded_size");
            colDownloadState = cursor.getColumnIndex("download_state");
            colPercent = cursor.getColumnIndex("percent");
            colFilePath = cursor.getColumnIndex("file_path");
            colTmpFilePath = cursor.getColumnIndex("tmp_file_path");
            colSaveState = cursor.getColumnIndex("save_state");
            colRemainTime = cursor.getColumnIndex("remain_time");
            colHashkey = cursor.getColumnIndex("hashkey");
            colSendId = cursor.getColumnIndex("send_id");
            colRecId = cursor.getColumnIndex("rec_id");
            colSenderName = cursor.getColumnIndex("sender_name");
            colFileType = cursor.getColumnIndex("file_type");
            colVideoDuration = cursor.getColumnIndex("video_duration");
            colVideoWidth = cursor.getColumnIndex("video_width");
            colVideoHeight = cursor.getColumnIndex("video_height");
            colVideoImageName = cursor.getColumnIndex("video_image_name");
            colImageSendTime = cursor.getColumnIndex("image_send_time");
            colImagePath = cursor.getColumnIndex("image_path");
            colImageUrl = cursor.getColumnIndex("image_url");

            markColumnIndexReady();
        }
    }

    @NonNull
    private IndexedMap<Integer, ChatMsgBase> readVideos(Cursor cursor) {
        IndexedMap<Integer, ChatMsgBase> videos = new IndexedMap<>();

        // The loop runs getCount times and advances with moveToNext after each row, so an empty
        // cursor yields an empty map without reading any column.
        cursor.moveToFirst();
        final ShortVideoListBackground vl = CoService.getInstance().getObjectManager().getShortVideoListBackground();
        for(int i = 0; i < cursor.getCount(); ++i) {
            final int keyId = cursor.getInt(colKeyId);
            final VideoChatMsg msg = vl.upsertVideo(keyId, cursor.getInt(colNsId), cursor.getInt(colSendId), cursor.getInt(colRecId));

            msg.setLocalFile(cursor.getString(colFingerPrint));
            msg.setFileId(cursor.getString(colFileId));
            msg.setFileName(cursor.getString(colFileName));
            msg.setRank(cursor.getInt(colType));
            msg.setDigitId(cursor.getInt(colDigitId));
            msg.setCreateTime(cursor.getInt(colCreateTime));
            msg.setFileSize(cursor.getLong(colFileSize));
            msg.setFileSizeText(SizeFormatter.formatSize(msg.getFileSize()));
            msg.setDownloadedSize(cursor.getLong(colFileDownloadedSize));
            msg.setState(cursor.getInt(colDownloadState));
            msg.setPercent(cursor.getInt(colPercent));
            msg.setLocalPath(cursor.getString(colFilePath));
            msg.setTmpFilePath(cursor.getString(colTmpFilePath));
            msg.setSaveState(cursor.getInt(colSaveState));
            msg.setRemainTime(cursor.getInt(colRemainTime));
            msg.setMessage(cursor.getString(colHashkey));
            msg.setPageIndex(cursor.getInt(colSendId));
            msg.setSender(cursor.getString(colSenderName));
            msg.setFileType(cursor.getInt(colFileType));
            msg.setTimestamp(cursor.getLong(colVideoDuration));
            msg.setCount(cursor.getInt(colVideoWidth));
            msg.setDuration(cursor.getInt(colVideoHeight));
            // File name, file size and local path are each set twice per row: first from their own
            // columns, then from video_image_name, image_send_time and image_path, so those later
            // columns decide the final values.
            msg.setFileName(cursor.getString(colVideoImageName));
            msg.setFileSize(cursor.getLong(colImageSendTime));
            msg.setLocalPath(cursor.getString(colImagePath));
            msg.setRemoteUrl(cursor.getString(colImageUrl));

            videos.put(keyId, msg);
            cursor.moveToNext();
        }

        return videos;
    }

    /**
     * Returns the largest key_id, or 1 when the table is empty or the query gives no cursor. For
     * example, stored keys 3, 9 and 5 yield 9.
     */
    public int getLastKeyId() {
        int keyId = 1;

        // Sorting descending with limit 1 fetches only the row with the highest key.
        final String sql = "select * from short_video_file order by key_id desc limit 1";
        Cursor cursor = rawQuery(sql);
        if(cursor != null) {
            // This runs before the emptiness check, so even an empty select * cursor can set up
            // the shared indexes.
            initColumns(cursor);
            if(cursor.getCount() != 0) {
                cursor.moveToFirst();
                keyId = cursor.getInt(colKeyId);
            }
            cursor.close();
        }

        return keyId;
    }

    /**
     * Returns the smallest ns_id capped at -10. If the lowest stored value is -25 the result is
     * -25; if it is 4 or -3 the result is -10. An empty table or a null cursor also give -10.
     */
    public int getMinNsId() {
        int nsid = -10;

        final String sql = "select * from short_video_file order by ns_id asc limit 1";
        Cursor cursor = rawQuery(sql);
        if(cursor != null) {
            initColumns(cursor);
            if(cursor.getCount() != 0) {
                cursor.moveToFirst();
                nsid = cursor.getInt(colNsId);
                if(nsid > -10) {
                    nsid = -10;
                }
            }
            cursor.close();
        }

        return nsid;
    }

    /**
     * The effect lies in the messages readVideos fills through the background list.
     */
    public void readAll() {
        // The logged cost covers only the query and index setup, since the log line is written
        // before readVideos runs.
        long beginTime = System.currentTimeMillis();
        Cursor cursor = queryColumns("short_video_file", columns);
        // A null cursor is logged and leaves the background list as it was.
        if (cursor == null) {
            TaltevanLog.error("shortVideo", "ShortVideoFileDB readAll cursor null");
            return;
        }

        initColumns(cursor);

        TaltevanLog.info("shortVideo", "ShortVideoFileDB readAll video size=" + cursor.getCount() +
                ", cost=" + (System.currentTimeMillis() - beginTime) + " ms");
        readVideos(cursor);
        // The cursor is closed only after readVideos has walked every row, because it must stay
        // open while being read.
        cursor.close();
    }
}
