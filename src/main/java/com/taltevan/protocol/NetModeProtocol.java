package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketWriter;

/**
 * 1670: the user's choice of the snap (burn after reading) time of the chat footer
 * (SettingMessage 3), kept on the server. Sent from a fresh instance; no reply.
 * Wire:
 *   send: i32 mode
 */
public class NetModeProtocol extends BaseProtocol {
    private final int mode;

    private NetModeProtocol(CoService service, int mode) {
        super(1670, service);
        this.mode = mode;
        setProtocolHandler(service.getProtocolHandler());
    }

    public static void update(int mode) {
        new NetModeProtocol(CoService.getInstance(), mode).send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        writer.writeInt(mode);
        return true;
    }
}
