package com.taltevan.protocol.error;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.HashKeys;
import com.taltevan.protocol.BaseProtocol;

/**
 * 2154: the messages of a chat held in memory are stale; they are read again from the chat's table.
 * Wire:
 *   push: i8 chatType, i32 id
 */
public class ErrorSyncProtocol extends BaseProtocol {

    public ErrorSyncProtocol(CoService service) {
        super(2154, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int chatType = reader.readByte();
        int id = reader.readInt();
        TaltevanLog.debug("0x86a resync " + chatType + "&" + id);
        m_service.getChatMsgManager().removeByKey(HashKeys.makeKey(chatType, id));
        m_service.getChatMsgManager().refresh();
    }
}
