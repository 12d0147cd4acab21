package com.taltevan.protocol;

import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;

/**
 * 1590: the server's service state (0 normal, otherwise limited, e.g. maintenance); a text
 * with a limited state is shown as a toast.
 * Wire:
 *   push: i8 state, str text
 */
public class ServerStateProtocol extends BaseProtocol {

    public ServerStateProtocol(CoService service) {
        super(1590, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int state = reader.readByte();
        String text = reader.readString();
        TaltevanLog.debug("0x636 server state " + state);
        if (state != 0 && !TextUtils.isEmpty(text)) {
            m_service.sendStringPM(text);
        }
    }
}
