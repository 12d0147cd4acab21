/*
 * Fetches a page of a group's chat history and stores each returned record as a chat message. A
 * static call fills the fields of the one registered 1830 instance and sends sub 1, and onSend
 * writes those fields. The reply is turned into messages for the chat message manager, and then
 * one process message tells listeners that the group's history has arrived.
 */
package com.taltevan.protocol;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.ProcessMessage;

import java.util.List;

/**
 * 1830: group chat history, the group counterpart of FriendChatRecordProtocol (1578) and
 * ChannelChatRecordProtocol (1822); ChatRecordSender routes group keys here.
 * Wire:
 *   send sub 1: i32 groupId, i8 clientFlag, i32 earliestChatTime, i32 deleteTime, i32 startNum,
 *               i16 reqNum, i8 direction, i32 n, [i32 existing serverId]*n
 *   reply sub 1: i32 groupId, u16 count, [i32 senderUid, i32 serverId, i32 serverTime,
 *               i32 clientTime, u16 length, bytes content]*count  (layout of ChatRecordHandler)
 */
public class ChatHistoryProtocol extends BaseProtocol2 {
    private int groupId;
    private int clientFlag;
    private int earliestChatTime;
    private int deleteTime;
    private int startNum;
    private int reqNum;
    private byte direction;
    /**
     * May be null, which sends a count of zero.
     */
    private List<Integer> existIds;

    public ChatHistoryProtocol(CoService service) {
        super(1830, service);
    }

    public static void sendGroupChatRecord(CoService service, int gid, int timeMsgBegin, int timeMsgEnd,
            int startNum, int reqNum, byte direct, List<Integer> existIds, int clientFlag) {
        // Every call writes into this shared instance, so each send uses the values of the most
        // recent call.
        ChatHistoryProtocol p = (ChatHistoryProtocol) service.getProtocolHandler().getCCProtocol(1830);
        p.groupId = gid;
        // The begin time goes into earliestChatTime and the end time into deleteTime, in that
        // order on the wire.
        p.earliestChatTime = timeMsgBegin;
        p.deleteTime = timeMsgEnd;
        p.startNum = startNum;
        p.reqNum = reqNum;
        p.direction = direct;
        p.existIds = existIds;
        p.clientFlag = clientFlag;
        // Sub 1 is the only sub-command this class builds.
        p.send(1);
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        writer.writeInt(groupId);
        writer.writeByte((byte) clientFlag);
        writer.writeInt(earliestChatTime);
        writer.writeInt(deleteTime);
        writer.writeInt(startNum);
        writer.writeShort(reqNum);
        writer.writeByte(direction);
        // For example, three existing ids write n = 3 and then three ints, and a null list writes
        // 0 and no ids.
        int n = existIds == null ? 0 : existIds.size();
        writer.writeInt(n);
        for (int i = 0; i < n; i++) {
            writer.writeInt(existIds.get(i));
        }
        return true;
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        // The leading byte is the sub-command, and only sub 1 carries records, so any other reply
        // is accepted and dropped.
        if (reader.readByte() != 1) {
            return true;
        }
        int gid = reader.readInt();
        // Read unsigned, so up to 65535 records can arrive in one reply.
        int count = reader.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            ChatMessage msg = new ChatMessage(m_service);
            msg.setSendId(reader.readInt());
            msg.setPosition(reader.readInt());
            msg.setTimestamp(reader.readInt());
            msg.setClientTime(reader.readInt());
            // The u16 length is read first, and then that many content bytes.
            msg.setRawBytes(reader.readBytes(reader.readUnsignedShort()));
            // Every record gets the same fixed flags: chat type 1 with the group as target, marked
            // read, visible and from the server.
            msg.setChatType(1);
            msg.setTargetId(gid);
            msg.setRead(true);
            msg.setMediaType(2);
            msg.setVisible(true);
            msg.setFromServer(true);
            m_service.getChatMsgManager().addMessage(msg);
        }
        TaltevanLog.debug("0x726 group " + gid + " records " + count);
        // This is sent once after all records are added, even when count is 0, with the group key
        // (1, gid).
        ProcessMessage done = ProcessMessage.create(51);
        done.setHashKey(HashKeys.makeKey(1, gid));
        m_service.sendPM(done);
        return true;
    }
}
