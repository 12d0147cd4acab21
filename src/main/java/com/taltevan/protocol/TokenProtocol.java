package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.UserCategory;

/**
 * 511: the server renews the user's access token (first given in SelfInfo 517); the client hands
 * the server the push provider's device token, by which it reaches this device.
 * Wire:
 *   send: str deviceToken (no reply)
 *   push: str accessToken
 */
public class TokenProtocol extends BaseProtocol {
    private String deviceToken;

    public TokenProtocol(CoService service) {
        super(511, service);
    }

    public static void sendDeviceToken(CoService service, String token) {
        TokenProtocol p = (TokenProtocol) service.getProtocolHandler().getCCProtocol(511);
        p.deviceToken = token;
        p.send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        writer.writeString(deviceToken);
        return true;
    }

    @Override
    protected void onRespond(PacketReader reader) {
        String token = reader.readString();
        TaltevanLog.debug("0x1ff token renewed");
        m_service.getUserSession().token = token;
        UserCategory self = m_service.getObjectManager().getUser(m_service.getUserSession().userId);
        self.setAccessToken(token);
        self.save();
    }
}
