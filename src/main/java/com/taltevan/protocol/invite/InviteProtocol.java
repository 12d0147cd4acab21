package com.taltevan.protocol.invite;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.processPM.StaffMessage;
import com.taltevan.protocol.BaseProtocol;

/**
 * 2057: a company invitation of the user was accepted or refused on another device; the
 * screens get it as the answer of SetInviteStatusProtocol (2056) is given (StaffMessage 9).
 * Wire:
 *   push: i32 applyId, i32 companyId, i8 status
 */
public class InviteProtocol extends BaseProtocol {

    public InviteProtocol(CoService service) {
        super(2057, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        StaffMessage pm = StaffMessage.create(9);
        pm.setApplyIdAt(reader.readInt(), 0);
        pm.setCompanyIdAt(reader.readInt(), 0);
        pm.setStaffStatusAt(reader.readByte(), 0);
        pm.setStatusResult(true);
        m_service.sendPM(pm);
    }
}
