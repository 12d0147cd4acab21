package com.taltevan.protocol;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.ProcessMessage;

/**
 * 1065: message recalls. The request half is ReadyDealProtocol (same command); this instance
 * takes the replies and the server's notices of recalls by others. A recalled message leaves
 * the chat.
 * Wire:
 *   reply sub 0: i8 result (0 = recalled), i8 chatType, i32 chatId, i32 serverId
 *   push  sub 1: i8 chatType, i32 chatId (peer uid, group id or channel id), i32 serverId,
 *                i32 recallerUid
 */
public class RecallMsgNotifyProtocol extends BaseProtocol2 {
    public static final int ID = 1065;

    public RecallMsgNotifyProtocol(CoService service) {
        super(ID, service);
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        byte sub = reader.readByte();
        if (sub == 0) {
            // the chat screen waits for the result (ProcessMessage sub 50, with a tip on failure)
            boolean ok = reader.readByte() == 0;
            ProcessMessage result = ProcessMessage.create(50);
            result.setTip(ok ? "" : m_service.getStringRes(im.taltevan.R.string.fail_to_opt));
            m_service.sendPM(result);
            if (!ok) {
                return true;
            }
        }
        int chatType = reader.readByte();
        int chatId = reader.readInt();
        int serverId = reader.readInt();
        String hashKey = HashKeys.makeKey(chatType, chatId);
        TaltevanLog.debug("0x429 recall " + hashKey + " id=" + serverId);
        ChatMessage msg = m_service.getDataManager().getChannelTable(hashKey).findByServiceId(m_service, serverId);
        if (msg != null) {
            m_service.getChatMsgManager().deleteMessage(hashKey, msg);
        }
        return true;
    }
}
