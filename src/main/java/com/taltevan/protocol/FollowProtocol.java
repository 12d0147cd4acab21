package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketWriter;

/**
 * Request half of ConfigQueryProtocol (1579): asks for, or sets, the security-code function
 * (SettingMessage 8 and 6). Not registered; the answers reach ConfigQueryProtocol.
 * Wire:
 *   send sub 0 (state): (empty)
 *   send sub 1 (set):   i8 open (1 = on), str code
 */
public class FollowProtocol extends BaseProtocol2 {
    private final boolean open;
    private final String code;

    private FollowProtocol(CoService service, boolean open, String code) {
        super(ConfigQueryProtocol.ID, service);
        this.open = open;
        this.code = code;
        setProtocolHandler(service.getProtocolHandler());
    }

    public static void send(CoService service, boolean open, String code) {
        new FollowProtocol(service, open, code).send(1);
    }

    public static void requestState() {
        new FollowProtocol(CoService.getInstance(), false, null).send(0);
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        if (sub == 1) {
            writer.writeByte(open ? 1 : 0);
            writer.writeString(code);
        }
        return true;
    }
}
