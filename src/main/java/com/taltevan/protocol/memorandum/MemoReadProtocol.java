package com.taltevan.protocol.memorandum;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.protocol.BaseProtocol;

/**
 * 1588: a memo was read on another device; only logged.
 * Wire:
 *   push: i32 memoId
 */
public class MemoReadProtocol extends BaseProtocol {

    public MemoReadProtocol(CoService service) {
        super(1588, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        TaltevanLog.debug("0x634 memo read " + reader.readInt());
    }
}
