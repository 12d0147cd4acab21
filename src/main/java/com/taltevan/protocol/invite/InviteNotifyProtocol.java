package com.taltevan.protocol.invite;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.processPM.StaffMessage;
import com.taltevan.protocol.BaseProtocol;
import com.taltevan.viewData.VerifyReplyViewData;

/**
 * 2059: a new company invitation for the user, shown like one entry of the invitation list of
 * InviteStatusProtocol (2067, StaffMessage 8).
 * Wire:
 *   push: i8 staffType, i32 id, str gcode, i32 companyId, str companyName, str staffName,
 *         str phone, i32 time, i8 status, str iconName, str information
 */
public class InviteNotifyProtocol extends BaseProtocol {

    public InviteNotifyProtocol(CoService service) {
        super(2059, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        StaffMessage pm = StaffMessage.create(8);
        pm.setStaffType(reader.readByte());
        pm.setNumber(1);
        pm.setId(reader.readInt(), 0);
        pm.setGcode(reader.readString(), 0);
        pm.setAid(reader.readInt(), 0);
        pm.setCompanyName(reader.readString(), 0);
        pm.setName(reader.readString(), 0);
        pm.setPhone(reader.readString(), 0);
        pm.setTime(reader.readInt(), 0);
        pm.setStatus(VerifyReplyViewData.mapStatusCode(reader.readByte()), 0);
        pm.setIconName(reader.readString(), 0);
        pm.setInformation(reader.readString(), 0);
        m_service.sendPM(pm);
    }
}
