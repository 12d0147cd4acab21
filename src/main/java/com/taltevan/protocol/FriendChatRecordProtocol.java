/*
 * Requests friend chat history under command 1578 and handles the related server replies. The
 * static sender fills the fields of the single registered protocol instance and sends sub-command
 * 0x2, and onSend serialises those fields. Replies are split by sub-command: 2 carries records for
 * ChatRecordHandler, 3 clears a friend's history, 6 stores the time the other side deleted up to,
 * and 7 carries invisible intervals. The direction stored by the last send is reused to read
 * record replies.
 */
package com.taltevan.protocol;

import com.taltevan.chatMsg.ChatRecordHandler;
import com.taltevan.core.CoService;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.HashKeys;

import java.util.ArrayList;
import java.util.List;

public class FriendChatRecordProtocol extends BaseProtocol2 {
	private int friendId;
	private int clientFlag;
	private int earliestChatTime;
	private int deleteTime;
	private int startNum;
	private int reqNum;
	private byte direction;
	private List<Integer> existIds = new ArrayList<Integer>();
	
	public FriendChatRecordProtocol(CoService coService) {
		super(1578, coService);
	}

	/**
	 * All fields are overwritten on each call, so an earlier request's parameters are lost once a
	 * new one is sent.
	 */
	public static void sendFriendChatRecord(final CoService coService, int fid, int timeMsgBegin, int timeMsgEnd,
			int startNum, int mReqNum, byte direct, List<Integer> existIds, int clientFlag) {
		FriendChatRecordProtocol protocol = (FriendChatRecordProtocol) coService.getProtocolHandler().getCCProtocol(
				1578);
		protocol.friendId = fid;
		protocol.earliestChatTime = timeMsgBegin;
		protocol.deleteTime = timeMsgEnd;
		protocol.existIds = existIds;
		protocol.startNum = startNum;
		protocol.reqNum = mReqNum;
		protocol.direction = direct;
		protocol.clientFlag = clientFlag;
		protocol.send(0x2);
	}

	@Override
	public boolean onSend(int respondIdentity, PacketWriter packetWriter) {
		switch (respondIdentity) {
		case 0x2:
			// The order differs from the channel request: the client flag byte comes before the
			// friend id.
			packetWriter.writeByte((byte) clientFlag);
			packetWriter.writeInt(friendId);
			packetWriter.writeInt(earliestChatTime);
			packetWriter.writeInt(deleteTime);
			packetWriter.writeInt(startNum);
			packetWriter.writeShort(reqNum);
			packetWriter.writeByte(direction);
			// The count is always present: null or empty writes int 0, otherwise the count
			// followed by each id.
			if (existIds != null && existIds.size() > 0) {
				packetWriter.writeInt(existIds.size());
				for (int i = 0; i < existIds.size(); i++) {
					packetWriter.writeInt(existIds.get(i));
				}
			} else {
				packetWriter.writeInt(0);
			}
			TaltevanLog.wtf("SearchChatMsg", "NsFullNetChatRecordFriendNew, 0x62a, onSend, fid= " + friendId
					+", startNum= " + startNum + ", mReqNum= " + reqNum + ", direct= " + direction
					+ ", listExistSize= " + (existIds == null ? "null" : existIds.size()) + ", clientFlag= " + clientFlag);
			return true;
		default:
			return true;
		}
	}
	
	@Override
	public boolean onRespond(int respondIdentity, PacketReader packetReader) {
		byte subCmd = packetReader.readByte();
		TaltevanLog.info("NsFullNetChatRecordFriendNew, respond 0x62a， " + subCmd);
		
		switch (subCmd) {
		case 3: {
			// The leading byte is skipped; after that the friend's hash key is rebuilt and all of
			// its stored records are cleared.
			packetReader.readByte();
			int friendUid = packetReader.readInt();
			String hashKey = HashKeys.makeKey(0, friendUid);
			m_service.getChatMsgManager().clearChatRecord(hashKey);
		}
			break;
		case 7:
			respondInvisibleChatRecord(packetReader);
			break;
		case 6: {
			//查询对方针对我的删除操作
			int friendUid = packetReader.readInt();
			int deleteTime = packetReader.readInt();
			TaltevanLog.info("msgInfo", "NsFullNetChatRecordFriendNew(GET_INVISIBLE_CHAT_RECORD_TIME) : " + friendUid + " , " + deleteTime);
			// Only a positive time is stored, so a reply with 0 leaves any existing delete time
			// unchanged.
			if (deleteTime > 0) {
				String hashkey = HashKeys.makeKey(0, friendUid);
				m_service.getChatMsgManager().setDeleteTime(hashkey, deleteTime);
			}
		}
			break;
		case 2: {
			// Uses the direction of the most recent send on this shared instance.
			ChatRecordHandler.handleFriendRecords(m_service, packetReader, this.direction);
		}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Reads a friend's invisible ranges. A count of 65535 clears everything before deleteTime.
	 * Otherwise, count pairs of ints follow. For example, st = 2 reads four ints, and intervals
	 * keeps only the two starts. With st = 0, null is passed as the interval array.
	 */
	private void respondInvisibleChatRecord(PacketReader packetReader) {
		int friendUid = packetReader.readInt();
		String hashkey = HashKeys.makeKey(0, friendUid);
		int deleteTime = packetReader.readInt();
		
		int st = packetReader.readUnsignedShort();
		TaltevanLog.info("msgInfo", "NsFullNetChatRecordFriendNew,respondInvisibleChatRecord, "  + st + " , " 
				+ TimeUtil.formatTime(deleteTime, "yyyy-MM-dd HH:mm:ss"));
		
		if (st == 65535) {
			m_service.getChatMsgManager().clearChatRecordBefore(hashkey, deleteTime);//清空
		} else {
			int[] intervals = null;
			if (st > 0) {
				intervals = new int[st];
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < st; i++) {
					intervals[i] = packetReader.readInt();
					// The end value is read only to advance the reader and for the log; it is not
					// stored.
					int end = packetReader.readInt();
					builder.append("(").append(i).append(",").append(intervals[i]).append(",").append(end).append(")");
				}
				
				TaltevanLog.info("msgInfo", "NsFullNetChatRecordFriendNew(respondInvisibleChatRecord) :delete time " + deleteTime + " , " + builder.toString());
			}
			m_service.getChatMsgManager().setInvisibleIntervals(hashkey, deleteTime, intervals);
		}
	}
}
