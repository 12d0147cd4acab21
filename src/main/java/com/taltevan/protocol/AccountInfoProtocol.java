/*
 * Requests invitation data on command 2734 and forwards the reply to the service as an
 * InvitationPacket. request looks up the registered instance and sends it with sequence 0, and
 * onSend adds no body. onRespond reads a leading sub-type byte and handles only sub-type 0.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.InvitationPacket;

public class AccountInfoProtocol extends BaseProtocol2 {

    public AccountInfoProtocol(CoService srv) {
        super(2734, srv);
    }

    public static void request(CoService service) {
        AccountInfoProtocol protocol = (AccountInfoProtocol) service.getProtocolHandler().getCCProtocol(2734);
        protocol.send(0);
    }

    @Override
    protected boolean onSend(int seq, PacketWriter writer) {
        return true;
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        switch (reader.readByte()) {
            case 0:
                // The packet is sent whatever the result is. Only result 0 carries the code string
                // and the two shorts, read in this order.
                byte result = reader.readByte();
                InvitationPacket ip = InvitationPacket.create(1);
                ip.setResult(result);

                if (result == 0) {
                    String invitationCode = reader.readString();
                    int invitationNumber = reader.readShort();
                    int remainCount = reader.readShort();

                    ip.setInvitationCode(invitationCode);
                    ip.setInvitationNumber(invitationNumber);
                    ip.setRemainCount(remainCount);
                }
                m_service.sendPM(ip);
                break;
        }

        return true;
    }

}
