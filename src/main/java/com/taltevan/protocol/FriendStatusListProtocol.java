/*
 * Fetches per-user contact status and power on command 1134 and forwards them in an InvitePmPacket
 * created with 4. The request has no body.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.InvitePmPacket;

/**
 * 获取邀请列表（新）
 */
public class FriendStatusListProtocol extends BaseProtocol {

    public FriendStatusListProtocol(CoService srv) {
        super(1134, srv);
    }

    public static void request(CoService service) {
        FriendStatusListProtocol protocol = (FriendStatusListProtocol) service.getProtocolHandler().getCCProtocol(1134);
        protocol.send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        return true;
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        InvitePmPacket inv = InvitePmPacket.create(4);

        byte result = reader.readByte();
        // A non-zero result sends nothing. Each entry is an int uid, a status byte and a power
        // byte. The uid is placed at index i, and the status and power are set by uid.
        if (result == 0) {
            int size = reader.readShort();
            TaltevanLog.debug("0x46e num " + size);
            inv.setSize(size);
            for (int i = 0; i < size; i++) {
                int uid = reader.readInt();
                byte status = reader.readByte();
                byte power = reader.readByte();
                inv.setUid(i, uid);
                inv.setContactStatus(uid, status);
                inv.setPower(uid, power);
            }

            m_service.sendPM(inv);
        }

        return true;
    }


}
