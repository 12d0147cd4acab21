package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.ChatObject;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.ObjectManager;

/**
 * 1923: unread message counts of chats, kept by the server across devices.
 * Wire:
 *   push: u16 n, [i8 chatType, i32 id, i32 unreadCount]*n
 */
public class UnreadCountProtocol extends BaseProtocol {

    public UnreadCountProtocol(CoService service) {
        super(1923, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        ObjectManager objects = m_service.getObjectManager();
        int n = reader.readUnsignedShort();
        for (int i = 0; i < n; i++) {
            int chatType = reader.readByte();
            int id = reader.readInt();
            int count = reader.readInt();
            ChatObject chat = objects.getChatObject(HashKeys.makeKey(chatType, id));
            if (chat != null) {
                chat.setUnread(count, 0);
            }
        }
        objects.getRecentListManager().notifyAllUpdate();
    }
}
