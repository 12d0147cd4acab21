package com.taltevan.protocol;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.core.CoService;
import com.taltevan.net.PacketWriter;

/**
 * 1062: the user has seen a private-chat message (e.g. a snap message was opened); the server
 * tells the sender. Sent from a fresh instance; no reply.
 * Wire:
 *   send: i32 peerUid, i32 serverId, i32 clientTime
 */
public class MsgAckProtocol extends BaseProtocol {
    private final ChatMessage msg;

    private MsgAckProtocol(CoService service, ChatMessage msg) {
        super(1062, service);
        this.msg = msg;
    }

    public static void send(CoService service, ChatMessage msg) {
        MsgAckProtocol p = new MsgAckProtocol(service, msg);
        p.setProtocolHandler(service.getProtocolHandler());
        p.send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        writer.writeInt(msg.isSelf() ? msg.getTargetId() : msg.getSendId());
        writer.writeInt(msg.getPosition());
        writer.writeInt(msg.getClientTime());
        return true;
    }
}
