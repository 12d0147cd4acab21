package com.taltevan.protocol.remind;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.Reminder;
import com.taltevan.objmgr.background.RemindManager;
import com.taltevan.protocol.BaseProtocol;

/**
 * 1153: creates a reminder (RemindPM 1); the screen gets the result under the temporary id.
 * Wire:
 *   send: reminder (see RemindListProtocol)
 *   reply: i32 tempId (the sent Reminder.id), i8 result (0 = saved), [reminder if result 0]
 */
public class RemindSaveProtocol extends BaseProtocol {
    private Reminder remind;

    public RemindSaveProtocol(CoService service) {
        super(1153, service);
    }

    public static void send(CoService service, Reminder remind) {
        RemindSaveProtocol p = (RemindSaveProtocol) service.getProtocolHandler().getCCProtocol(1153);
        p.remind = remind;
        p.send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        RemindListProtocol.write(writer, remind);
        return true;
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int tempId = reader.readInt();
        int result = reader.readByte();
        RemindManager manager = RemindListProtocol.manager(m_service);
        if (result == 0) {
            RemindListProtocol.read(reader, manager);
        }
        manager.sendRemindStatus(tempId, result);
        if (result == 0) {
            manager.sendAllReminds();
        }
    }
}
