package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketWriter;

/**
 * Request half of DataProtocol (1848): delete all of the user's private-chat records. Not
 * registered; the reply reaches DataProtocol.
 * Wire:
 *   send sub 0: (empty)
 */
public class ResetProtocol extends BaseProtocol2 {

    private ResetProtocol(CoService service) {
        super(DataProtocol.ID, service);
    }

    public static void reset() {
        CoService service = CoService.getInstance();
        ResetProtocol p = new ResetProtocol(service);
        p.setProtocolHandler(service.getProtocolHandler());
        p.send(0);
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        return true;
    }
}
