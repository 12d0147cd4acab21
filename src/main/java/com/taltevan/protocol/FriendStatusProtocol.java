/*
 * Runs the same exchange as the status-list request, but on command 1135 with an InvitePmPacket
 * created with 5, and stores the status byte as friend status. The request has no body.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.InvitePmPacket;

/**
 * 获取邀请列表（新）
 */
public class FriendStatusProtocol extends BaseProtocol {
    public FriendStatusProtocol(CoService srv) {
        super(1135, srv);
    }
    public static void request(CoService service) {
        FriendStatusProtocol protocol = (FriendStatusProtocol) service.getProtocolHandler().getCCProtocol(1135);
        protocol.send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        return true;
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        InvitePmPacket inv = InvitePmPacket.create(5);
        byte result = reader.readByte();
        // Only result 0 is parsed and forwarded. Entries are an int uid followed by a status byte
        // and a power byte.
        if (result == 0) {
            int size = reader.readShort();
            inv.setSize(size);
            for (int i = 0; i < size; i++) {
                int uid = reader.readInt();
                byte status = reader.readByte();
                byte power = reader.readByte();
                inv.setUid(i, uid);
                inv.setFriendStatus(uid, status);
                inv.setPower(uid, power);
            }
            m_service.sendPM(inv);
        }
        return true;
    }
}
