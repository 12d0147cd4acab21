package com.taltevan.protocol.memorandum;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.protocol.BaseProtocol;

/**
 * 1584: a memo was deleted; only logged.
 * Wire:
 *   push: i8 result, i32 memoId
 */
public class MemoDeleteProtocol extends BaseProtocol {

    public MemoDeleteProtocol(CoService service) {
        super(1584, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int result = reader.readByte();
        TaltevanLog.debug("0x630 memo " + reader.readInt() + " delete result " + result);
    }
}
