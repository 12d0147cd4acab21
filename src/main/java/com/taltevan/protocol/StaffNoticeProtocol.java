package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.StaffMessage;

import java.util.List;

/**
 * 1922: reminds staff members of a company who have not activated their account (StaffMessage
 * 4); the screen gets the result.
 * Wire:
 *   send: i32 companyId, u16 n, [i32 uid]*n
 *   reply: i8 result (0 = sent)
 */
public class StaffNoticeProtocol extends BaseProtocol {
    private int companyId;
    private List<Integer> uids;

    public StaffNoticeProtocol(CoService service) {
        super(1922, service);
    }

    public static void send(CoService service, List<Integer> uids, int companyId) {
        StaffNoticeProtocol p = (StaffNoticeProtocol) service.getProtocolHandler().getCCProtocol(1922);
        p.uids = uids;
        p.companyId = companyId;
        p.send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        writer.writeInt(companyId);
        writer.writeShort(uids.size());
        for (Integer uid : uids) {
            writer.writeInt(uid);
        }
        return true;
    }

    @Override
    protected void onRespond(PacketReader reader) {
        StaffMessage pm = StaffMessage.create(4);
        pm.setStaffResult(reader.readByte());
        m_service.sendPM(pm);
    }
}
