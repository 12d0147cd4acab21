package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketWriter;
import com.taltevan.protocol.error.ErrorReportProtocol;

/**
 * Request half of ErrorReportProtocol (2152): may the user report this user, group or channel
 * (SettingMessage 12)? Not registered; the answer reaches ErrorReportProtocol.
 * Wire:
 *   send sub 0: str hashKey
 */
public class AdInfoProtocol extends BaseProtocol2 {
    private final String hashKey;

    private AdInfoProtocol(CoService service, String hashKey) {
        super(ErrorReportProtocol.ID, service);
        this.hashKey = hashKey;
        setProtocolHandler(service.getProtocolHandler());
    }

    public static void update(String hashKey) {
        new AdInfoProtocol(CoService.getInstance(), hashKey).send(0);
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        writer.writeString(hashKey);
        return true;
    }
}
