package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.ObjectManager;

/**
 * 1067: a recent chat was pinned or unpinned on another device; the recent list follows.
 * Wire:
 *   push: i8 pinned (1 pin, 0 unpin), i8 chatType, i32 id
 */
public class TopNotifyProtocol extends BaseProtocol {

    public TopNotifyProtocol(CoService service) {
        super(1067, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        boolean pinned = reader.readByte() == 1;
        int chatType = reader.readByte();
        int id = reader.readInt();
        String key = HashKeys.makeKey(chatType, id);
        TaltevanLog.debug("0x42b top " + key + " " + pinned);
        ObjectManager objects = m_service.getObjectManager();
        // As in TopRecentlyTalkerProtocol: -1 pins, 0 unpins.
        objects.getRecentListManager().putToTop(key, pinned ? -1 : 0, false);
    }
}
