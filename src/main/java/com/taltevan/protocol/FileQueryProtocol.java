package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.db.DatabaseManager;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;

/**
 * 2090: the name and size of a file sent in a chat, by its key; kept in the file-info cache,
 * after which the chats are shown again with them (chatMsg.parse.FileMessageHandler).
 * Wire:
 *   send: str fileKey
 *   reply: str fileKey, str name, str size
 */
public class FileQueryProtocol extends BaseProtocol {
    private String fileKey;

    public FileQueryProtocol(CoService service) {
        super(2090, service);
    }

    public static void request(CoService service, String fileKey) {
        FileQueryProtocol p = (FileQueryProtocol) service.getProtocolHandler().getCCProtocol(2090);
        p.fileKey = fileKey;
        p.send();
    }

    @Override
    protected boolean onSend(PacketWriter writer) {
        writer.writeString(fileKey);
        return true;
    }

    @Override
    protected void onRespond(PacketReader reader) {
        String key = reader.readString();
        String name = reader.readString();
        String size = reader.readString();
        DatabaseManager data = m_service.getDataManager();
        data.getChatCacheDb().putFileInfo(key, new String[]{key, name, size});
        m_service.getChatMsgManager().refresh();
    }
}
