package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketWriter;

/**
 * 1668: client options kept on the server for the user's other devices (SettingMessage 0):
 * the department options, and the live-message option. Sent from a fresh instance; no reply.
 * Wire:
 *   send sub 0: i8 onlyCentral, i8 centralDepartSelectOnStart
 *   send sub 1: i8 liveMsgOption
 */
public class OptionProtocol extends BaseProtocol2 {
    private final int first;
    private final int second;

    private OptionProtocol(CoService service, int first, int second) {
        super(1668, service);
        this.first = first;
        this.second = second;
        setProtocolHandler(service.getProtocolHandler());
    }

    public static void sendOptions(CoService service, boolean onlyCentral, boolean centralDepartSelectOnStart) {
        new OptionProtocol(service, onlyCentral ? 1 : 0, centralDepartSelectOnStart ? 1 : 0).send(0);
    }

    public static void setByteOption(byte option) {
        new OptionProtocol(CoService.getInstance(), option, 0).send(1);
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        writer.writeByte(first);
        if (sub == 0) {
            writer.writeByte(second);
        }
        return true;
    }
}
