package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.objmgr.background.RemindManager;

/**
 * 1151: whether the user's reminders are kept on the server for this device; while they are
 * not, the reminder screen's list request gets no answer (RemindManager).
 * Wire:
 *   push: i8 enabled (1 on, 0 off)
 */
public class TimerProtocol extends BaseProtocol {

    public TimerProtocol(CoService service) {
        super(1151, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        boolean enabled = reader.readByte() == 1;
        ObjectManager objects = m_service.getObjectManager();
        RemindManager manager = objects.getRemindManager();
        manager.setSyncEnabled(enabled);
        if (enabled) {
            manager.sendAllReminds();
        }
    }
}
