package com.taltevan.protocol.error;

import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.protocol.BaseProtocol;

/**
 * 2151: an error the user should see, shown as a toast.
 * Wire:
 *   push: str text
 */
public class ErrorNotifyProtocol extends BaseProtocol {

    public ErrorNotifyProtocol(CoService service) {
        super(2151, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        String text = reader.readString();
        if (!TextUtils.isEmpty(text)) {
            m_service.sendStringPM(text);
        }
    }
}
