package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;

/**
 * 2162: the user's short digit id changed (e.g. set on the web); the session keeps it.
 * Wire:
 *   push: str digitId
 */
public class AccountProtocol extends BaseProtocol {

    public AccountProtocol(CoService service) {
        super(2162, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        String digitId = reader.readString();
        TaltevanLog.debug("0x872 digit id " + digitId);
        m_service.getUserSession().digitId = digitId;
    }
}
