package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objmgr.ObjectManager;

/**
 * 2204: the names of a group's members, fetched again when the member list is shown in full
 * (GroupInfoBackground.pushAllMembers); the list is shown again with them.
 * Wire:
 *   send: i32 groupId
 *   reply: i32 groupId, u16 n, [i32 uid, str nickname]*n
 */
public class FriendProtocol extends BaseProtocol {
    private int groupId;

    public FriendProtocol(CoService service) {
        super(2204, service);
    }

    public static void refreshFriend(int groupId) {
        FriendProtocol p = (FriendProtocol) CoService.getInstance().getProtocolHandler().getCCProtocol(2204);
        p.groupId = groupId;
        p.send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        writer.writeInt(groupId);
        return true;
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int gid = reader.readInt();
        int n = reader.readUnsignedShort();
        ObjectManager objects = m_service.getObjectManager();
        for (int i = 0; i < n; i++) {
            ContactInfo2 contact = objects.getContact(reader.readInt());
            contact.setNickname(reader.readString());
        }
        objects.getGroupInfoBackground().pushAllMembers(gid, false);
    }
}
