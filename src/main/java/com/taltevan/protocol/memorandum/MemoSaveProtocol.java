package com.taltevan.protocol.memorandum;

import com.taltevan.core.CoService;
import com.taltevan.processPM.MemorandumPM;
import com.taltevan.net.PacketReader;
import com.taltevan.protocol.BaseProtocol;

/**
 * 1581: a memo was saved; the chat screen shows a toast (MemorandumPM 23).
 * Wire:
 *   push: i8 result (0 = saved), i32 memoId
 */
public class MemoSaveProtocol extends BaseProtocol {

    public MemoSaveProtocol(CoService service) {
        super(1581, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        boolean ok = reader.readByte() == 0;
        MemorandumPM pm = MemorandumPM.create(23);
        pm.setNeedToast(ok);
        pm.setMemoID(0, reader.readInt());
        m_service.sendPM(pm);
    }
}
