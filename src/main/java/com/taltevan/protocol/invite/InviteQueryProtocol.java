package com.taltevan.protocol.invite;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.processPM.StaffMessage;
import com.taltevan.protocol.BaseProtocol;

/**
 * 2058: which invited staff members of a company have activated their account, in the form of
 * InactiveUserProtocol's answer (StaffMessage 3).
 * Wire:
 *   push: i32 companyId, u16 n, [i32 uid, str name, str phone, i8 activated (1 = yes)]*n
 */
public class InviteQueryProtocol extends BaseProtocol {

    public InviteQueryProtocol(CoService service) {
        super(2058, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        reader.readInt();
        int n = reader.readUnsignedShort();
        StaffMessage pm = StaffMessage.create(3);
        pm.setNumber(n);
        for (int i = 0; i < n; i++) {
            pm.setUid(reader.readInt(), i);
            pm.setName(reader.readString(), i);
            pm.setPhone(reader.readString(), i);
            pm.setActivated(reader.readByte() == 1, i);
        }
        m_service.sendPM(pm);
    }
}
