package com.taltevan.protocol.remind;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.Reminder;
import com.taltevan.objmgr.background.RemindManager;
import com.taltevan.processPM.RemindPM;
import com.taltevan.protocol.BaseProtocol;

/**
 * 1155: removes a reminder (RemindPM 2); the reminder sent carries only its item id (limit).
 * Wire:
 *   send: i32 itemId
 *   reply: i8 result (0 = removed), i32 itemId; a removal is told to the screen (RemindPM 2)
 */
public class RemindRemoveProtocol extends BaseProtocol {
    private int itemId;

    public RemindRemoveProtocol(CoService service) {
        super(1155, service);
    }

    public static void send(CoService service, Reminder remind) {
        RemindRemoveProtocol p = (RemindRemoveProtocol) service.getProtocolHandler().getCCProtocol(1155);
        p.itemId = remind.getLimit();
        p.send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        writer.writeInt(itemId);
        return true;
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int result = reader.readByte();
        int id = reader.readInt();
        RemindManager manager = RemindListProtocol.manager(m_service);
        if (result == 0) {
            manager.removeRemind(id);
            RemindPM removed = RemindPM.createWithSubCmd(2);
            removed.setSize(1);
            removed.setItemId(0, id);
            m_service.sendPM(removed);
            manager.sendAllReminds();
        } else {
            manager.sendRemindStatus(id, result);
        }
    }
}
