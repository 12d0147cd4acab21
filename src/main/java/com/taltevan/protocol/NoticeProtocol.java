package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.objects.Tag;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.objmgr.background.PropagandaBoxManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 1847: promotion boxes for the user (PropagandaBoxProcess 0), and the answers to
 * PropagandaProtocol, which marks one read on this command.
 * Wire:
 *   push  sub 0: u16 n, [i32 boxId, str title, str description, i8 buttons, i8 read,
 *                u16 m, [str url]*m]*n
 *   reply sub 1: i8 result (0 = marked), i32 boxId, i8 read
 */
public class NoticeProtocol extends BaseProtocol2 {
    public static final int ID = 1847;

    public NoticeProtocol(CoService service) {
        super(ID, service);
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        int sub = reader.readByte();
        ObjectManager objects = m_service.getObjectManager();
        PropagandaBoxManager boxes = objects.getPropagandaBoxManager();
        if (sub == 0) {
            int n = reader.readUnsignedShort();
            List<Tag> tags = new ArrayList<Tag>();
            for (int i = 0; i < n; i++) {
                int id = reader.readInt();
                Tag tag = boxes.getPropaganda(id);
                tag.setId(id);
                tag.setName(reader.readString());
                tag.setDescription(reader.readString());
                tag.setLevel(reader.readByte());
                tag.setEnabled(reader.readByte() == 1);
                String[] urls = new String[reader.readUnsignedShort()];
                for (int j = 0; j < urls.length; j++) {
                    urls[j] = reader.readString();
                }
                tag.setNames(urls);
                tags.add(tag);
            }
            boxes.sendPropagandas(tags);
        } else if (sub == 1 && reader.readByte() == 0) {
            int id = reader.readInt();
            boxes.markRead(id, reader.readByte() == 1);
        }
        return true;
    }
}
