package com.taltevan.protocol.memorandum;

import com.taltevan.core.CoService;
import com.taltevan.processPM.MemorandumPM;
import com.taltevan.net.PacketReader;
import com.taltevan.protocol.BaseProtocol;

/**
 * 1587: whether a memo still exists, for opening it from a chat (MemorandumPM 38).
 * Wire:
 *   push: i32 memoId, i8 exists (1 = yes)
 */
public class MemoQueryProtocol extends BaseProtocol {

    public MemoQueryProtocol(CoService service) {
        super(1587, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        MemorandumPM pm = MemorandumPM.create(38);
        pm.setMemoID(0, reader.readInt());
        pm.setMemoExist(reader.readByte() == 1);
        m_service.sendPM(pm);
    }
}
