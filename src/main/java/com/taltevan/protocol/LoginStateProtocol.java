package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.processPM.LoginMessage;

/**
 * 1398: the user's PC client came online or went offline; the recent-chats tab shows a bar
 * while it is online (LoginMessage 34).
 * Wire:
 *   push: i8 pcOnline (1 online, 0 offline)
 */
public class LoginStateProtocol extends BaseProtocol {

    public LoginStateProtocol(CoService service) {
        super(1398, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        m_service.sendPM(LoginMessage.createWithOnlineState(reader.readByte() == 1));
    }
}
