/*
 * Handles command 2118, whose request has no body. Each reply carries one user id, which is
 * forwarded in StaffMessage 17.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.processPM.StaffMessage;

/**
 * 刷新通讯列表
 */
public class ListRefreshProtocol extends BaseProtocol {

    private static final String TAG = ListRefreshProtocol.class.getSimpleName();

    public static void request(CoService service) {
        ListRefreshProtocol protocol = (ListRefreshProtocol) service.getProtocolHandler().getCCProtocol(2118);
        protocol.send();
    }

    public ListRefreshProtocol(CoService srv) {
        super(2118, srv); // 0x846
    }

    @Override
    public boolean onSend(PacketWriter writer) {
        // 空
        return true;
    }

    @Override
    public void onRespond(PacketReader reader) {
        int uid = reader.readInt();// 好友uid
        StaffMessage sm = StaffMessage.create(17);

        // The number field carries the uid here, not a count, so receivers of message 17 must read
        // it as a user id.
        sm.setNumber(uid);

        m_service.sendPM(sm);
    }
}
