package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.processPM.FileMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 2163: deletes offline files (FileMessage 19, with their key ids); the files the server
 * deleted leave the list.
 * Wire:
 *   send: u16 n, [i32 keyId]*n
 *   reply: u16 n, [i32 keyId]*n   (the ones deleted)
 */
public class DeleteHandler extends BaseProtocol {
    private List<Integer> keyIds;

    public DeleteHandler(CoService service) {
        super(2163, service);
    }

    public static void handle(FileMessage m) {
        DeleteHandler p = (DeleteHandler) CoService.getInstance().getProtocolHandler().getCCProtocol(2163);
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < m.getKeyCount(); i++) {
            ids.add(m.getKeyAt(i));
        }
        p.keyIds = ids;
        p.send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        writer.writeShort(keyIds.size());
        for (Integer id : keyIds) {
            writer.writeInt(id);
        }
        return true;
    }

    @Override
    protected void onRespond(PacketReader reader) {
        int n = reader.readUnsignedShort();
        List<Integer> deleted = new ArrayList<Integer>();
        for (int i = 0; i < n; i++) {
            deleted.add(reader.readInt());
        }
        ObjectManager objects = m_service.getObjectManager();
        objects.getWebFileListManager().deleteByKeyIds(deleted);
    }
}
