package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.SettingMessage;

/**
 * 1670: the user's choice of the snap (burn after reading) time of the chat footer
 * (SettingMessage 3), kept on the server. Sent from a fresh instance; the registered one takes
 * the reply to the chat screens: SettingMessage 3 with the time kept, or 4 when refused.
 * Wire:
 *   send: i32 mode
 *   reply: i8 result (0 kept), i32 mode
 */
public class NetModeProtocol extends BaseProtocol {
    private final int mode;

    public NetModeProtocol(CoService service) {
        this(service, 0);
    }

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

    @Override
    protected void onRespond(PacketReader reader) {
        SettingMessage pm = SettingMessage.create(reader.readByte() == 0 ? 3 : 4);
        pm.setValue11(reader.readInt());
        m_service.sendPM(pm);
    }
}
