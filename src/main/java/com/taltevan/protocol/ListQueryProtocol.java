package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.GroupMemberProcess;

/**
 * 1125: the "who may find or add me" switches (phone, digit id, group, channel, name card,
 * QR code), each set by AddFriendLimitProtocol (1124), and the message-forwarding source (7);
 * answers GroupMemberProcess 17 with at least seven values, as SecurityDetailView reads them.
 * Wire:
 *   send: (empty)
 *   reply: i8 n (7), [i8 switch (1 on, 0 off)]*n, in add-type order 1..7
 */
public class ListQueryProtocol extends BaseProtocol {

    public ListQueryProtocol(CoService service) {
        super(1125, service);
    }

    public static void request(CoService service) {
        service.getProtocolHandler().getCCProtocol(1125).send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        return true;
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int n = reader.readByte();
        int[] switches = new int[Math.max(n, 7)];
        for (int i = 0; i < n; i++) {
            switches[i] = reader.readByte();
        }
        GroupMemberProcess pm = GroupMemberProcess.create(17);
        pm.setTypeArray(switches);
        m_service.sendPM(pm);
    }
}
