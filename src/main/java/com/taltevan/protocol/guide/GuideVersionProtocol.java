package com.taltevan.protocol.guide;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketWriter;
import com.taltevan.protocol.BaseProtocol;

/**
 * 1937: the user has seen the guide of an add-on in this version, so the server does not offer
 * it again. Sent from a fresh instance; no reply.
 * Wire:
 *   send: i32 objectId, str version, i8 update (1 = the guide of an app update)
 */
public class GuideVersionProtocol extends BaseProtocol {
    private final int objectId;
    private final String version;
    private final boolean update;

    private GuideVersionProtocol(CoService service, int objectId, String version, boolean update) {
        super(1937, service);
        this.objectId = objectId;
        this.version = version;
        this.update = update;
    }

    public static void report(CoService service, int objectId, String version, boolean update) {
        GuideVersionProtocol p = new GuideVersionProtocol(service, objectId, version, update);
        p.setProtocolHandler(service.getProtocolHandler());
        p.send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        writer.writeInt(objectId);
        writer.writeString(version);
        writer.writeByte(update ? 1 : 0);
        return true;
    }
}
