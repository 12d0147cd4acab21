package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.Reminder;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.objmgr.background.RemindManager;

/**
 * 2183: a reminder is due; the UI shows it (RemindPM 10, with the notify time).
 * Wire:
 *   push: i32 itemId, i32 notifyTime
 */
public class TimerNotifyProtocol extends BaseProtocol {

    public TimerNotifyProtocol(CoService service) {
        super(2183, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int itemId = reader.readInt();
        int notifyTime = reader.readInt();
        ObjectManager objects = m_service.getObjectManager();
        RemindManager manager = objects.getRemindManager();
        Reminder remind = manager.getOrCreateRemind(itemId);
        remind.setMode(notifyTime);
        manager.sendRemind(remind);
    }
}
