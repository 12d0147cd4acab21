package com.taltevan.chatMsg;

import com.taltevan.core.CoService;
import com.taltevan.misc.RsaUtil;
import com.taltevan.net.PacketReader;
import com.taltevan.processPM.ProcessMessage;

/**
 * Reads chat history pages from the server and stores their messages, and keeps the download
 * addresses the server gives for chat photos and voices.
 *
 * History reply (after the sub-command byte: FriendChatRecord 1578 sub 2, ChannelChatRecord
 * 1822 sub 3): i32 chat id (friend uid or channel id), u16 count, then per message
 * i32 sender uid, i32 server id, i32 server time, i32 client time, u16 length, content bytes
 * (the segments of format.ChatMsgFactory).
 */
public class ChatRecordHandler {
    private final CoService coService;

    public ChatRecordHandler(CoService coService) {
        this.coService = coService;
    }

    public static void handleFriendRecords(CoService coService, PacketReader reader, byte direction) {
        new ChatRecordHandler(coService).readRecords(reader, 0);
    }

    public void handleChannelRecords(PacketReader reader, byte direction) {
        reader.readByte();
        readRecords(reader, 8);
    }

    private void readRecords(PacketReader reader, int chatType) {
        int chatId = reader.readInt();
        int count = reader.readUnsignedShort();
        int myId = coService.getUserSession().userId;
        String hashKey = chatType + "&" + chatId;
        for (int i = 0; i < count; i++) {
            int sender = reader.readInt();
            int serverId = reader.readInt();
            int serverTime = reader.readInt();
            int clientTime = reader.readInt();
            byte[] content = reader.readBytes(reader.readUnsignedShort());
            ChatMessage msg = new ChatMessage(coService);
            msg.setSendId(sender);
            msg.setChatType(chatType);
            // A friend's message to me has me as target; the chat key is the friend either way.
            msg.setTargetId(chatType == 0 && sender != myId ? myId : chatId);
            msg.setClientTime(clientTime);
            msg.setTimestamp(serverTime);
            msg.setPosition(serverId);
            msg.setRawBytes(content);
            msg.setRead(true);
            msg.setMediaType(2);
            msg.setVisible(true);
            msg.setFromServer(true);
            coService.getChatMsgManager().addMessage(msg);
        }
        ProcessMessage done = ProcessMessage.create(51);
        done.setHashKey(hashKey);
        coService.sendPM(done);
    }

    /** A file list "name,url|name,url" of a message sent to hashKey: its addresses are kept. */
    public void handle(String hashKey, String fileList) {
        if (fileList == null) {
            return;
        }
        for (String item : fileList.split("\\|")) {
            int comma = item.indexOf(',');
            if (comma > 0) {
                addPhotoUrl(hashKey, item.substring(comma + 1));
            }
        }
    }

    /** Keeps a photo's address in the chat's URL table, under the file name without extension. */
    public void addPhotoUrl(String hashKey, String url) {
        coService.getDataManager().getChatTable(hashKey).insert(baseName(url), hashKey, url, "");
    }

    public void addVoiceUrl(String hashKey, String url) {
        coService.getDataManager().getChatTable(hashKey).insert(baseName(url), hashKey, url, "");
    }

    /** The file name of a path or address, without its extension. */
    public static String baseName(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Content stored encrypted for a private chat, opened with this device's key for the other
     * user; content that does not open is returned as it is.
     */
    public static byte[] decrypt(byte[] content, ChatMessage msg) {
        CoService service = CoService.getInstance();
        int peer = msg.isSelf() ? msg.getTargetId() : msg.getSendId();
        String key = service.getUidLookup().getUserDataPrefs().getSafeChatPriKey(peer);
        byte[] plain = RsaUtil.decryptWithPrivateKey(key, content);
        return plain == null || plain.length == 0 ? content : plain;
    }
}
