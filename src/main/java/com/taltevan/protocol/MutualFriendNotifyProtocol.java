package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;

/**
 * 1129: a user added the user back, so they are friends both ways; the friend's profile is
 * fetched (UserInfoProtocol 1104).
 * Wire:
 *   push: i32 uid
 */
public class MutualFriendNotifyProtocol extends BaseProtocol {

    public MutualFriendNotifyProtocol(CoService service) {
        super(1129, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int uid = reader.readInt();
        TaltevanLog.debug("0x469 mutual friend " + uid);
        UserInfoProtocol.addUid(mProtocolHandler, uid);
    }
}
