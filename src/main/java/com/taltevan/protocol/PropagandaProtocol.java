package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketWriter;

/**
 * Request half of NoticeProtocol (1847): a promotion box was read. Not registered; the reply
 * reaches NoticeProtocol.
 * Wire:
 *   send sub 1: i32 boxId, i8 read (1 = read)
 */
public class PropagandaProtocol extends BaseProtocol2 {
    private final int boxId;
    private final boolean read;

    private PropagandaProtocol(CoService service, int boxId, boolean read) {
        super(NoticeProtocol.ID, service);
        this.boxId = boxId;
        this.read = read;
    }

    public static void sendReadState(CoService service, int boxId, boolean read) {
        PropagandaProtocol p = new PropagandaProtocol(service, boxId, read);
        p.setProtocolHandler(service.getProtocolHandler());
        p.send(1);
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        writer.writeInt(boxId);
        writer.writeByte(read ? 1 : 0);
        return true;
    }
}
