package com.taltevan.protocol.error;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.protocol.BaseProtocol;

/**
 * 2148: the error code of a request the server could not serve; logged.
 * Wire:
 *   push: u16 command, i16 code
 */
public class ErrorCodeProtocol extends BaseProtocol {

    public ErrorCodeProtocol(CoService service) {
        super(2148, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int command = reader.readUnsignedShort();
        TaltevanLog.error("0x864 command " + command + " failed, code " + reader.readShort());
    }
}
