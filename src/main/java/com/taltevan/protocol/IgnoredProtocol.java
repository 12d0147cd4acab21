package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;

/**
 * 2157: a server frame this client takes no action on; it is received and dropped.
 * Wire:
 *   push: any body (not read)
 */
public class IgnoredProtocol extends BaseProtocol {

    public IgnoredProtocol(CoService service) {
        super(2157, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
    }
}
