package com.taltevan.protocol.memorandum;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.protocol.BaseProtocol;

/**
 * 1583: the newest memo index (version) on the server; only logged.
 * Wire:
 *   push: i32 index
 */
public class NsGetMemoIndexProtocol extends BaseProtocol {

    public NsGetMemoIndexProtocol(CoService service) {
        super(1583, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        TaltevanLog.debug("0x62f memo index " + reader.readInt());
    }
}
