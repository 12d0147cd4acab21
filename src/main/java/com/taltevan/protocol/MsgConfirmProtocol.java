package com.taltevan.protocol;

import android.text.TextUtils;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ChatObject;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.processPM.RecentlyPM;

/**
 * 1063: a chat message pushed by the server (friend, group or channel), which the client stores,
 * shows, and confirms. Categories as in MsgConfirmProtocol2: 1 friend, 4 group, 8 channel.
 * Wire:
 *   push sub 0: i8 cat, i32 senderUid, i32 targetId (my uid, group id or channel id),
 *               i32 serverId, i32 serverTime, i32 clientTime, u16 length, bytes content
 *               (content = the message's raw segments, as SendChatProtocol sends them),
 *               i8 burn after reading (1), i16 its seconds (-1 none)
 *   send sub 1 (confirm): i8 cat, i32 chatId (peer uid, group id or channel id), i32 serverId
 *   no reply to sub 1.
 */
public class MsgConfirmProtocol extends BaseProtocol2 {

    private byte category;
    private int chatId;
    private int serverId;

    public MsgConfirmProtocol(CoService service) {
        super(1063, service);
    }

    private static int toChatType(int cat) {
        return cat == 1 ? 0 : cat == 4 ? 1 : cat == 8 ? 8 : -1;
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        writer.writeByte(category);
        writer.writeInt(chatId);
        writer.writeInt(serverId);
        return true;
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        if (reader.readByte() != 0) {
            return true;
        }
        byte cat = reader.readByte();
        int sender = reader.readInt();
        int target = reader.readInt();
        int msgId = reader.readInt();
        int serverTime = reader.readInt();
        int clientTime = reader.readInt();
        byte[] content = reader.readBytes(reader.readUnsignedShort());
        int chatType = toChatType(cat);
        if (chatType == -1) {
            TaltevanLog.error("0x427 unknown category " + cat);
            return true;
        }
        int myId = m_service.getUserSession().userId;
        ChatMessage msg = new ChatMessage(m_service);
        msg.setSendId(sender);
        msg.setChatType(chatType);
        msg.setTargetId(target);
        msg.setClientTime(clientTime);
        msg.setTimestamp(serverTime);
        msg.setPosition(msgId);
        msg.setRawBytes(content);
        msg.setReadOnly(reader.readByte() == 1);
        msg.setInfoLevel(reader.readShort());
        // A message of mine (sent from another device) is read and sent already.
        msg.setRead(sender == myId);
        msg.setSent(sender == myId);
        msg.setMediaType(2);
        msg.setVisible(true);
        m_service.getChatMsgManager().addMessage(msg);
        if (sender == 8) {
            // a group-application notice: its apply flag picks the list its recent row opens (as ChatMsgManager2.receiveMsg)
            m_service.sendPM(RecentlyPM.createWithApplyFlag(msg.getRetries()));
        }
        String hashKey = msg.getTargetKey();
        ChatObject chat = m_service.getObjectManager().getChatObject(hashKey);
        // someone not a friend, still without a name here, wrote: their profile is fetched (as ChatMsgManager2.receiveMsg)
        if (chat instanceof ContactInfo2 && !((ContactInfo2) chat).isFriend() && TextUtils.isEmpty(chat.getName())) {
            StrangerProtocol.requestStrangerInfo(m_service, chat.getId());
        }
        if (chat != null && chat.applyLastMessage(msg, false)) {
            m_service.refreshObject(chat);
            m_service.getObjectManager().replaceRecently();
        }
        TaltevanLog.debug("0x427 message " + hashKey + " id=" + msgId);

        category = cat;
        chatId = chatType == 0 ? (sender == myId ? target : sender) : target;
        serverId = msgId;
        send(1);
        return true;
    }
}
