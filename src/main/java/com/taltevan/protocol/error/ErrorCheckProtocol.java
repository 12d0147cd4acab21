package com.taltevan.protocol.error;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.protocol.BaseProtocol;
import com.taltevan.protocol.SimpleSendProtocol;

/**
 * 2155: the server checks that the client is alive; the client answers with a ping (SimpleSendProtocol 1037).
 * Wire:
 *   push: (empty)
 */
public class ErrorCheckProtocol extends BaseProtocol {

    public ErrorCheckProtocol(CoService service) {
        super(2155, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        SimpleSendProtocol.sendPing(m_service);
    }
}
