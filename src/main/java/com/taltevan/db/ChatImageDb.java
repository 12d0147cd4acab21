/*
 * Stores the images of one chat in a table of its own, named "img_" plus the chat id, so chat 42
 * uses "img_42". replace writes a row keyed by image_id, and every reader turns rows back into
 * ChatImage objects through readImage. findAndRemove looks up an image by name and time, returns
 * it and deletes its row. Listings are sorted with the highest chat sequence first, then by
 * picture index descending.
 */
package com.taltevan.db;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.taltevan.misc.UrlEncoder;
import com.taltevan.objects.ChatImage;

import java.util.ArrayList;

public class ChatImageDb extends DbTable
{
	private String tableName = "img_";
	/**
	 * The constructor only configures the table through the base init that takes arguments.
	 * DatabaseManager.getChatImageDb calls the no-argument init afterwards, before handing the
	 * instance out.
	 */
	public ChatImageDb(DatabaseManager manager, int chatId)
	{
		tableName = tableName + chatId;
		String replaceSql = "replace into " + tableName + " values(?,?,?,?,?,?,?)";
		init(manager,
				tableName,
				"create table if not exists "
						 + tableName
						 + " (image_id nvarchar(128) primary key, "
						 + "image_name nvarchar(128), "
						 + "image_time integer, "
						 + "image_url nvarchar(128), "
						 + "image_chat_seq integer, "
						 + "image_pic_idx integer, "
						 + "image_uid integer);"
						,replaceSql, 1, ChatImageDb.class.getName());
	}

	public void replace(ChatImage obj)
	{
		// Values follow the column order: image_id, name, time, url, chat sequence, picture index,
		// uid.
		super.insert(new Object[] {obj.getIndex(),obj.getName(),obj.getTime(),obj.getUrl(),obj.getChatSeq(),obj.getPicIdx(),obj.getUid()});
	}
	public ChatImage findAndRemove(String damname, int damtime)
	{
		// quotes are doubled so the name stays inside the SQL literal
		String safeName = damname == null ? null : damname.replace("'", "''");
		String selectDam = "select * from "+tableName+" where image_name == '"+safeName+"' and image_time == "+damtime;
		Cursor dbcs = rawQuery(selectDam);
		String sql;
		ChatImage img = null;
		if (dbcs != null)
		{
			// Only the first matching row is taken. With no match the cursor is closed and null is
			// returned.
			if (!dbcs.moveToFirst())
			{
				dbcs.close();
				return null;
			}
			img = readImage(dbcs);
			// The row is read and the cursor closed before the delete runs on the same table.
			dbcs.close();
			sql = "delete from "+tableName+" where image_id == "+img.getIndex();
			dbManager.beginTransaction(false);
			execSql(sql, null);
			dbManager.endTransaction();
		}
		return img;
	}

	@NonNull
	private ChatImage readImage(Cursor dbcs) {
		ChatImage img;
		String name = dbcs.getString(dbcs.getColumnIndex("image_name"));
		int time = dbcs.getInt(dbcs.getColumnIndex("image_time"));
		String url = dbcs.getString(dbcs.getColumnIndex("image_url"));
		int chatSeq = dbcs.getInt(dbcs.getColumnIndex("image_chat_seq"));
		int picIdx = dbcs.getInt(dbcs.getColumnIndex("image_pic_idx"));
		int uid = dbcs.getInt(dbcs.getColumnIndex("image_uid"));

		// The stored url passes through UrlEncoder.encodeUrl on every read. Column positions are
		// looked up by name for each row.
		img = new ChatImage(chatSeq, name, UrlEncoder.encodeUrl(url), time, picIdx, uid);
		return img;
	}

	private ArrayList<ChatImage> queryImages(String selectImg) {
		ArrayList<ChatImage> allImg = new ArrayList<ChatImage>();
		Cursor dbcs = rawQuery(selectImg);
		if (dbcs != null)
		{
			// Calling moveToNext from before the first row visits every row. An empty result gives
			// an empty list, and so does a null cursor.
			while(dbcs.moveToNext())
			{
				ChatImage img = readImage(dbcs);
				allImg.add(img);
			}
			dbcs.close();
		}
		return allImg;
	}


	public ArrayList<ChatImage> getAllImages()
	{
		String selectImg = "select * from "+tableName+" order by image_chat_seq desc,image_pic_idx desc";
		return queryImages(selectImg);
	}

	public ArrayList<ChatImage> getRecentImages(int numOfImages)
	{
		// Same order as getAllImages, cut to the first numOfImages rows.
		String selectImg = "select * from "+tableName+" order by image_chat_seq desc,image_pic_idx desc limit "+numOfImages;
		return queryImages(selectImg);
	}
}
