package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.ObjectManager;

/**
 * 2164: a friend, group or channel of the user is gone on the server (deleted elsewhere or
 * dissolved); it leaves the store and its chat leaves the screens.
 * Wire:
 *   push: i8 type (0 friend, 1 group, 8 channel), i32 id
 */
public class ObjectDeleteProtocol extends BaseProtocol {

    public ObjectDeleteProtocol(CoService service) {
        super(2164, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int type = reader.readByte();
        int id = reader.readInt();
        TaltevanLog.debug("0x874 delete " + type + "&" + id);
        ObjectManager objects = m_service.getObjectManager();
        if (type == 0) {
            objects.removeContactInfo(id);
        } else if (type == 1) {
            objects.removeGroup(id);
            objects.deleteGroup(id);
        } else if (type == 8) {
            objects.removeChannel(id);
            objects.deleteChannel(id);
        } else {
            return;
        }
        m_service.getChatMsgManager().removeChat(HashKeys.makeKey(type, id));
    }
}
