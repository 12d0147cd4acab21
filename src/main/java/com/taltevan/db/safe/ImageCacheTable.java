/*
 * Stores the images of one safe chat in a table named after the chat id, one row per image keyed
 * by its index. add writes a row and getAllImages rebuilds ChatImage objects, newest message first
 * and, within a message, highest picture index first.
 */
package com.taltevan.db.safe;

import android.database.Cursor;

import com.taltevan.db.DatabaseManager;
import com.taltevan.db.DbTable;
import com.taltevan.objects.ChatImage;

import java.util.ArrayList;

/**
 * The images of one safe chat ("safe_img_<id>"), newest message first.
 */
public class ImageCacheTable extends DbTable {
    public ImageCacheTable(DatabaseManager manager, int chatId) {
        String table = "safe_img_" + chatId;
        init(manager, table, "create table if not exists " + table
                        + " (image_id integer primary key, image_name nvarchar(128), image_url nvarchar(256), image_time integer,"
                        + " image_chat_seq integer, image_pic_idx integer, image_uid integer);",
                "replace into " + table + " values (?,?,?,?,?,?,?)", 1, ImageCacheTable.class.getName());
    }

    public void add(ChatImage image) {
        // Values follow the column order of the create statement, with getIndex in image_id, and
        // replace into overwrites an image already stored under that index.
        insert(new Object[]{image.getIndex(), image.getName(), image.getUrl(), image.getTime(), image.getChatSeq(),
                image.getPicIdx(), image.getUid()});
    }

    public ArrayList<ChatImage> getAllImages() {
        ArrayList<ChatImage> images = new ArrayList<>();
        Cursor c = rawQuery("select * from " + tableName + " order by image_chat_seq desc, image_pic_idx desc");
        if (c != null) {
            while (c.moveToNext()) {
                // Columns are found by name, so the order select * returns them in does not
                // matter; image_id is not passed to the ChatImage constructor.
                images.add(new ChatImage(c.getInt(c.getColumnIndex("image_chat_seq")),
                        c.getString(c.getColumnIndex("image_name")), c.getString(c.getColumnIndex("image_url")),
                        c.getInt(c.getColumnIndex("image_time")), c.getInt(c.getColumnIndex("image_pic_idx")),
                        c.getInt(c.getColumnIndex("image_uid"))));
            }
            c.close();
        }
        return images;
    }
}
