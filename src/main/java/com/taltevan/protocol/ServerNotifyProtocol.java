package com.taltevan.protocol;

import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;

/**
 * 518: a notice of the server to the user (e.g. maintenance), shown as a toast.
 * Wire:
 *   push: str text
 */
public class ServerNotifyProtocol extends BaseProtocol {

    public ServerNotifyProtocol(CoService service) {
        super(518, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        String text = reader.readString();
        if (!TextUtils.isEmpty(text)) {
            m_service.sendStringPM(text);
        }
    }
}
