package com.taltevan.protocol;

import com.taltevan.chatMsg.ChatMsgBase;
import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.objmgr.background.WebFileListManager;

/**
 * 1057: an offline file was offered to the user (or its offer changed); it joins the file list
 * and the screens show it.
 * Wire:
 *   push: i32 keyId, i32 nsId, i32 fromId, i32 msgType (the chat's id), i8 state, str name
 */
public class FileNotifyProtocol extends BaseProtocol {

    public FileNotifyProtocol(CoService service) {
        super(1057, service);
    }

    @Override
    protected void onRespond(PacketReader reader) {
        ObjectManager objects = m_service.getObjectManager();
        WebFileListManager files = objects.getWebFileListManager();
        // the server's key id: the phone keeps the file under its triple, as its chat's message does
        reader.readInt();
        ChatMsgBase file = files.getOrCreateByKey(reader.readInt(), reader.readInt(), reader.readInt());
        file.setState(reader.readByte());
        file.setMediaUrl(reader.readString());
        file.enqueue();
        files.sendFileUpdate(file);
    }
}
