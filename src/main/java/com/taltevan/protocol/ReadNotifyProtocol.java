package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.ChatObject;
import com.taltevan.objects.HashKeys;

/**
 * 533: the user read a chat up to a time on another device; the chat's messages up to that time
 * become read here too.
 * Wire:
 *   push: i8 chatType (0 friend, 1 group, 8 channel), i32 chatId, i32 readTime (server time)
 */
public class ReadNotifyProtocol extends BaseProtocol {

    public ReadNotifyProtocol(CoService service) {
        super(533, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int chatType = reader.readByte();
        int chatId = reader.readInt();
        int readTime = reader.readInt();
        String hashKey = HashKeys.makeKey(chatType, chatId);
        TaltevanLog.debug("0x215 read " + hashKey + " up to " + readTime);
        m_service.getChatMsgManager().readBefore(hashKey, readTime);
        ChatObject chat = m_service.getObjectManager().getChatObject(hashKey);
        if (chat != null && chat.getUnreadTime() <= readTime) {
            chat.clearUnread();
        }
        m_service.getChatMsgManager().refresh();
    }
}
