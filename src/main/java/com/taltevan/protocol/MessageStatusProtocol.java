/*
 * Reports a message version on command 0x614 and applies the reply to the recent-chat list.
 * sendMessageStatus stores a type byte and a Version on the registered instance, then sends. The
 * reply gives an error code, a key type, an id and a sequence. Error 0 updates the recent list's
 * index for that key. Error 1 deletes the chat and its recent entry. Other codes, or an invalid
 * key type, change nothing.
 */
package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.Version;
import com.taltevan.objmgr.background.RecentListManager;

public class MessageStatusProtocol extends BaseProtocol {

    private byte type;
    private Version info;
    
    public MessageStatusProtocol(CoService config) {
        super(0x614, config);
        type = 0;
        // info starts null, so onSend needs storeArgs to have set it first.
        info = null;
    }

    public static void sendMessageStatus(CoService config, byte type, Version info) {
        MessageStatusProtocol msgSender = (MessageStatusProtocol)
                config.getProtocolHandler().getCCProtocol(0x614);
        msgSender.storeArgs(type, info);
        msgSender.send();
    }

    private void storeArgs(byte type, Version info) {
        this.type = type;
        this.info = info;
    }

    @Override
    public boolean onSend(PacketWriter writer) {
        writer.writeByte(this.type);
        int major = info.getMajor();
        int minor = info.getMinor();
        // Major is cast to one byte, so only its low 8 bits are sent; for example, 300 goes out as
        // 44.
        writer.writeByte((byte) major);
        writer.writeInt(minor);
        writer.writeInt(info.getRevision());
        return true;
    }

    @Override
    public void onRespond(PacketReader reader) {
        byte errId = reader.readByte();
        byte keyType = reader.readByte(); //0:私聊  1:群组
        int id  = reader.readInt();
        int sequence = reader.readInt(); //服务器保存的最新消息序列号

        // A reply with an invalid key type is dropped after all four fields are read.
        if(HashKeys.isValidType(keyType)) {
            String key = HashKeys.makeKey(keyType, id);
            RecentListManager recentListManager = m_service.getObjectManager().getRecentListManager();
            switch (errId) {
                case 0: //成功
                	int userState = m_service.getProcessStateManager().getState();
                	// isUserSliped is true only when the process state manager reports 3; the flag
                	// is passed on as setObjectIndex's last argument.
                	boolean isUserSliped = userState == 3;
                	recentListManager.setObjectIndex(key, sequence, false, isUserSliped);
                	recentListManager.addKnownKey(key);
                	m_service.getObjectManager().replaceRecently();
                    break;
                case 1: //需要删除私聊消息
                    // The recent-list entry is removed whether or not an open chat existed.
                    if (m_service.getChatMsgManager().containsChat(key)){
                        //删除当前私聊
                        m_service.getChatMsgManager().deleteChat(key);
                    }
                    recentListManager.deleteItem(key);
                    break;
            }
        }
    }



}
