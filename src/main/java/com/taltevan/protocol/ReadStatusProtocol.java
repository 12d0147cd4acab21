package com.taltevan.protocol;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.ChatMsgList;
import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.HashKeys;

/**
 * 2073: tells the peer of a private (safe) chat which of its messages were read.
 * Wire:
 *   send sub 0 (one message read, e.g. a voice played): i32 peerUid, i32 serverId
 *   send sub 1 (chat opened, all read up to):          i32 peerUid, i32 newest serverId
 *   no reply; the peer gets the same body pushed with the reader's uid as peerUid. A pushed sub 0
 *   of a burn-after-reading message starts its time here as on the reader's side.
 */
public class ReadStatusProtocol extends BaseProtocol2 {

    private int peerUid;
    private int serverId;

    public ReadStatusProtocol(CoService service) {
        super(2073, service);
    }

    private static ReadStatusProtocol get(CoService service) {
        return (ReadStatusProtocol) service.getProtocolHandler().getCCProtocol(2073);
    }

    public static void sendRead(CoService service, ChatMessage msg) {
        ReadStatusProtocol p = get(service);
        p.peerUid = msg.isSelf() ? msg.getTargetId() : msg.getSendId();
        p.serverId = msg.getPosition();
        p.send(0);
    }

    /** Nothing is sent for a chat without messages. */
    public static void sendReadState(CoService service, String hashKey, ChatMsgList list) {
        ChatMessage newest = list == null ? null : list.getNewest();
        if (newest == null) {
            return;
        }
        ReadStatusProtocol p = get(service);
        p.peerUid = HashKeys.getId(hashKey);
        p.serverId = newest.getPosition();
        p.send(1);
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        writer.writeInt(peerUid);
        writer.writeInt(serverId);
        return true;
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        if (reader.readByte() == 0) {
            String hashKey = HashKeys.makeKey(0, reader.readInt());
            ChatMessage msg = m_service.getDataManager().getCogroupTable(hashKey).findByServiceId(m_service, reader.readInt());
            if (msg != null && msg.getReadOnly()) {
                m_service.getChatSessionManager().notifyChatSnap(hashKey, msg.getPosition(), false);
            }
        }
        return false;
    }
}
