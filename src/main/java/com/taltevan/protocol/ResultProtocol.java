package com.taltevan.protocol;

import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;

/**
 * 2165: a failed request that has no reply of its own; the server's text is shown as a toast.
 * Wire:
 *   push: u16 command, i8 result (0 = ok), str text
 */
public class ResultProtocol extends BaseProtocol {

    public ResultProtocol(CoService service) {
        super(2165, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int command = reader.readUnsignedShort();
        int result = reader.readByte();
        String text = reader.readString();
        TaltevanLog.debug("0x875 command " + command + " result " + result);
        if (result != 0 && !TextUtils.isEmpty(text)) {
            m_service.sendStringPM(text);
        }
    }
}
