/*
 * Sends a changed reminder using the shared codec in RemindListProtocol, and handles the reply. On
 * success, the returned reminder overwrites the manager's entry for its item id and the whole list
 * is resent. On failure, only the status is passed on.
 */
package com.taltevan.protocol.remind;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.Reminder;
import com.taltevan.objmgr.background.RemindManager;
import com.taltevan.protocol.BaseProtocol;

/**
 * 1156: changes a reminder (RemindPM 3).
 * Wire:
 *   send: reminder (see RemindListProtocol; itemId = Reminder.limit)
 *   reply: i32 itemId, i8 result (0 = changed), [reminder if result 0]
 */
public class RemindUpdateProtocol extends BaseProtocol {
    private Reminder remind;

    public RemindUpdateProtocol(CoService service) {
        super(1156, service);
    }

    public static void send(CoService service, Reminder remind) {
        // The instance comes from the protocol handler, one per command. onSend writes whatever
        // remind holds when it runs, so the field is set before send().
        RemindUpdateProtocol p = (RemindUpdateProtocol) service.getProtocolHandler().getCCProtocol(1156);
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
        int itemId = reader.readInt();
        int result = reader.readByte();
        RemindManager manager = RemindListProtocol.manager(m_service);
        // A reminder follows only when the result is 0, and read() stores it under its item id.
        // Any other result carries no reminder, so only itemId and the code reach
        // sendRemindStatus.
        if (result == 0) {
            RemindListProtocol.read(reader, manager);
            manager.sendAllReminds();
        } else {
            manager.sendRemindStatus(itemId, result);
        }
    }
}
