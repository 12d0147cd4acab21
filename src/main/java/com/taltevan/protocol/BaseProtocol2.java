package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketWriter;

/**
 * A command with sub-commands: the base writes the sub-command byte first, then
 * onSend(sub, writer) the rest. Replies keep that byte; subclasses read it first.
 */
public abstract class BaseProtocol2 extends BaseProtocol {

    public BaseProtocol2(int cmdId, CoService service) {
        super(cmdId, service);
    }

    protected boolean onSend(int sub, PacketWriter writer) {
        return buildRequest(sub, writer);
    }

    protected boolean buildRequest(int sub, PacketWriter writer) {
        return onSend(writer);
    }

    @Override
    public boolean writeBody(int sub, PacketWriter writer) {
        if (sub < 0) {
            return onSend(writer);
        }
        writer.writeByte(sub);
        return onSend(sub, writer);
    }

    public void send(int sub) {
        sendPacket(sub, false, 0);
    }

    /** The tag comes back as the seq of onRespond(int, reader). */
    public void send(int sub, int tag) {
        sendPacket(sub, true, tag);
    }
}
