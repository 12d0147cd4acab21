/*
 * Fetches a list of user ids on command 1132 and forwards them, with the reply's status byte, in
 * an InvitePmPacket created with 0. The request has no body.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.InvitePmPacket;

/**
 * 聯絡人清單
 */
public class ContactListProtocol extends BaseProtocol {

    public ContactListProtocol(CoService srv) {
        super(1132, srv);
    }

    public static void request(CoService service) {
        ContactListProtocol protocol = (ContactListProtocol) service.getProtocolHandler().getCCProtocol(1132);
        protocol.send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        return true;
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        InvitePmPacket inv = InvitePmPacket.create(0);
        byte result = reader.readByte();
        // A non-zero result sends nothing. On success the reply holds a status byte and a short
        // count, then that many int uids, each stored at its index.
        if (result == 0) {
            byte status = reader.readByte();
            int size = reader.readShort();
            TaltevanLog.debug("0x46c num " + size);
            inv.setStatus(status);
            inv.setSize(size);
            for (int i = 0; i < size; i++) {
                inv.setUid(i, reader.readInt());
            }

            m_service.sendPM(inv);
        }

        return true;
    }
}
