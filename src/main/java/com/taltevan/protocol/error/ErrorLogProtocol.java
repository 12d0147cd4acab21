package com.taltevan.protocol.error;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.protocol.BaseProtocol;

/**
 * 2149: a server-side error text for this session; logged.
 * Wire:
 *   push: str text
 */
public class ErrorLogProtocol extends BaseProtocol {

    public ErrorLogProtocol(CoService service) {
        super(2149, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        TaltevanLog.error("0x865 " + reader.readString());
    }
}
