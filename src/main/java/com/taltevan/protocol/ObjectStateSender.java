package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;

/**
 * 2185: the state of the enterprise board: sendState confirms that a company's board (icons and
 * members, AppIconProtocol 1936) was taken in; sendObjectState resets the current object of a
 * board group (BoardMessage 14).
 * Wire:
 *   send sub 0: i32 companyId
 *   send sub 1: i32 parentId, str objectId, i8 interrupt (1 = interrupted)
 *   reply: i8 sub, i8 result (only logged)
 */
public class ObjectStateSender extends BaseProtocol2 {
    private int id;
    private String objectId;
    private boolean interrupt;

    public ObjectStateSender(CoService service) {
        super(2185, service);
    }

    private static ObjectStateSender get() {
        return (ObjectStateSender) CoService.getInstance().getProtocolHandler().getCCProtocol(2185);
    }

    public static void sendState(int companyId) {
        ObjectStateSender p = get();
        p.id = companyId;
        p.send(0);
    }

    public static void sendObjectState(int parentId, String objectId, boolean interrupt) {
        ObjectStateSender p = get();
        p.id = parentId;
        p.objectId = objectId;
        p.interrupt = interrupt;
        p.send(1);
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        writer.writeInt(id);
        if (sub == 1) {
            writer.writeString(objectId);
            writer.writeByte(interrupt ? 1 : 0);
        }
        return true;
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        int sub = reader.readByte();
        TaltevanLog.debug("0x889 sub " + sub + " result " + reader.readByte());
        return true;
    }
}
