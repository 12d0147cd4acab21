/*
 * Tracks messages that failed to send, one row per fingerprint, holding the message key and client
 * time. insertMsg adds or replaces a row. deleteByFingerPrint and deleteBeforeTime each remove
 * rows inside a transaction of their own. queryByHashKey returns the fingerprint and time of every
 * row for one hash key, newest first. Column positions read from a cursor are cached in static
 * fields after the first query.
 */
package com.taltevan.db.safe;

import android.database.Cursor;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.db.DatabaseManager;
import com.taltevan.db.DbTable;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;

import java.util.LinkedList;
import java.util.List;

public class SafeSendFailMsgInfoDb extends DbTable {
	
	private static String TABLE_NAME = "safe_send_fail_msg_info";
	private static String FINGER_PRINT = "finger_print";
	private static String HASH_KEY = "hashkey";
	private static String CLIENT_TIME = "client_time"; 
	private static final String COLUMNS[] = {FINGER_PRINT , HASH_KEY , CLIENT_TIME };
	
	private static int fingerPrintIndex = 0;
	private static int hashKeyIndex = 0;
	private static int clientTimeIndex = 0;
	
	private static String INSERT_SQL = "replace into " + TABLE_NAME + " values (?,?,?)";
	private static String CREATE_SQL = "create table if not exists " + TABLE_NAME + "(" 
		+ FINGER_PRINT + " nvarchar(36) primary key"
		+ ", " + HASH_KEY + " nvarchar(36)"
		+ ", " + CLIENT_TIME + " integer" 
		+ " );";
	
	public SafeSendFailMsgInfoDb(DatabaseManager dbMgr){
		init(dbMgr , TABLE_NAME , CREATE_SQL , INSERT_SQL, 0 ,  
				SafeSendFailMsgInfoDb.class.getName() );
	}
	
	// 外部所调用到的接口。
	public void insertMsg(String msgKey, ChatMessage msg){
		// A null key or message is ignored. Because the fingerprint is the primary key and
		// insertion uses replace into, a second insert with the same fingerprint overwrites the
		// first row.
		if (msgKey == null || msg == null) return;
		TaltevanLog.debug("SafeSendFailMsgInfoDB, 插入消息, hk=" + msgKey + ""
				+ msg.getFingerprint() + ", time=" + 
		TimeUtil.formatTime(msg.getClientTime(), "yyyy-MM-dd hh:mm:ss"));
		super.insert(new Object[]{
			msg.getFingerprint() , msgKey , msg.getClientTime()
		});
	}
	
	// 提供给外部调用到的接口，删除数据库中记录的失败消息的指纹
	public void deleteByFingerPrint(String fingerPrint ){
		if (fingerPrint != null){
			TaltevanLog.debug("SafeSendFailMsgInfoDB, 删除消息, fp=" + fingerPrint );
			String sql = "delete from " + TABLE_NAME + " where " + 
			FINGER_PRINT + " == '" + fingerPrint.replace("'", "''") + "'";
			dbManager.beginTransaction(false);
			execSql(sql, null);
			dbManager.endTransaction();
		}
	}
	
	// 提供给外部调用到的接口，删除数据库中，时间早于timeInSec的消息
	public void deleteBeforeTime(int timeInSec ){
		TaltevanLog.debug("SafeSendFailMsgInfoDB, delete msg with time, time=" + 
				TimeUtil.formatTime(timeInSec, "yyyy-MM-dd hh:mm:ss"));
		// The comparison is strictly less than. With timeInSec 1000, a row at 999 is deleted and a
		// row at 1000 stays.
		String sql = "delete from " + TABLE_NAME + " where "
				+ CLIENT_TIME + " < " + timeInSec;
		dbManager.beginTransaction(false);
		execSql(sql, null);
		dbManager.endTransaction();
	}
	
	// 提供给外部调用到的接口，查询消息，返回一个按照时间降序的消息指纹、时间列表
	public List<FailMsgEntry> queryByHashKey( String hashKey ){
		List<FailMsgEntry> queryList = new LinkedList<FailMsgEntry>();
		// A null or empty key returns an empty list without a query; a null cursor also yields the
		// empty list.
		if (hashKey == null || hashKey.equals("")) return queryList;
		String sql = "select * from " + TABLE_NAME + " where " 
		    + HASH_KEY + " == '" + hashKey.replace("'", "''") + "' order by " + CLIENT_TIME;
		Cursor cursor = rawQuery(sql);
		if (cursor != null) {
			queryList = readEntries(cursor);
			cursor.close();
		}
		return queryList;
	}

	private void initColumns(Cursor cursor)
	{
	    if (!super.isColumnIndexReady()) {
	    		fingerPrintIndex = cursor.getColumnIndex(FINGER_PRINT);
	    		hashKeyIndex = cursor.getColumnIndex(HASH_KEY);
	    		clientTimeIndex = cursor.getColumnIndex(CLIENT_TIME);
	    		super.markColumnIndexReady();
	    }
	}
	
	private List<FailMsgEntry> readEntries(Cursor cursor)
	{
		initColumns(cursor);
		cursor.moveToFirst();
		LinkedList<FailMsgEntry> queryList = new LinkedList<FailMsgEntry>();
		// Each entry keeps only the fingerprint and client time; the hash key column is indexed
		// but not copied.
		for (int i = 0; i < cursor.getCount(); i++) {
			String fp = cursor.getString(fingerPrintIndex);
			int ct = cursor.getInt( clientTimeIndex );
			queryList.addFirst( new FailMsgEntry(fp, ct) );
			cursor.moveToNext();
		}
		return queryList;
	}
	
	// The oldest message time the peer still shows (chat message 28); 0 until told.
	private int peerMinServiceId = 0;

	public void setPeerMinServiceId(int peerMinServiceId) {
		this.peerMinServiceId = peerMinServiceId;
	}

	/**
	 * fingerPrint is visible only inside this package, while clientTime is public.
	 */
	public static class FailMsgEntry{
		String fingerPrint = "";
		public int clientTime = 0;
		
		FailMsgEntry(String fingerPrint, int clientTime){
			this.fingerPrint = fingerPrint;
			this.clientTime = clientTime;
		}
	}
}
