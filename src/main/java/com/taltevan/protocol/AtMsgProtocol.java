package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.HashKeys;

import java.util.List;

/**
 * 1068: the @-mentions of the user in a group were read, so other devices stop showing them.
 * Sent from a fresh instance; no reply.
 * Wire:
 *   send: i8 chatType, i32 id, u16 n, [i32 serverId]*n
 */
public class AtMsgProtocol extends BaseProtocol {
    private final String hashKey;
    private final List<Integer> ids;

    private AtMsgProtocol(CoService service, String hashKey, List<Integer> ids) {
        super(1068, service);
        this.hashKey = hashKey;
        this.ids = ids;
    }

    /** Nothing is sent without ids. */
    public static void send(CoService service, String hashKey, List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        AtMsgProtocol p = new AtMsgProtocol(service, hashKey, ids);
        p.setProtocolHandler(service.getProtocolHandler());
        p.send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        writer.writeByte(HashKeys.getType(hashKey));
        writer.writeInt(HashKeys.getId(hashKey));
        writer.writeShort(ids.size());
        for (Integer id : ids) {
            writer.writeInt(id);
        }
        return true;
    }
}
