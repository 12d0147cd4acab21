package com.taltevan.protocol;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.HashKeys;

/**
 * Request half of RecallMsgNotifyProtocol (1065): recall one of my messages. Not registered;
 * the reply reaches the registered RecallMsgNotifyProtocol.
 * Wire:
 *   send sub 0: i8 chatType, i32 chatId (peer uid, group id or channel id), i32 serverId
 */
public class ReadyDealProtocol extends BaseProtocol2 {
    private final ChatMessage msg;

    private ReadyDealProtocol(ChatMessage msg) {
        super(RecallMsgNotifyProtocol.ID, msg.getService());
        this.msg = msg;
    }

    public static void send(CCProtocolHandler handler, ChatMessage msg) {
        ReadyDealProtocol p = new ReadyDealProtocol(msg);
        p.setProtocolHandler(handler);
        p.send(0);
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        writer.writeByte(msg.getChatType());
        writer.writeInt(HashKeys.getId(msg.getTargetKey()));
        writer.writeInt(msg.getPosition());
        return true;
    }
}
