package com.taltevan.protocol;

import android.os.Build;

import com.taltevan.core.CoService;
import com.taltevan.misc.AppVersion;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;

/**
 * 1832: the server asks which client runs the session; the client answers with its device and
 * version.
 * Wire:
 *   push sub 0 (ask): (empty)
 *   send sub 1 (answer): str model, str androidVersion, i16 versionCode
 */
public class ClientInfoProtocol extends BaseProtocol2 {

    public ClientInfoProtocol(CoService service) {
        super(1832, service);
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        writer.writeString(Build.MODEL);
        writer.writeString(Build.VERSION.RELEASE);
        writer.writeShort(AppVersion.getVersionCode(m_service));
        return true;
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        if (reader.readByte() == 0) {
            send(1);
        }
        return true;
    }
}
