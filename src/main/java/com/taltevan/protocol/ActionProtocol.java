package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;

/**
 * 1811: the server asks the client to act: 1 log in again, 2 fetch the own profile again.
 * Wire:
 *   push: i8 action
 */
public class ActionProtocol extends BaseProtocol {

    public ActionProtocol(CoService service) {
        super(1811, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int action = reader.readByte();
        TaltevanLog.debug("0x713 action " + action);
        if (action == 1) {
            m_service.requestReLogin();
        } else if (action == 2) {
            UserInfoProtocol.addUid(mProtocolHandler, m_service.getUserSession().userId);
        }
    }
}
