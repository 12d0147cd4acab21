package com.taltevan.protocol.memorandum;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.protocol.BaseProtocol;

/**
 * 1585: a memo was changed; only logged.
 * Wire:
 *   push: i8 result, i32 memoId
 */
public class MemoUpdateProtocol extends BaseProtocol {

    public MemoUpdateProtocol(CoService service) {
        super(1585, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int result = reader.readByte();
        TaltevanLog.debug("0x631 memo " + reader.readInt() + " update result " + result);
    }
}
