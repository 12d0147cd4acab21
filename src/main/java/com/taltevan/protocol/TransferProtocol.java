package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.objmgr.ObjectManager;

/**
 * 2159: the state of an offline file changed on the other side (e.g. the receiver took it); the
 * file and its chat message follow (as for WebFileSender's answers).
 * Wire:
 *   push: i32 keyId, i8 state
 */
public class TransferProtocol extends BaseProtocol {

    public TransferProtocol(CoService service) {
        super(2159, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int keyId = reader.readInt();
        int state = reader.readByte();
        ObjectManager objects = m_service.getObjectManager();
        objects.getWebFileListManager().processOptResult(keyId, state);
    }
}
