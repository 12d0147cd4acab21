package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.ContactInfo2;

/**
 * 1108: the remark the user keeps of a friend (GroupInfoProcess 8 from the remark screen): the
 * remark name, a description and pictures; the contact takes them on success.
 * Wire:
 *   send: i32 uid, str remark name, str description, str pictures ("a|b|c")
 *   reply: i8 result (0 = saved), i32 uid, str remark name, str description, str pictures
 */
public class ChannelNotifyProtocol extends BaseProtocol {
    private int uid;
    private String title;
    private String content;
    private String pictures;

    public ChannelNotifyProtocol(CoService service) {
        super(1108, service);
    }

    public static void sendPicInfo(CoService service, int uid, String title, String content, String pictures) {
        ChannelNotifyProtocol p = (ChannelNotifyProtocol) service.getProtocolHandler().getCCProtocol(1108);
        p.uid = uid;
        p.title = title;
        p.content = content;
        p.pictures = pictures;
        p.send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        writer.writeInt(uid);
        writer.writeString(title);
        writer.writeString(content);
        writer.writeString(pictures);
        return true;
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int result = reader.readByte();
        ContactInfo2 contact = m_service.getObjectManager().getContact(reader.readInt());
        TaltevanLog.debug("0x454 remark of " + contact.getId() + " result " + result);
        if (result == 0) {
            contact.setRemark(reader.readString());
            contact.setDescription(reader.readString());
            contact.setRemarkUrl(reader.readString());
            m_service.refreshObjectWithFlag(contact, true);
        }
    }
}
