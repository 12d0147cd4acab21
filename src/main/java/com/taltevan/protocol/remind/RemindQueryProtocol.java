package com.taltevan.protocol.remind;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.objmgr.background.RemindManager;
import com.taltevan.protocol.BaseProtocol;

/**
 * 1154: one reminder created or changed on another device; the list follows.
 * Wire:
 *   push: reminder (see RemindListProtocol)
 */
public class RemindQueryProtocol extends BaseProtocol {

    public RemindQueryProtocol(CoService service) {
        super(1154, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        RemindManager manager = RemindListProtocol.manager(m_service);
        RemindListProtocol.read(reader, manager);
        manager.sendAllReminds();
    }
}
