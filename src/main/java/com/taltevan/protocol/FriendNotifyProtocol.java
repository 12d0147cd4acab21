package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;

/**
 * 1907: the user's friend list changed on the server (a friend removed the user or was
 * removed elsewhere); the contact list is fetched again (LoginQueryProtocol 1150 sub 14).
 * Wire:
 *   push: i32 uid, i8 added (1 added, 0 removed)
 */
public class FriendNotifyProtocol extends BaseProtocol {

    public FriendNotifyProtocol(CoService service) {
        super(1907, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int uid = reader.readInt();
        int added = reader.readByte();
        TaltevanLog.debug("0x773 friend " + uid + " added=" + added);
        LoginQueryProtocol.sendContactsQuery(mProtocolHandler);
    }
}
