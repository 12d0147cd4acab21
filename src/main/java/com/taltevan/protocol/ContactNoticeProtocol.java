package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;

/**
 * 1908: a contact's profile changed; it is fetched again (UserInfoProtocol 1104).
 * Wire:
 *   push: i32 uid
 */
public class ContactNoticeProtocol extends BaseProtocol {

    public ContactNoticeProtocol(CoService service) {
        super(1908, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        UserInfoProtocol.addUid(mProtocolHandler, reader.readInt());
    }
}
