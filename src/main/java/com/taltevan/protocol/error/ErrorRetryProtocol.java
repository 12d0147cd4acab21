package com.taltevan.protocol.error;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.protocol.BaseProtocol;

/**
 * 2153: the server lost private messages in flight; the unconfirmed ones are sent again.
 * Wire:
 *   push: (empty)
 */
public class ErrorRetryProtocol extends BaseProtocol {

    public ErrorRetryProtocol(CoService service) {
        super(2153, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        TaltevanLog.debug("0x869 resend requested");
        m_service.getSafeSendingMsgManager().scheduleResend();
    }
}
