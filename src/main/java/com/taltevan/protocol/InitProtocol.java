package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;

/**
 * 535: the server has delivered the messages that waited while the user was offline; the
 * private-chat manager now handles them together.
 * Wire:
 *   push: (empty)
 */
public class InitProtocol extends BaseProtocol {

    public InitProtocol(CoService service) {
        super(535, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        m_service.getChatSessionManager().finishReceiveOffLineMsg();
    }
}
