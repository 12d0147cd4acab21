package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.ChatObject;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.ObjectManager;

/**
 * 1815: a chat was opened on another device of the user; here it is no longer unread and its
 * notification goes.
 * Wire:
 *   push: i8 chatType, i32 id
 */
public class OpenChatProtocol extends BaseProtocol {

    public OpenChatProtocol(CoService service) {
        super(1815, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int chatType = reader.readByte();
        int id = reader.readInt();
        ObjectManager objects = m_service.getObjectManager();
        ChatObject chat = objects.getChatObject(HashKeys.makeKey(chatType, id));
        if (chat != null) {
            chat.clearUnread();
            chat.clearNotify();
            objects.getRecentListManager().notifyAllUpdate();
        }
    }
}
