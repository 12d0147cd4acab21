package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.UserCategory;

/**
 * 511: the server renews the user's access token (first given in SelfInfo 517).
 * Wire:
 *   push: str accessToken
 */
public class TokenProtocol extends BaseProtocol {

    public TokenProtocol(CoService service) {
        super(511, service);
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
