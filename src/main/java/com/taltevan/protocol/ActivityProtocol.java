package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.HashKeys;

/**
 * 2193: a user, group or channel changed on the server; its view is refreshed from what the
 * service holds.
 * Wire:
 *   push: i8 type (hash-key type), i32 id
 */
public class ActivityProtocol extends BaseProtocol {

    public ActivityProtocol(CoService service) {
        super(2193, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int type = reader.readByte();
        int id = reader.readInt();
        m_service.refreshObjectByName(HashKeys.makeKey(type, id));
    }
}
