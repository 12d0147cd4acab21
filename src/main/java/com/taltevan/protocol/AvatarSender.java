/*
 * Asks the server, under command 1906, to log out one client id of the account. When the reply
 * comes, it marks that id's entry on the setting background as checked or unchecked by the result.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objmgr.ObjectManager;

/**
 * 1906: logs another device of the account out (account screen, UserInfoRequest 23).
 * Wire:
 *   send: str clientId
 *   reply: i8 result (0 = logged out), str clientId
 */
public class AvatarSender extends BaseProtocol {
    private String clientId;

    public AvatarSender(CoService service) {
        super(1906, service);
    }

    public static void deleteLoginClient(CCProtocolHandler handler, String clientId) {
        // Uses the handler's registered 1906 instance, so the id goes into that shared field
        // before send, and onSend writes it into the body.
        AvatarSender p = (AvatarSender) handler.getCCProtocol(1906);
        p.clientId = clientId;
        p.send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        writer.writeString(clientId);
        return true;
    }

    @Override
    protected void onRespond(PacketReader reader) {
        // Only result byte 0 counts as success; any other value unchecks the entry. The id comes
        // from the reply, not from the field that was sent.
        boolean ok = reader.readByte() == 0;
        String id = reader.readString();
        ObjectManager objects = m_service.getObjectManager();
        objects.getSettingBackground().setPageChecked(id, ok);
    }
}
