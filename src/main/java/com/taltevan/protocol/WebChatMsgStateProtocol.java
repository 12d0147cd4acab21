/*
 * Reads a message-state reply only to consume it: an int count, then that many int/string pairs,
 * all skipped, with only the count logged. onSend returns false, so no request body is written.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.AppLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;

public class WebChatMsgStateProtocol extends BaseProtocol {
    public WebChatMsgStateProtocol(CoService service) {
        super(2085, service);
    }

    @Override
    public boolean onSend(PacketWriter pw) {
        return false;
    }

    @Override
    public void onRespond(PacketReader pr) {
        // A count of zero or below skips the loop.
        int number = pr.readInt();
        AppLog.verbose("debugTest", "NsGetWebChatMsgState, onRespond, " + number);
        for (int i = 0; i < number; i++) {
            pr.readInt();
            pr.readString();
        }
    }
}
