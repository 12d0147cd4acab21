/*
 * Handles push 1158 by reading a count and that many item ids and dropping each from the shared
 * reminder manager.
 */
package com.taltevan.protocol.remind;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.objmgr.background.RemindManager;
import com.taltevan.protocol.BaseProtocol;

/**
 * 1158: reminders removed on another device; the list follows.
 * Wire:
 *   push: u16 n, [i32 itemId]*n
 */
public class RemindSyncProtocol extends BaseProtocol {

    public RemindSyncProtocol(CoService service) {
        super(1158, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        RemindManager manager = RemindListProtocol.manager(m_service);
        int n = reader.readUnsignedShort();
        for (int i = 0; i < n; i++) {
            manager.removeRemind(reader.readInt());
        }
        // The list is resent once after all removals, so even an empty push (n = 0) refreshes the
        // screens.
        manager.sendAllReminds();
    }
}
