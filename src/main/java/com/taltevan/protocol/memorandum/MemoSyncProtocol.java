package com.taltevan.protocol.memorandum;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.protocol.BaseProtocol;

/**
 * 1582: memos changed on another device since a time; only logged.
 * Wire:
 *   push: i32 syncTime, u16 n, [i32 memoId]*n
 */
public class MemoSyncProtocol extends BaseProtocol {

    public MemoSyncProtocol(CoService service) {
        super(1582, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int time = reader.readInt();
        int n = reader.readUnsignedShort();
        for (int i = 0; i < n; i++) {
            TaltevanLog.debug("0x62e memo " + reader.readInt() + " changed since " + time);
        }
    }
}
