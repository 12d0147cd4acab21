package com.taltevan.protocol.memorandum;

import com.taltevan.core.CoService;
import com.taltevan.processPM.MemorandumPM;
import com.taltevan.net.PacketReader;
import com.taltevan.protocol.BaseProtocol;

/**
 * 1586: a memo was added (e.g. from chat messages); the chat screen shows a toast (MemorandumPM 1).
 * Wire:
 *   push: i8 result (0 = added), i8 fromChat (1 = made of chat messages), i32 memoId
 */
public class MemoAddProtocol extends BaseProtocol {

    public MemoAddProtocol(CoService service) {
        super(1586, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        MemorandumPM pm = MemorandumPM.create(1);
        pm.setResult(reader.readByte() == 0);
        pm.setCCAddMemo(reader.readByte() == 1);
        pm.setMemoID(0, reader.readInt());
        m_service.sendPM(pm);
    }
}
