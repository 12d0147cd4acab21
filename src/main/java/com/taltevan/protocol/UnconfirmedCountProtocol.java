package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.IndexedMap;
import com.taltevan.net.PacketReader;
import com.taltevan.objmgr.ObjectManager;

/**
 * 2158: counts of items waiting for the user (key 1: customer-service sessions), kept in the
 * session's pendingCounts and shown on the settings screen.
 * Wire:
 *   push: u16 n, [i32 kind, i32 count]*n
 */
public class UnconfirmedCountProtocol extends BaseProtocol {

    public UnconfirmedCountProtocol(CoService service) {
        super(2158, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        IndexedMap<Integer, Integer> counts = new IndexedMap<Integer, Integer>();
        int n = reader.readUnsignedShort();
        for (int i = 0; i < n; i++) {
            int kind = reader.readInt();
            counts.put(kind, reader.readInt());
        }
        m_service.getUserSession().pendingCounts = counts;
        ObjectManager objects = m_service.getObjectManager();
        objects.getSettingBackground().sendPendingCount();
    }
}
