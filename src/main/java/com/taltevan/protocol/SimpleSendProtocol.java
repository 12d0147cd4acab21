/*
 * Sends a packet with no body under protocol 1037 through sendPing; onSend writes nothing and
 * returns true, and responses are ignored.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;

public class SimpleSendProtocol extends BaseProtocol {
    public SimpleSendProtocol(CoService service) {
        super(1037, service);
    }

    public static void sendPing(CoService service) {
        SimpleSendProtocol protocol = (SimpleSendProtocol) service.getProtocolHandler().getCCProtocol(1037);
        protocol.send();
    }

    @Override
    public boolean onSend(PacketWriter writer) {
        return true;
    }

    @Override
    public void onRespond(PacketReader reader) {
    }
}
