package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.protocol.channel.ChannelInfoProtocol;
import com.taltevan.protocol.group.GroupInfoProtocol;

/**
 * 1152: the server says a list changed elsewhere; the client fetches it again with the usual
 * request.
 * Wire:
 *   push: i8 kind (0 groups -> GroupInfo 1846, 1 channels -> ChannelInfo 1866,
 *                  2 contacts -> LoginQuery 1150 sub 14, 3 recent chats -> LoginQuery sub 13)
 */
public class SyncProtocol extends BaseProtocol {

    public SyncProtocol(CoService service) {
        super(1152, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int kind = reader.readByte();
        TaltevanLog.debug("0x480 sync " + kind);
        switch (kind) {
            case 0:
                GroupInfoProtocol.sendRequest(mProtocolHandler);
                break;
            case 1:
                ChannelInfoProtocol.requestChannelInfo(mProtocolHandler);
                break;
            case 2:
                LoginQueryProtocol.sendContactsQuery(mProtocolHandler);
                break;
            case 3:
                LoginQueryProtocol.sendRecentlyInfo(mProtocolHandler, 0, 20);
                break;
            default:
                break;
        }
    }
}
