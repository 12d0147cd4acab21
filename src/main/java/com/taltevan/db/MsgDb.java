/*
 * Stores the chat messages of one partner in a table of their own and turns rows back into
 * ChatMessage objects. save flattens a message into the eighteen columns: it Base64-encodes the
 * payload, encrypts it with the session key when it can, and packs category, segment and
 * encryption bits into msg_with_sms_type. readMessage reverses that once bindColumns has filled
 * the static column indexes. The load methods run a query and hand the cursor to collectAll or
 * collectPage, which skip fingerprints the ChatMsgList already holds. Every delete and the
 * read-mark update are wrapped in EmoticonRegistry.setSelected and clearSelected.
 */
package com.taltevan.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.ChatMsgList;
import com.taltevan.chatMsg.EmoticonRegistry;
import com.taltevan.chatMsg.model.MessageSegment;
import com.taltevan.core.CoService;
import com.taltevan.misc.CollectionUtil;
import com.taltevan.misc.Base64Util;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.AppLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.CipherConfig;
import com.taltevan.protocol.DelChatProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * this class handle saving and restoring a chat DB
 */
public class MsgDb extends DbTable {
	/**
	 * Table name derived from the partner key, so every query in this class touches only that
	 * partner's rows.
	 */
	protected final String tableName;
	/**
	 * Cursor column positions, set by bindColumns and then reused by readMessage and the loops.
	 * They are static, so all instances share them, which works because every table is created
	 * with the same column list.
	 */
	private static int sendUidCol = 0;
	private static int senderCol = 0;
	private static int recTypeCol = 0;
	private static int recIdCol = 0;
	private static int cliTimeCol = 0;
	private static int serTimeCol = 0;
	private static int clientMsgIdCol = 0;
	private static int msgIdCol = 0;
	private static int isReadCol = 0;
	private static int sendStateCol = 0;
	private static int dataCol = 0;
	private static int fingerprintCol = 0;
	private static int isAudioReadCol = 0;
	private static int oldFingerprintCol = 0;
	private static int msgServiceIdCol = 0;
	private static int msgWithSmsTypeCol = 0;
	private static int sendFailTypeCol = 0;
	private static int msgFilterTypeCol = 0;

	/**
	 * Each partner key gets its own table; if HashKeys.parse returned {12, 34} the name would be
	 * "msg_12_34".
	 */
	private static String buildTableName(String partnerKey ){

		final int[] ef = HashKeys.parse( partnerKey );
		// Only the first two parsed values go into the name.
		String tableName = "msg_" + ef[0] + "_" + ef[1];

		return tableName;
	}


	public MsgDb(DatabaseManager _dbMgr, String partnerKey ) {
		tableName = buildTableName( partnerKey );

		// The fingerprint column is the primary key, so with the "replace into" statement a second
		// save of the same fingerprint overwrites the earlier row instead of adding one.
		final String sqlCreateTable = "create table if not exists " + tableName + " (" +
				"send_uid integer, sender nvarchar(256), rec_type integer, " +
				"rec_id integer, cli_time integer, ser_time integer, " +
				"client_msg_id integer, msg_id integer, is_read integer, " +
				"send_state integer, data blob, fingerprint nvarchar(36) primary key, " +
				"is_audio_read integer ," +
				"old_fingerprint nvarchar(36) ," +
				"msg_service_id integer ," +
				"msg_with_sms_type integer, " +
				"send_fail_type integer, " +
				"msg_filter_type integer );";


		// Eighteen positional placeholders, filled in column order by the args array in save, so a
		// new column must take the same position in the create statement, here and in save.
		final String sqlIns = "replace into " + tableName + " values (" +
				"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		init(_dbMgr, tableName, sqlCreateTable, sqlIns, 2, tableName);
	}

	public void save(ChatMessage msg ) {

		// The raw bytes are Base64-encoded first and then encrypted on top when possible;
		// readMessage undoes this by decrypting and then Base64-decoding.
		byte[] datab = Base64Util.encode(msg.getRawBytes());

		//encrypt message data when saving to local db
		final com.taltevan.objmgr.CipherConfig ccfg = CoService.getInstance().getUserSession();
		final String pwd = ccfg.getKey();
		boolean bEncrypted;
		byte[] stored;
		// Encryption is used only when it is enabled, the key is non-empty and encrypt returns
		// non-null. Otherwise the encoded bytes are stored as they are and the 0x1000 bit stays
		// off, which tells readMessage not to decrypt.
		if( ccfg.isEnabled() && !TextUtils.isEmpty(pwd) && (stored = Base64Util.encrypt( datab, pwd ))!=null ) {
			bEncrypted = true;
		} else /*fall back to the unencrypted msg data*/ {
			bEncrypted = false;
			stored = datab;
		}

		// Values map to columns by position, and several columns hold something other than their
		// name. client_msg_id takes the send time, msg_id and msg_service_id both take the
		// position, and send_state takes the media type. send_fail_type takes the pending id, and
		// msg_filter_type starts at 0 until setNoticeAnswer writes it.
		final Object[] args = {
				msg.getSendId(),
				Base64Util.encode(msg.getSender()),
				msg.getChatType(),
				msg.getTargetId(),
				msg.getClientTime(),
				msg.getTimestamp(),
				msg.getSendTime(),
				msg.getPosition(),
				msg.getRead() ? 1 : 0,
				msg.getMediaType(),
				stored,
				msg.getFingerprint(),
				msg.isAudioRead() ? 1 : 0,
				msg.getParentFingerprint(),
				msg.getPosition(),
				encodeFlags(msg, bEncrypted),
				msg.getPendingId(),
				0,
		};
		super.insert(args);
	}

	public void loadBefore(CoService coService, ChatMsgList cml, int serverTime, int maxNum) {
		if (maxNum <= 0) return;
		// Newest first below serverTime. For example, serverTime 1000 and maxNum 20 yield at most
		// the 20 rows with ser_time 999 and lower; maxNum 0 or less returns before any query.
		String sqlStr = "select * from " + tableName + " where ser_time < "
				+ serverTime + " order by ser_time desc limit " + maxNum;
		Cursor cursor = query( sqlStr );
		if (cursor != null) {
			collectAll( cursor, coService, cml );
			cursor.close();
		}
	}

	public void loadLatest(CoService coService, ChatMsgList cml, int maxNum ) {
		// Integer.MAX_VALUE as the bound lets every row with a smaller ser_time through, so this
		// returns the newest maxNum messages.
		loadBefore(coService, cml, Integer.MAX_VALUE, maxNum );
	}

	// mark all messages up to serverTime as read
	public void markReadBefore(int serverTime ) {
		// Only rows still unread are touched, up to and including serverTime, unlike the strict
		// bound in loadBefore.
		String sqlStr = "update " + tableName + " set is_read = 1"
				+ " where is_read = 0 and ser_time <= " + serverTime;


		EmoticonRegistry.setSelected( true );
		execSql( sqlStr, (Object[])null);
		EmoticonRegistry.clearSelected();
	}

	/** A group-application notice's answer (1 refused, 2 passed), in the column save leaves 0; read back as its status. */
	public void setNoticeAnswer(int serviceId, int answer) {
		// Uses bound arguments; every row carrying that service id gets the answer.
		execSql("update " + tableName + " set msg_filter_type = ? where msg_service_id = ?", new Object[]{ answer, serviceId });
	}

	// count the messages of others not read yet
	public int countUnread(int selfUid) {
		// Rows sent by selfUid are excluded; a null or empty cursor gives 0.
		Cursor cursor = rawQuery("select count(*) from " + tableName + " where is_read = 0 and send_uid != ?",
				new String[]{ String.valueOf(selfUid) });
		int count = cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
		if (cursor != null) cursor.close();
		return count;
	}

	private void bindColumns( Cursor cursor ) {
		// After markColumnIndexReady, later cursors skip the lookups and reuse the stored indexes.
		if (isColumnIndexReady()) return;
		sendUidCol = cursor.getColumnIndex("send_uid");
		senderCol = cursor.getColumnIndex("sender");
		recTypeCol = cursor.getColumnIndex("rec_type");
		recIdCol = cursor.getColumnIndex("rec_id");
		cliTimeCol = cursor.getColumnIndex("cli_time");
		serTimeCol = cursor.getColumnIndex("ser_time");
		clientMsgIdCol = cursor.getColumnIndex("client_msg_id");
		msgIdCol = cursor.getColumnIndex("msg_id");
		isReadCol = cursor.getColumnIndex("is_read");
		sendStateCol = cursor.getColumnIndex("send_state");
		dataCol = cursor.getColumnIndex("data");
		fingerprintCol = cursor.getColumnIndex("fingerprint");
		isAudioReadCol = cursor.getColumnIndex("is_audio_read");
		oldFingerprintCol = cursor.getColumnIndex("old_fingerprint");;
		msgServiceIdCol = cursor.getColumnIndex("msg_service_id");
		msgWithSmsTypeCol = cursor.getColumnIndex("msg_with_sms_type");
		sendFailTypeCol = cursor.getColumnIndex("send_fail_type");
		msgFilterTypeCol = cursor.getColumnIndex("msg_filter_type");

		markColumnIndexReady();
	}

	private ChatMessage readMessage(Cursor cursor, CoService coService) {
		final ChatMessage newMessage = new ChatMessage(coService);
		newMessage.setSendId(cursor.getInt(sendUidCol));

		newMessage.setSender(Base64Util.decode(cursor.getString(senderCol)));
		newMessage.setChatType(cursor.getInt(recTypeCol));
		newMessage.setTargetId(cursor.getInt(recIdCol));

		newMessage.setClientTime(cursor.getInt(cliTimeCol));
		newMessage.setTimestamp(cursor.getInt(serTimeCol));
		newMessage.setSendTime(cursor.getInt(clientMsgIdCol));

		// The msg_id value set here is replaced further down by setPosition from msg_service_id,
		// so the message ends up with the service id as its position.
		newMessage.setPosition(cursor.getInt(msgIdCol));
		newMessage.setRead(cursor.getInt(isReadCol) == 1);

		newMessage.setMediaType(cursor.getInt(sendStateCol));

		byte[] data;
		final int msgTypeWs = cursor.getInt( msgWithSmsTypeCol );
		// Decryption is tried only for rows saved with the 0x1000 bit. If it fails, the stored
		// blob is used as it is, and either way the bytes are Base64-decoded next.
		if( isEncryptedFlag( msgTypeWs ) ) {
			//decrypt data that was saved encrypted, fall back to the raw data if that fails
			data = Base64Util.decrypt( cursor.getBlob( dataCol ), coService.getUserSession().getKey() );
			if( data == null ) {
				AppLog.debug( "debugTest", "MsgDB,initMsg,can't de" );
				data = cursor.getBlob(dataCol);
			}
		}
		else /*no need to decrypt*/ data = cursor.getBlob( dataCol );
		newMessage.setRawBytesWithFingerprint( Base64Util.decode(data), cursor.getString(fingerprintCol) );

		newMessage.setAudioRead( cursor.getInt(isAudioReadCol) == 1 );
		newMessage.setParentFingerprint( cursor.getString(oldFingerprintCol) );
		newMessage.setPosition( cursor.getInt(msgServiceIdCol) );
		// The segment bit 0x100 decides isSegmented, which drives the segment lookup below and the
		// validity check in collectAll.
		newMessage.setSegmented( hasServerFlag( msgTypeWs) );

		newMessage.parseData();
		// setDirty(false) comes after parseData, so the freshly loaded message counts as
		// unchanged.
		newMessage.setDirty( false );

		newMessage.setPendingId( cursor.getInt(sendFailTypeCol) );
		newMessage.setStatus( cursor.getInt(msgFilterTypeCol) );

		// set realType
		newMessage.setCategory( baseType( msgTypeWs ) );

		// @ Note : get Segment and bind to ChatMessage
		if (newMessage.isSegmented()) {
			MessageSegment seg = EmoticonRegistry.getInstance().find( newMessage.getFingerprint() );
			// A segmented row whose segment the registry does not return is deleted from the
			// table, but the message is still returned, without a segment.
			if (seg == null) {
				deleteByFingerprint( newMessage.getFingerprint() );
			} else {
				newMessage.setSegment( seg );
			}
		}

		return newMessage;
	}

	// return true if the page was refilled from the newest messages
	private boolean collectPage( Cursor cursor, CoService coService, ChatMsgList cml, int maxNum ) {
		boolean bDbHasMore = false;
		bindColumns( cursor );

		String sqlStr;
		// When the forward query found fewer than maxNum rows, the page is replaced by the newest
		// maxNum rows in descending order, and the result becomes true if that query succeeds. For
		// example, 3 rows after serverTime with maxNum 20 refill from the 20 newest.
		if (cursor.getCount() < maxNum) {
			sqlStr = "select * from " + tableName + " order by ser_time desc limit "
					+ maxNum;
			cursor = query( sqlStr );
			bDbHasMore = cursor != null;
		}

		if (cursor != null) {
			cursor.moveToFirst();
			int count = cursor.getCount();
			for (int i = 0; i < count; ++i) {
				// Fingerprints already in the list are skipped, so repeated loads never add a
				// message twice.
				if( cml.containsFp( cursor.getString(fingerprintCol) ) ) {
					cursor.moveToNext();
					continue; // skip this message
				}

				//init newMessage from cursor data
				ChatMessage newMessage = readMessage( cursor, coService );
				cml.add( newMessage );
				cursor.moveToNext();
			}
			if (bDbHasMore) {
				// The first cursor stays open here because loadAfter closes it.
				cursor.close(); // the refilled cursor is not closed by the caller
			}
		}

		return bDbHasMore;
	}

	private void collectAll(Cursor cursor, CoService coService, ChatMsgList cml) {
		bindColumns( cursor );

		// Rows are added in cursor order, so descending queries append the newest message first.
		cursor.moveToFirst();
		int count = cursor.getCount();
		for (int i = 0; i < count; ++i) {
			if( cml.containsFp( cursor.getString(fingerprintCol) ) ) {
				cursor.moveToNext();
				continue; // skip this message
			}

			//init newMessage from cursor data
			ChatMessage newMessage = readMessage( cursor, coService );

			// drop messages whose content is invalid
			if( !newMessage.isSegmented() && newMessage.getParsedContent().isInvalid() ) {
				// A non-segmented message with invalid parsed content is removed from the table
				// and not added; segmented messages skip this check.
				deleteByFingerprint( newMessage.getFingerprint() );
				cursor.moveToNext();
				continue;
			}

			cml.add( newMessage );
			cursor.moveToNext();
		}
	}

	public ChatMessage loadNewest(CoService coService) {
		// Limit 1 on descending ser_time gives the single newest message.
		String sqlStr = "select * from " + tableName
				+ " order by ser_time desc limit 1;";

		Cursor cursor = query( sqlStr );
		if (cursor == null)
			return null;

		bindColumns(cursor);

		cursor.moveToFirst();

		ChatMessage newMessage = readMessage( cursor, coService );
		cursor.close();

		return newMessage;
	}

	public ChatMessage loadNewestVisible(CoService coService) {
		String sqlStr = "select * from " + tableName
				+ " order by ser_time desc limit 5;";
		ChatMessage newMessage = null;
		Cursor cursor = query( sqlStr );
		if (cursor == null) {
			AppLog.error("MsgDB : getNewestServerTimeMsgWithOutSmsRemaind _cursor error !!");
			return newMessage;
		}
		bindColumns(cursor);

		cursor.moveToFirst();
		int i = 0;
		while( true ) {
		//init newMessage from cursor data
			int msgType = baseType( cursor.getInt( msgWithSmsTypeCol ) );
			AppLog.info("msgInfo", "MsgDB(getNewestServerTimeMsgWithOutSmsRemaind)" + i + " , " + msgType);
			if ( msgType != 2
					&& msgType != 4
					&& msgType != 5) {
				//init newMessage
				newMessage = readMessage( cursor, coService );
				break;
			} else {
				if( cursor.moveToNext() )
					i++;
				else break;
			}
		}

		cursor.close();
		return newMessage;
	}

	public ChatMessage findByFingerprint( CoService coService, String msgKey ) {
		// The fingerprint goes inside quotes after escapeSql, so a quote in the key cannot end the
		// literal; only the first matching row is read.
		final String sqlStr = "select * from " + tableName +
				" where fingerprint == '" + escapeSql( msgKey ) + "'";

		Cursor cursor = query( sqlStr );
		if (cursor == null)
			return null;

		bindColumns(cursor);

		cursor.moveToFirst();

		ChatMessage newMessage = readMessage( cursor, coService );
		cursor.close();

		return newMessage;
	}


	public ChatMessage findByKey( CoService coService, int receiveType, int sendUid, int receiverId, int serviceId ) {
		// All four values must match, and only the first matching row is read.
		final String sqlStr = "select * from " + tableName +
				" where rec_type == " + receiveType +
				" and send_uid == " + sendUid +
				" and rec_id == " + receiverId +
				" and msg_service_id == " + serviceId;

		Cursor cursor = query( sqlStr );
		if (cursor == null)
			return null;

		bindColumns(cursor);

		cursor.moveToFirst();

		ChatMessage newMessage = readMessage( cursor, coService );
		cursor.close();

		return newMessage;
	}

	public void deleteByFingerprints(List<String> msgKeys) {
		EmoticonRegistry.setSelected( false );
		// One delete statement per fingerprint, all inside a single setSelected and clearSelected
		// pair.
		for( final String msgKey : msgKeys ) {

			final String sqlStr = "delete from " + tableName +
					" where fingerprint == '" + escapeSql( msgKey ) + "'";

			execSql( sqlStr, (Object[])null );
		}

		EmoticonRegistry.clearSelected();
	}

	public void deleteBefore(int serverTime) {
		// Strict less-than, so rows at exactly serverTime stay.
		final String sqlStr = "delete from " + tableName + " where ser_time < "
				+ serverTime;
		EmoticonRegistry.setSelected( false );
		execSql(sqlStr, (Object[])null);
		EmoticonRegistry.clearSelected();
	}

	public void deleteByFingerprint( String fingerprint ) {
		final String sqlStr = "delete from " + tableName +
				" where fingerprint == '" + escapeSql( fingerprint ) + "'";

		EmoticonRegistry.setSelected( false );

		execSql( sqlStr, (Object[])null );

		EmoticonRegistry.clearSelected();
	}

	public void deleteByServiceId( int serviceId ) {
		final String sqlStr = "delete from " + tableName +
				" where msg_service_id == " + serviceId;

		EmoticonRegistry.setSelected( false );
		execSql( sqlStr, (Object[])null );
		EmoticonRegistry.clearSelected();
	}

	public void deleteByServiceIds( int[] serviceIds ) {
		EmoticonRegistry.setSelected( false );
		// One delete per service id, inside a single setSelected and clearSelected pair.
		for( final int serviceId : serviceIds ) {
			final String sqlStr = "delete from " + tableName +
					" where msg_service_id == " + serviceId;
			execSql(sqlStr, (Object[]) null);
		}
		EmoticonRegistry.clearSelected();
	}

	// @ Note : find a message by its old fingerprint
	public ChatMessage findByOldFingerprint(
			CoService coService, String oldFingerprint ) {

		// old_fingerprint holds the parent fingerprint written by save; the first match is
		// returned.
		final String sqlStr = "select * from " + tableName +
				" where old_fingerprint == '" + escapeSql( oldFingerprint ) + "'";

		Cursor cursor = query( sqlStr );
		if (cursor == null) return null;

		bindColumns(cursor);

		cursor.moveToFirst();

		ChatMessage newMessage = readMessage( cursor, coService );
		cursor.close();
		return newMessage;
	}

	// return true if the page was refilled from the newest messages
	public boolean loadAfter(CoService coService, ChatMsgList cml,
							 int serverTime, int maxNum, boolean contains) {
		if (maxNum <= 0) return false;

		// contains chooses between >= and >; with serverTime 500 and contains true, a row at 500
		// is included. The order is ascending, oldest first.
		String sqlStr = "select * from " + tableName + " where ser_time" + (contains ? " >= " : " > ")
				+ serverTime + " order by ser_time asc limit " + maxNum;
		Cursor cursor = query( sqlStr );
		if (cursor == null) return false;

		final boolean bDbHasMore = collectPage(cursor, coService, cml, maxNum);
		cursor.close();

		return bDbHasMore;
	}

	// @ Note : find the message referenced by info and delete it from the Db
	// so return null if the query fails
	public ChatMessage takeByRef( CoService coService, DelChatProtocol.DelChatInfo info ) {
		if (info == null) return null;

		// A positive seq selects by service id, otherwise by ser_time equal to minTime; both also
		// require send_uid to equal peerUid.
		String sqlStr = info.seq > 0
				? "select * from " + tableName + " where msg_service_id == " + info.seq + " and send_uid == " + info.peerUid
				: "select * from " + tableName + " where ser_time == " + info.minTime + " and send_uid == " + info.peerUid;
		Cursor cursor = query( sqlStr );
		if (cursor == null) return null;

		bindColumns( cursor );

		cursor.moveToFirst();

		ChatMessage newMsg = readMessage( cursor, coService );
		cursor.close();

		if (newMsg == null) return null;
		else {
			// The row is deleted only after it has been read into the message, so the caller gets
			// back what was removed.
			deleteByFingerprint( newMsg.getFingerprint() );
		}

		return newMsg;
	}

	// @ Note : find the message referenced by info
	// so return null if the query fails
	public ChatMessage findByRef( CoService coService, DelChatProtocol.DelChatInfo info ) {
		if (info == null) return null;
		// Same selection as takeByRef, but the row is kept.
		String sqlStr = info.seq > 0
				? "select * from " + tableName + " where msg_service_id == " + info.seq + " and send_uid == " + info.peerUid
				: "select * from " + tableName + " where ser_time == " + info.minTime + " and send_uid == " + info.peerUid;
		Cursor cursor = query( sqlStr );
		if (cursor == null) return null;

		bindColumns( cursor );

		cursor.moveToFirst();

		ChatMessage newMsg = readMessage( cursor, coService );
		cursor.close();

		if (newMsg == null) return null;
		else {
			return newMsg;
		}

	}

	//@Note : load messages before serverTime that have a service id
	public void loadBeforeServiced(CoService coService, ChatMsgList cml, int serverTime, int maxNum) {
		if (maxNum <= 0) return;
		// Rows with service id 0 are excluded.
		String sqlStr = "select * from " + tableName + " where ser_time < " + serverTime
				+ " and " + "msg_service_id != 0 "
				+ " order by ser_time desc limit " + maxNum;
		Cursor cursor = query( sqlStr );
		if (cursor != null) {
			collectAll( cursor, coService, cml );
			cursor.close();
		}
	}

	// @Note : load messages whose service id is at least serviceId
	public void loadServicedFrom(CoService coService, ChatMsgList cml, int serviceId) {
		// No order or limit, so every row with msg_service_id at or above serviceId is loaded.
		String sqlStr = "select * from " + tableName + " where msg_service_id >= " + serviceId;
		Cursor cursor = query( sqlStr );
		if (cursor != null) {
			collectAll( cursor, coService, cml );
			cursor.close();
		}
	}

	public ChatMessage findByServiceId( CoService coService, int TId ) {
		// The first matching row is returned.
		final String sqlStr = "select * from " + tableName + " where msg_service_id == " + TId;
		Cursor cursor = query( sqlStr );
		if( cursor == null ) return null;
		bindColumns( cursor );

		cursor.moveToFirst();

		final ChatMessage newMessage = readMessage( cursor, coService );
		cursor.close();
		return newMessage;
	}

	public void markAudioRead(List<String> fingerprints) {
		if( !CollectionUtil.isEmpty( fingerprints ) ) {
			List<String> escaped = new ArrayList<String>();
			for( String fingerprint : fingerprints ) escaped.add( escapeSql( fingerprint ) );
			// For example, fingerprints a and b'c yield 'a', 'b''c' inside the in-list.
			String mkeys = '\'' + TextUtils.join("', '", escaped) + '\'';
			String sql = "update " + tableName + " set is_audio_read == 1 where fingerprint in (" +
					mkeys + ");";
			execSql( sql, (Object[])null);
		}
	}

	/** escape single quotes for use inside a quoted SQL literal */
	private static String escapeSql( String value ) {
		// Doubles each single quote, so a'b becomes a''b; null passes through.
		return value == null ? null : value.replace( "'", "''" );
	}

	/** encode flags into msg_with_sms_type: basetype + segment flag (0x100) + isEncrypted (0x1000) */
	private int encodeFlags( ChatMessage msg, boolean encrypted ) {
		// Category 3 on a segmented, encrypted message gives 3 | 0x100 | 0x1000 = 0x1103. baseType
		// keeps only the low eight bits, so categories above 255 do not come back unchanged.
		int ft = msg.getCategory();
		if( msg.isSegmented() ) {
			ft |= 0x100;
			// Saving a segmented message also registers its segment data with EmoticonRegistry.
			evictCached( msg );
		}
		return encrypted ? (ft | 0x1000) : ft;
	}

	/** extract basetype from msg_with_sms_type */
	private int baseType( int msgTypeWs ) {
		return msgTypeWs & 0xff;
	}

	/** has the segment flag (0x100) on */
	private boolean hasServerFlag( int msgTypeWs ) {
		return (msgTypeWs & 0x100) != 0;
	}

	/** has isEncrypted flag on */
	private boolean isEncryptedFlag( int msgTypeWs  ) { return (msgTypeWs&0x1000) != 0; }


	// @Note : pass the message's segment data to the shared MessageSegment instance
	private void evictCached( ChatMessage msg ) {
		EmoticonRegistry.getInstance().register( msg.getSegmentData() );

	}
}
