package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;

/**
 * 512: online states of several users at once, the batch form of UserStateProtocol (1028); like
 * it, the states are only logged.
 * Wire:
 *   push: u16 n, [i32 uid, i8 state]*n
 */
public class StatusNotifyProtocol extends BaseProtocol {

    public StatusNotifyProtocol(CoService service) {
        super(512, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int n = reader.readUnsignedShort();
        StringBuilder log = new StringBuilder("0x200 states:");
        for (int i = 0; i < n; i++) {
            log.append(' ').append(reader.readInt()).append('=').append(reader.readByte());
        }
        TaltevanLog.info("protocol_info", log.toString());
    }
}
