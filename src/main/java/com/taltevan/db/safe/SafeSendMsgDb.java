/*
 * Journals outgoing messages locally, one row per send key, storing sender, receiver type and id,
 * both times, position, read flag, media type, Base64 encoded raw bytes, fingerprint, parent
 * fingerprint and a segmented flag. insertMsg writes a message, and deleteByKey removes one inside
 * its own transaction. loadAll turns every row back into a ChatMessage in a map from send key to a
 * two-element array of send hash key and message. Column positions are cached in static fields on
 * the first load.
 */
package com.taltevan.db.safe;

import android.database.Cursor;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.model.MessageSegment;
import com.taltevan.chatMsg.EmoticonRegistry;
import com.taltevan.core.CoService;
import com.taltevan.db.DatabaseManager;
import com.taltevan.db.DbTable;
import com.taltevan.misc.Base64Util;
import com.taltevan.misc.IndexedMap;

/**
 * 流水表，安全策略中，消息在发送的时候需要存储在本地的信息。
 */
public class SafeSendMsgDb extends DbTable {
	
	private static String TABLE_NAME = "";
	private static String SEND_KEY = "send_key"; // 消息发送时的key
	private static String SEND_HASH_KEY = "send_hashkey" ; // 所发送消息的hashkey
	private static String SEND_UID = "send_uid"; // 消息发送者的id
	private static String REC_TYPE = "rec_type";
	private static String REC_ID = "rec_id"; // 消息接收者的id
	private static String MSG_ID = "msg_id"; // 发送消息ID
	private static String IS_READ = "is_read"; // 是否被读取
	private static String SEND_STATE = "send_state"; 
	private static String DATA = "data"; // 消息实体
	private static String FINGER_PRINT = "fingerprint"; // 消息指纹
	private static String OLD_FINGER_PRINT = "old_fingerprint";
	private static String MSG_TYPE = "msg_type"; // 消息的类型
	private static final String COLUMNS[] = {
		"" , "" , "" , 
		"" , "" , "" , "" ,
		"" , "" , "" , 
		"" , "" , "",	""
	};
	
	private static int sendKeyIndex = 0;
	private static int sendHashKeyIndex = 0;
	private static int sendUidIndex = 0;
	private static int recTypeIndex = 0;
	private static int recIdIndex = 0;
	private static int cliTimeIndex = 0;
	private static int serTimeIndex = 0;
	private static int msgIdIndex = 0;
	private static int isReadIndex = 0;
	private static int sendStateIndex = 0;
	private static int dataIndex = 0;
	private static int fingerprintIndex = 0;
	private static int oldFingerprintIndex = 0;
	private static int msgTypeIndex = 0;
	
	
	/**
	 * Fourteen placeholders, bound by position to the fourteen columns of CREATE_SQL.
	 */
	private static String INSERT_SQL = "" + TABLE_NAME + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static final String CREATE_SQL = 
	    ""+ TABLE_NAME +
			" ("
	    + SEND_KEY + " nvarchar(36) primary key"
    	+ ", " + SEND_HASH_KEY + " nvarchar(36)"
    	+ ", " + SEND_UID + " integer"
    	+ ", " + REC_TYPE + " integer"
    	+ ", " + REC_ID + " integer"
    	+ ", cli_time integer"
    	+ ", ser_time integer"
    	+ ", " + MSG_ID + " integer"
    	+ ", " + IS_READ + " integer"
    	+ ", " + SEND_STATE + " integer"
    	+ ", " + DATA + " blob"
    	+ ", " + FINGER_PRINT + " nvarchar(36)"
    	+ ", " + OLD_FINGER_PRINT + " nvarchar(36)"
    	+ ", " + MSG_TYPE + " integer"
      + ");";

	public SafeSendMsgDb(DatabaseManager dbMgr){
		init(dbMgr, TABLE_NAME, CREATE_SQL, INSERT_SQL,
				1, SafeSendMsgDb.class.getName());
	}
	
	// 插入一条发送中的消息
	public void insertMsg(String sendKey, String sendHashKey, ChatMessage msg){
		// Value order follows the column order. Media type lands in send_state and the segmented
		// flag in msg_type, and readMsg reads them back from those same columns. Booleans are
		// stored as 1 or 0.
		super.insert(new Object[]{
			sendKey , sendHashKey , msg.getSendId() , 
					msg.getChatType(), msg.getTargetId(),
					msg.getClientTime(), msg.getTimestamp(),
					msg.getPosition(), msg.getRead() ? 1 /*是*/ : 0 /*否*/, msg.getMediaType(),
					Base64Util.encode(msg.getRawBytes()) , msg.getFingerprint(), msg.getParentFingerprint() ,
					msg.isSegmented() == true ? 1 : 0
		});
	}
	
	// 删除一条消息
	public void deleteByKey(String hashKey ){
		// Single quotes are doubled. String.valueOf turns a null key into the text null instead of
		// throwing.
		String sql = TABLE_NAME + " where send_key == '" + String.valueOf(hashKey).replace("'", "''") + "'";
		dbManager.beginTransaction(false);
		execSql(sql, null);
		dbManager.endTransaction();
	}
	
	// 重新加载所有记录
	public IndexedMap<String, Object[]> loadAll(CoService coService) {
		// A null cursor returns null, not an empty map, so callers must check the result.
		Cursor c = query(TABLE_NAME, COLUMNS);
		if (c == null) {
			return null;
		}
		initColumns(c);
		IndexedMap<String, Object[]> outMap = new IndexedMap<String, Object[]>();
		// A fresh cursor sits before the first row, so moveToNext visits each row once and returns
		// false after the last.
		while (c.moveToNext()) {
			String sendKey = c.getString(sendKeyIndex);
			String sendHashKey = c.getString(sendHashKeyIndex);
			ChatMessage msg = readMsg(c, coService);
			outMap.put(sendKey, new Object[]{
				sendHashKey , msg
			});
			msg.parseData();
		}
		c.close();
		return outMap;
	}
	
	/**
	 * Reads column positions only while the base class reports them not ready, then marks them
	 * ready for later loads.
	 */
	private void initColumns(Cursor cursor) {
		if (!super.isColumnIndexReady()) {
			sendKeyIndex = cursor.getColumnIndex( SEND_KEY );
			sendHashKeyIndex = cursor.getColumnIndex( SEND_HASH_KEY );
			sendUidIndex = cursor.getColumnIndex( SEND_UID );
			recTypeIndex = cursor.getColumnIndex( REC_TYPE );
			recIdIndex = cursor.getColumnIndex( REC_ID );
			cliTimeIndex = cursor.getColumnIndex( "" );
			serTimeIndex = cursor.getColumnIndex( "" );
			msgIdIndex = cursor.getColumnIndex( MSG_ID );
			isReadIndex = cursor.getColumnIndex( IS_READ );
			sendStateIndex = cursor.getColumnIndex( SEND_STATE );
			dataIndex = cursor.getColumnIndex( DATA );
			fingerprintIndex = cursor.getColumnIndex( FINGER_PRINT );
			oldFingerprintIndex = cursor.getColumnIndex( OLD_FINGER_PRINT );
			msgTypeIndex = cursor.getColumnIndex( MSG_TYPE);
			super.markColumnIndexReady();
		}
	}
	
	/**
	 * Rebuilds one message from the current row, mirroring insertMsg. A 1 in is_read or msg_type
	 * means true and any other value false. The data blob is Base64 decoded and set together with
	 * the stored fingerprint.
	 */
	private ChatMessage readMsg(Cursor c, CoService coService) {
		ChatMessage msg = new ChatMessage(coService);
		msg.setSendId(c.getInt(sendUidIndex));
		msg.setChatType(c.getInt(recTypeIndex));
		msg.setTargetId(c.getInt(recIdIndex));
		msg.setClientTime(c.getInt(cliTimeIndex));
		msg.setTimestamp(c.getInt(serTimeIndex));
		msg.setPosition(c.getInt(msgIdIndex));
		msg.setRead(c.getInt(isReadIndex) == 1 ? true : false);
		msg.setMediaType(c.getInt(sendStateIndex));
		msg.setParentFingerprint( c.getString(oldFingerprintIndex) );
		msg.setRawBytesWithFingerprint(Base64Util.decode(c.getBlob(dataIndex)), c.getString(fingerprintIndex));
		msg.setSegmented( c.getInt(  msgTypeIndex ) == 1 ? true : false );
		// 解析消息
		msg.parseData();
		
		// 表情注册中不存在此id时，删除该记录
		if (msg.isSegmented()){
			MessageSegment emoticon = EmoticonRegistry.getInstance().find(msg.getFingerprint());
    		if (emoticon == null){
    			deleteByKey(c.getString(sendKeyIndex));
    		}else {
    			msg.setMsgInfo(emoticon);
    		}
		}
		
		return msg;
	}
}
