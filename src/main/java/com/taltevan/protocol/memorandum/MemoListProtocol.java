package com.taltevan.protocol.memorandum;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.protocol.BaseProtocol;

/**
 * 1580: the ids of the user's memos; only logged (no memo store reads them).
 * Wire:
 *   push: u16 n, [i32 memoId]*n
 */
public class MemoListProtocol extends BaseProtocol {

    public MemoListProtocol(CoService service) {
        super(1580, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int n = reader.readUnsignedShort();
        StringBuilder ids = new StringBuilder("0x62c memos:");
        for (int i = 0; i < n; i++) {
            ids.append(' ').append(reader.readInt());
        }
        TaltevanLog.debug(ids.toString());
    }
}
