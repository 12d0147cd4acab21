/*
 * Persists channel objects in a single "channel" table and loads them back into an ObjectManager.
 * replace takes one channel from the ObjectManager and writes all ten columns as one "replace
 * into" row, so a row with the same id is overwritten. readAll walks every row, fills the
 * manager's channel objects and hands each one back through addChannel. Name and last chat text
 * are Base64-encoded on write and decoded on read, while the other text columns are stored as
 * given. Column positions are cached in static fields shared by every instance.
 */
package com.taltevan.db;

import android.database.Cursor;

import com.taltevan.misc.AppLog;
import com.taltevan.misc.Base64Util;
import com.taltevan.objects.ChannelObject;
import com.taltevan.objmgr.ObjectManager;

public class ChannelDb extends DbTable
{
	/**
	 * Cursor positions of the columns. readAll looks them up by name the first time
	 * isColumnIndexReady reports false, then reuses them on later reads.
	 */
	private static int idIndex = 0;
	private static int nameIndex = 0;
	private static int lasttimeIndex = 0;
	private static int noteIndex = 0;
	private static int lastChatIndex = 0;
	private static int memberListIndex = 0;
	private static int lastSpeakerIdIndex = 0;
	private static int lastSpeakerNameIndex = 0;
	private static int groupHeadUrlIndex = 0;
	private static int groupUrlIndex = 0;
	
	private final static String[] columnNames = new String[] { "id", "name", "lasttime", "note", "last_chat", "member_list", "last_speaker_id", "last_speaker_name", "group_head_url", "group_url"};
	
	public ChannelDb(DatabaseManager manager)
	{
		super(manager,	"channel",
				"create table if not exists "
				+ "channel "
 				+ "("
			    + "id integer primary key, "
			    + "name nvarchar(256), "
			    + "lasttime integer, "
			    + "note nvarchar(256), "
			    + "last_chat nvarchar(256), "
				+ "member_list blob, "
				+ "last_speaker_id integer, "
				+ "last_speaker_name nvarchar(256), "
				+ "group_head_url nvarchar(256), "
				+ "group_url nvarchar(256)"

				+ " );","replace into channel values (?,?,?,?,?,?,?,?,?,?)", 2, ChannelDb.class.getName());

	}
	
	/**
	 * With false, DatabaseManager opens this transaction on its readable handle. gid is an int, so
	 * it enters the SQL as plain digits.
	 */
	public void deleteById(int gid)
	{
		AppLog.debug("channelDb delete gid = "+gid);
		String sql = "delete from channel where id == " + gid;
		dbManager.beginTransaction(false);
		execSql(sql, null);
		dbManager.endTransaction();
	}
	
	public void replace(ObjectManager objectManager, int gid)
	{
		AppLog.verbose("ChannelDB replace : cid "+gid);
		ChannelObject obj = objectManager.getChannel(gid);
		// The values must follow the table's column order. Here note takes the channel name,
		// group_head_url takes the description and group_url takes the channel URL, and readAll
		// maps them back the same way.
		super.insert(new Object[] {
				obj.getId(),
				Base64Util.encode(obj.getName()),
				obj.getLastTime(),
				obj.getChannelName(),
				Base64Util.encode(obj.getLastChat()),
				obj.getPayload(),
				obj.getLastSpeakerId(),
				obj.getLastSpeakerName(),
				obj.getDescription(),
				obj.getChannelUrl()
		});
	}
	public void readAll(ObjectManager objectManager)
	{
		AppLog.debug("ChannelDB readAll start");
		final Cursor cursor = query("channel", columnNames);
		if (null == cursor) {
			AppLog.debug("ChannelDB readAll _cursor is null ");
			return;
		} else {
			AppLog.debug("ChannelDB readAll count= "+cursor.getCount());
		}
		// Each pass reads the current row and then advances, so the loop runs exactly getCount
		// times; with zero rows the body never runs.
		cursor.moveToFirst();
		if(!isColumnIndexReady())
		{
			idIndex = cursor.getColumnIndex("id");
			nameIndex = cursor.getColumnIndex("name"); 
			lasttimeIndex = cursor.getColumnIndex("lasttime");
			noteIndex = cursor.getColumnIndex("note");
			lastChatIndex = cursor.getColumnIndex("last_chat");
			memberListIndex = cursor.getColumnIndex("member_list");
			lastSpeakerIdIndex = cursor.getColumnIndex("last_speaker_id");
			lastSpeakerNameIndex = cursor.getColumnIndex("last_speaker_name");
			groupHeadUrlIndex = cursor.getColumnIndex("group_head_url");
			groupUrlIndex = cursor.getColumnIndex("group_url");
			markColumnIndexReady();
		}
		
		for (int i = 0; i < cursor.getCount(); i++)
		{
			int cid = cursor.getInt(idIndex);
			ChannelObject obj = objectManager.getChannel(cid);
			// Name and last chat were Base64-encoded by replace, so they must be decoded here.
			obj.setName(Base64Util.decode(cursor.getString(nameIndex)));
			obj.setLastTime(cursor.getInt(lasttimeIndex));
			obj.setChannelName(cursor.getString(noteIndex));
			obj.setLastChat(Base64Util.decode(cursor.getString(lastChatIndex)));
			obj.setLastSpeakerId(cursor.getInt(lastSpeakerIdIndex));
			obj.setLastSpeakerName(cursor.getString(lastSpeakerNameIndex));
			obj.setDescription(cursor.getString(groupHeadUrlIndex));
			obj.setChannelUrl(cursor.getString(groupUrlIndex));
			objectManager.addChannel(obj);
			AppLog.debug("ChannelDB readAll id="+cid+",lastChat ="+Base64Util.decode(cursor.getString(lastChatIndex)));
			cursor.moveToNext();
		}
		cursor.close();
	}
	
	public void clear() 
	{
		// True selects the writable handle. Every row is removed but the table itself stays.
		dbManager.beginTransaction(true);
		String sql = "delete from channel";
		execSql(sql, null);
		dbManager.endTransaction();
	}
	
}
