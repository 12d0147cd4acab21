package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;

/**
 * 2166: the user's client settings changed on the server; they are fetched again
 * (ClientSettingProtocol 1852 sub 2).
 * Wire:
 *   push: (empty)
 */
public class ConfigNotifyProtocol extends BaseProtocol {

    public ConfigNotifyProtocol(CoService service) {
        super(2166, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        ClientSettingProtocol.requestCommonSetting(m_service);
    }
}
