package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketWriter;

/**
 * 1033: the user logs out; the server ends the session of this device. No reply.
 * Wire:
 *   send: (empty)
 */
public class SessionProtocol extends BaseProtocol {

    public SessionProtocol(CoService service) {
        super(1033, service);
    }

    public static void sendDefault(CoService service) {
        service.getProtocolHandler().getCCProtocol(1033).send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        return true;
    }
}
