/*
 * Writes one enterprise object per row into the "cogroup" table, taking the object from the
 * ObjectManager by id. The "replace into" statement overwrites any row with the same id. Name and
 * last chat are Base64-encoded, and the other values are stored as the object returns them.
 */
package com.taltevan.db;

import com.taltevan.misc.Base64Util;
import com.taltevan.objects.EnterpriseObject;
import com.taltevan.objmgr.ObjectManager;

public class CogroupDb extends DbTable
{
	private static int idIndex = 0;
	private static int nameIndex = 0;
	private static int lasttimeIndex = 0;
	private static int parentIdIndex = 0;
	private static int noteIndex = 0;
	private static int lastChatIndex = 0;
	private static int userRankIndex = 0;
	private static int memberListIndex = 0;
	private static int isExpandIndex = 0;
	private static int sortIndexIndex = 0;
	private static int lastSpeakerIdIndex = 0;
	private static int lastSpeakerNameIndex = 0;
	private static int enterpriseIdIndex = 0;
	
	private final static String[] columnNames = new String[] { "id", "name", "lasttime", "parent_id", "note", "last_chat", "user_rank", "member_list","is_expand","sort_index","last_speaker_id","last_speaker_name","enterprise_id"};

	public CogroupDb(DatabaseManager manager)
	{
		super(manager, "cogroup",
				"create table if not exists "
				 + "cogroup "
				 		+ "("
				 		+ "id integer primary key,"
                        +" name nvarchar(256),"
                        +" lasttime integer,"
                        +" parent_id integer,"
                        +" note nvarchar(256),"
                        +" last_chat nvarchar(256),"
                        +" user_rank integer,"
                        +" member_list blob,"
                        +"is_expand integer,"
						+"sort_index integer, "
						+ "last_speaker_id integer, "
						+ "last_speaker_name nvarchar(256), "
						+ "enterprise_id integer"
                        +" );"
                        ,"replace into cogroup values (?,?,?,?,?,?,?,?,?,?,?,?,?)", 2, CogroupDb.class.getName());
	}
	
	public void replace(ObjectManager objectManager, int gid)
	{
		EnterpriseObject obj = objectManager.getEnterprise(gid);
		// Thirteen values in column order. parent_id takes the sub type, note the title, user_rank
		// the state, member_list the blob, is_expand the count and sort_index the sort index.
		super.insert(new Object[] {obj.getId(),Base64Util.encode(obj.getName()),obj.getLastTime(),obj.getSubType(),obj.getTitle(),Base64Util.encode(obj.getLastChat()),obj.getState(),obj.getBlob(),obj.getCount(),obj.getSortIndex(),obj.getLastSpeakerId(),obj.getLastSpeakerName(),obj.getEnterpriseId()});
	}

}
