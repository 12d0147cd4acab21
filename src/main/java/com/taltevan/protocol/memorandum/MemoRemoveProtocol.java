package com.taltevan.protocol.memorandum;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.protocol.BaseProtocol;

/**
 * 1589: memos removed on another device; only logged.
 * Wire:
 *   push: u16 n, [i32 memoId]*n
 */
public class MemoRemoveProtocol extends BaseProtocol {

    public MemoRemoveProtocol(CoService service) {
        super(1589, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int n = reader.readUnsignedShort();
        for (int i = 0; i < n; i++) {
            TaltevanLog.debug("0x635 memo removed " + reader.readInt());
        }
    }
}
