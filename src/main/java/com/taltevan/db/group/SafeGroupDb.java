/*
 * Writes groups into the safegroup SQLite table, one row per group id. insertGroup fetches the
 * group from the object manager and writes a full row through the base class's insert with replace
 * into, so writing the same id again overwrites the earlier row. Name and last chat are Base64
 * encoded before storage. A small bit field built from the group's visible and blocked states
 * fills the ninth value, the private_chat_mode column.
 */
package com.taltevan.db.group;

import com.taltevan.db.DatabaseManager;
import com.taltevan.db.DbTable;
import com.taltevan.db.GroupChatDb;
import com.taltevan.misc.Base64Util;
import com.taltevan.objects.Group;
import com.taltevan.objmgr.ObjectManager;

public class SafeGroupDb extends DbTable {
  private static final String TABLE = "safegroup";
  private static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE + " (id integer primary key" + ", name nvarchar(256"
      + ")" + ", lasttime integer" + ", note nvarchar(256" + ")"
      + ", last_chat nvarchar(256" + ")" + ", member_list blob" + ", last_speaker_id integer"
      + ", last_speaker_name nvarchar(256" + ")" + ", private_chat_mode integer " + ",water_mark integer" +
      ", group_head_url nvarchar(256" + ")" + ", group_url nvarchar(256" + ")" + " );";
  /**
   * Twelve placeholders are bound by position to the twelve columns in CREATE_TABLE_SQL. replace
   * into removes any existing row with the same primary key id before inserting.
   */
  private static final String INSERT_SQL = "replace into " + TABLE + " values (?,?,?,?,?,?,?,?,?,?,?,?)";
  private static final int VERSION = 2;

  private static final String NAME = "name";
  private static final String LAST_TIME = "lasttime";
  private static final String NOTE = "note";
  private static final String LAST_CHAT = "last_chat";
  private static final String MEMBER_LIST = "member_list";
  private static final String LAST_SPEAKER_ID = "last_speaker_id";
  private static final String LAST_SPEAKER_NAME = "last_speaker_name";
  private static final String PRIVATE_CHAT_MODE = "private_chat_mode";
  private static final String WATER_MARK = "water_mark";
  private static final String GROUP_HEAD_URL = "group_head_url";
  private static final String GROUP_URL = "group_url";
  private static final String[] COLUMNS = { "", // 0
      NAME, // 1
      LAST_TIME, // 2
      NOTE, // 3
      LAST_CHAT, // 4
      MEMBER_LIST, // 5
      LAST_SPEAKER_ID, //6
      LAST_SPEAKER_NAME, //7
      PRIVATE_CHAT_MODE, //8
      WATER_MARK, //9
      GROUP_HEAD_URL,//10
      GROUP_URL//11
  };

  private static int idIndex = 0;
  private static int nameIndex = 0;
  private static int lastTimeIndex = 0;
  private static int noteIndex = 0;
  private static int lastChatIndex = 0;
  private static int memberListIndex = 0;
  private static int lastSpeakerIdIndex = 0;
  private static int lastSpeakerNameIndex = 0;
  private static int privateChatModeIndex = 0;
  private static int waterMarkIndex = 0;
  private static int groupHeadUrlIndex = 0;
  private static int groupUrlIndex = 0;


  public SafeGroupDb(DatabaseManager dbMgr) {
    super(dbMgr, TABLE, CREATE_TABLE_SQL, INSERT_SQL, VERSION, GroupChatDb.class.getName());
  }

  public void insertGroup(ObjectManager objMgr, int gid) {
    Group group = objMgr.getGroup(gid);
    // Values must stay in the table's column order. The group is used without a null check, so gid
    // must resolve to a group in objMgr.
    super.insert(new Object[] { group.getId(), Base64Util.encode(group.getName()), group.getLastTime(), group.getDisplayName(), Base64Util.encode(group.getLastChat()), group.getRawBytes(), group.getLastSpeakerId(), group.getLastSpeakerName(), buildFlags(group), group.getRankId(), group.getNicknameText(), group.getIntro() });
  }

  /**
   * Bit 1 marks a group that is not visible and bit 4 a blocked one. A hidden, blocked group gives
   * 1|4 = 5; a visible, unblocked one gives 0. Bit 2 is never set here.
   */
  private int buildFlags(Group group) {
    int memberFlag = 0;
    memberFlag |= (group.isVisible() ? 0 : 1);
    memberFlag |= (group.isBlocked() ? 4 : 0);
    return memberFlag;
  }

}
