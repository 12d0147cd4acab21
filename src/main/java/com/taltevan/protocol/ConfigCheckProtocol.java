package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;

/**
 * 2195: the device-check setting of the account (see DeviceVerifyProtocol), kept by the service.
 * Wire:
 *   push: str deviceCheck (JSON; empty = none)
 */
public class ConfigCheckProtocol extends BaseProtocol {

    public ConfigCheckProtocol(CoService service) {
        super(2195, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        m_service.saveDeviceCheckStr(reader.readString());
    }
}
