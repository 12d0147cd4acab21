/*
 * Asks the server for the thumbnail and head lists tied to one chat message and reports them as
 * process message 56, keyed by that message's fingerprint. request stores the message in
 * pendingChat and sends it. onSend writes the request and starts a 5000 ms timer under 2101. A
 * reply looks for the fingerprint in pendingChat, then in the cached chat list, then in the
 * channel table. A match cancels the timer and reports success, while a timeout reports failure
 * for pendingChat. pendingChat is a single slot, so a later request overwrites it before an
 * earlier reply arrives.
 */
package com.taltevan.protocol;

import android.text.TextUtils;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.ChatMsgList;
import com.taltevan.core.CoService;
import com.taltevan.misc.ChatTypeMapper;
import com.taltevan.misc.StringUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.net.TimeoutListener;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.ProcessMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 0x835 获取指定消息的指纹
public class ChatFingerprintProtocol extends BaseProtocol {
    private ChatMessage pendingChat = null; // 需要获取指纹的聊天消息

    public ChatFingerprintProtocol(CoService srv) {
        super(2101, srv);
        // Runs when the timer from onSend expires without being cancelled. It reports failure with
        // pendingChat's hash key and fingerprint, and does nothing if no message was ever set.
        callback = new TimeoutListener() {
            @Override
            public void onTimeout(String thisHK, long thisId) {
                if (pendingChat != null) {
                    ProcessMessage pm = ProcessMessage.create(56);
                    pm.setHashKey(pendingChat.getTargetKey());
                    pm.setFingerprint(pendingChat.getFingerprint());
                    pm.setSuccess(false);
                    m_service.sendPM(pm);
                }
            }
        };
    }

    public static void request(CoService service, ChatMessage chat) {
        // setPendingChat must come before send, because onSend reads pendingChat to build the
        // body.
        ChatFingerprintProtocol protocol = (ChatFingerprintProtocol)service.getProtocolHandler().getCCProtocol(2101);
        protocol.setPendingChat(chat);
        protocol.send();
    }

    /** Read receipts of private chats go out on ReadStatusProtocol (2073). */
    public static void sendRead(CoService service, ChatMessage chat) {
        ReadStatusProtocol.sendRead(service, chat);
    }

    public static void sendReadState(CoService service, String hashKey, ChatMsgList list) {
        ReadStatusProtocol.sendReadState(service, hashKey, list);
    }

    /**
     * Field initialisers run before the constructor body, so this null is replaced by the listener
     * assigned in the constructor.
     */
    private TimeoutListener callback = null;

    private void setPendingChat(ChatMessage chat) {
        pendingChat = chat;
    }

    @Override
    public boolean onSend(PacketWriter writer) {
        boolean ok = false;
        byte serType = (byte)ChatTypeMapper.toServerType(pendingChat.getChatType());
        // When the mapper yields -1, nothing is written, no timer starts and false is returned.
        if (serType != -1) {
            writer.writeByte(serType);
            writer.writeInt(pendingChat.getTargetId());
            writer.writeInt(pendingChat.getPosition());
            writer.writeInt(pendingChat.getChatSeq());
            TaltevanLog.info("protocol_info", "0x835, send, " + StringUtil.join(Integer.valueOf(serType), Integer.valueOf(pendingChat.getTargetId()), Integer.valueOf(pendingChat.getPosition()), Integer.valueOf(pendingChat.getChatSeq())));

            // Uses the same id and null key that onRespond cancels on success.
            m_service.getConnectionManager().getTimerManager().start(2101, null, 5000, callback);
            ok = true;
        }
        return ok;
    }

    @Override
    public void onRespond(PacketReader reader) {
        // Reply layout is the server type byte, target id and message position, then a
        // short-prefixed list of thumbnail ints and a short-prefixed list of head ints.
        byte serType = reader.readByte();
        int chatType = ChatTypeMapper.fromServerType(serType);
        // An unknown type stops parsing and leaves the timer running, so the timeout still reports
        // failure.
        if (chatType == -1) {
            TaltevanLog.error("errorPoint", "0x835, respond, serType=" + serType);
        } else {
            int uid = reader.readInt();
            int id = reader.readInt();

            List<Integer> thumbs = new ArrayList<Integer>();
            int num = reader.readShort();
            for (int i = 0; i < num; i++) {
                int thumbNail = reader.readInt();
                thumbs.add(thumbNail);
            }

            List<Integer> heads = new ArrayList<Integer>();
            num = reader.readShort();
            for (int i = 0; i < num; i++) {
                int head = reader.readInt();
                heads.add(head);
            }

            String hk = HashKeys.makeKey(chatType,uid);
            String fp = null;
            if (pendingChat != null) {
                // The fingerprint is taken only when type, target and position all match. For
                // example, a reply for position 7 while position 8 is pending falls through to the
                // list scan.
                if ((pendingChat.getChatType() == chatType)&&(pendingChat.getTargetId() == uid)&&(pendingChat.getPosition() == id)) {
                    fp = pendingChat.getFingerprint();
                }
            }

            // Scans the cached messages of this conversation and stops at the first one with the
            // same type, target and position.
            if (TextUtils.isEmpty(fp)) {
                ChatMsgList list = m_service.getChatMsgManager().getChatList(HashKeys.makeKey(chatType, uid));
                if (list != null) {
                    Map<String, ChatMessage> msgs = list.getMessages();
                    for (Map.Entry<String, ChatMessage> entry : msgs.entrySet()) {
                        ChatMessage chat = (ChatMessage) entry.getValue();
                        if ((chat.getChatType() == chatType) && (chat.getTargetId() == uid) && (chat.getPosition() == id)) {
                            fp = chat.getFingerprint();
                            break;
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(fp)) {
                ChatMessage chat = m_service.getDataManager().getChannelTable(hk).findByServiceId(m_service, id);
                if (chat != null) {
                    fp = chat.getFingerprint();
                }
            }

            // With no fingerprint nothing is sent and the timer keeps running, so the pending
            // request ends in the timeout failure.
            if (TextUtils.isEmpty(fp)) {
                TaltevanLog.error("errorPoint", "0x835, respond, no FP, " + StringUtil.join(Integer.valueOf(chatType), Integer.valueOf(uid), Integer.valueOf(id)) + ", " + StringUtil.listToString(thumbs));
            }
            else {
                m_service.getConnectionManager().getTimerManager().cancel(2101, null);
                ProcessMessage pm = ProcessMessage.create(56);
                pm.setHashKey(hk);
                pm.setFingerprint(fp);
                pm.setUnreadList(thumbs); // 缩略图
                pm.setReadList(heads);
                pm.setSuccess(true);
                m_service.sendPM(pm);
                TaltevanLog.info("protocol_info", "0x835, respond, fp=" + fp + ", hk=" + hk + ", " + StringUtil.join(Integer.valueOf(chatType), Integer.valueOf(uid), Integer.valueOf(id)) + ", " + StringUtil.listToString(thumbs));
            }
        }
    }
}
