package com.taltevan.protocol;

import android.text.TextUtils;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;

/**
 * 519: a notice about the user's account (e.g. the password or phone changed on another
 * device), shown as a toast.
 * Wire:
 *   push: i8 kind, str text
 */
public class AccountNotifyProtocol extends BaseProtocol {

    public AccountNotifyProtocol(CoService service) {
        super(519, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int kind = reader.readByte();
        String text = reader.readString();
        TaltevanLog.debug("0x207 account notice " + kind);
        if (!TextUtils.isEmpty(text)) {
            m_service.sendStringPM(text);
        }
    }
}
