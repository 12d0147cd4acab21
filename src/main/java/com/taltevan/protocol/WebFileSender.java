package com.taltevan.protocol;

import com.taltevan.chatMsg.ChatMsgBase;
import com.taltevan.chatMsg.parse.WebFileParser;
import com.taltevan.core.CoService;
import com.taltevan.misc.IndexedMap;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;
import com.taltevan.objmgr.ObjectManager;
import com.taltevan.objmgr.background.WebFileListManager;
import com.taltevan.processPM.FileMessage;

import java.util.Collections;
import java.util.List;

/**
 * 1397: offline ("web") files kept on the server: their state, lists and forwarding. A file is
 * named by its key id (ChatMsgBase.getMsgType) and its server triple (nsId = getSubType,
 * fromId = getPageIndex, msgType = getPageCount, the chat's id).
 * Wire:
 *   file = i32 keyId, i32 nsId, i32 fromId, i32 msgType, i8 state
 *   send sub 0 (act on the file per its state) / 1 (retry): file
 *   send sub 2 (answer a file offer): file, i8 respond, i32 extraCode
 *   send sub 3 (files of a chat): str sessionKey, i8 descending, i32 limit, i32 fileId, i32 start
 *   send sub 4 (all files):        i32 start, i32 limit, i8 descending, i32 fileId, i32 extra,
 *                                  str targetKey
 *   send sub 5 (forward):          file, u16 n, [str targetKey]*n
 *   reply sub 0/1/2: i32 keyId, i8 respond (the new state)
 *   reply sub 3/4:   u16 n, [file, str info]*n (info: the 11 fields of WebFileParser.splitInfo)
 *   reply sub 5:     i32 oldKeyId, i32 realNsId (the forwarded copy's id); for a sent file:
 *                    i32 its temporary nsId, i32 realNsId, i32 the chat's id
 */
public class WebFileSender extends BaseProtocol2 {
    private ChatMsgBase file;
    private int respond;
    private int extraCode;
    private String sessionKey;
    private boolean descending;
    private int limit;
    private int fileId;
    private int start;
    private int extra;
    private List<String> targets;

    public WebFileSender(CoService service) {
        super(1397, service);
    }

    private static WebFileSender get(CoService service) {
        return (WebFileSender) service.getProtocolHandler().getCCProtocol(1397);
    }

    private static void sendFile(CoService service, ChatMsgBase file, int sub) {
        WebFileSender p = get(service);
        p.file = file;
        p.send(sub);
    }

    public static void send(CoService service, ChatMsgBase file) {
        sendFile(service, file, 0);
    }

    /** The forward of file to target is sent again (its first answer did not come). */
    public static void send(CoService service, ChatMsgBase file, String target) {
        sendTranspondFile(service, file, target);
    }

    public static void sendWebFile(CoService service, ChatMsgBase file) {
        sendFile(service, file, 0);
    }

    public static void retryWebFile(CoService service, ChatMsgBase file) {
        sendFile(service, file, 1);
    }

    public static void sendWebFileWithStatus(CoService service, ChatMsgBase file, int respond, int extraCode) {
        WebFileSender p = get(service);
        p.file = file;
        p.respond = respond;
        p.extraCode = extraCode;
        p.send(2);
    }

    public static void sendWebFileList(CoService service, String sessionKey, boolean descending, int limit,
            int fileId, int start) {
        WebFileSender p = get(service);
        p.sessionKey = sessionKey;
        p.descending = descending;
        p.limit = limit;
        p.fileId = fileId;
        p.start = start;
        p.send(3);
    }

    public static void sendAllWebFileList(int start, int limit, boolean descending, int fileId, int extra,
            String targetKey) {
        WebFileSender p = get(CoService.getInstance());
        p.sessionKey = targetKey;
        p.descending = descending;
        p.limit = limit;
        p.fileId = fileId;
        p.start = start;
        p.extra = extra;
        p.send(4);
    }

    public static void sendTranspondFiles(CoService service, ChatMsgBase file, List<String> targetKeys) {
        WebFileSender p = get(service);
        p.file = file;
        p.targets = targetKeys;
        p.send(5);
    }

    public static void sendTranspondFile(CoService service, ChatMsgBase file, String targetKey) {
        sendTranspondFiles(service, file, Collections.singletonList(targetKey));
    }

    private void writeFile(PacketWriter writer) {
        writer.writeInt(file.getMsgType());
        writer.writeInt(file.getSubType());
        writer.writeInt(file.getPageIndex());
        writer.writeInt(file.getPageCount());
        writer.writeByte(file.getState());
    }

    @Override
    protected boolean onSend(int sub, PacketWriter writer) {
        switch (sub) {
            case 0:
            case 1:
                writeFile(writer);
                break;
            case 2:
                writeFile(writer);
                writer.writeByte(respond);
                writer.writeInt(extraCode);
                break;
            case 3:
                writer.writeString(sessionKey);
                writer.writeByte(descending ? 1 : 0);
                writer.writeInt(limit);
                writer.writeInt(fileId);
                writer.writeInt(start);
                break;
            case 4:
                writer.writeInt(start);
                writer.writeInt(limit);
                writer.writeByte(descending ? 1 : 0);
                writer.writeInt(fileId);
                writer.writeInt(extra);
                writer.writeString(sessionKey);
                break;
            case 5:
                writeFile(writer);
                writer.writeShort(targets.size());
                for (String key : targets) {
                    writer.writeString(key);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    protected boolean onRespond(int seq, PacketReader reader) {
        int sub = reader.readByte();
        ObjectManager objects = m_service.getObjectManager();
        WebFileListManager files = objects.getWebFileListManager();
        switch (sub) {
            case 0:
            case 1:
            case 2: {
                int keyId = reader.readInt();
                int code = reader.readByte();
                files.processOptResult(keyId, code);
                files.dispatchPendingTasks(files.getFile(keyId), code);
                break;
            }
            case 3:
            case 4: {
                int n = reader.readUnsignedShort();
                IndexedMap<Integer, ChatMsgBase> list = new IndexedMap<Integer, ChatMsgBase>();
                for (int i = 0; i < n; i++) {
                    // the server's key id: the phone keeps the file under its triple, as its chat's message does
                    reader.readInt();
                    ChatMsgBase listed = files.getOrCreateByKey(reader.readInt(), reader.readInt(), reader.readInt());
                    int state = reader.readByte();
                    // the server's state is the receiver's: a file of the user's own keeps the state her phone gave it
                    if (listed.getPageIndex() != m_service.getUserSession().userId) {
                        listed.setState(state);
                    }
                    // its 11 fields (WebFileParser.splitInfo): the address, name and size are kept
                    // as ChatMsgBase.applyMessage keeps them
                    String[] info = WebFileParser.splitInfo(reader.readString());
                    if (info != null) {
                        listed.setTitle(info[0]);
                        listed.setMediaUrl(info[2]);
                        listed.setStartTime(Long.parseLong(info[4]));
                    }
                    list.put(listed.getMsgType(), listed);
                }
                files.sendFileListRefresh(FileMessage.create(sub == 3 ? 13 : 14), sub == 3 ? sessionKey : null,
                        start, descending, list);
                break;
            }
            case 5: {
                int oldId = reader.readInt();
                int realId = reader.readInt();
                if (oldId < 0) {
                    // a sent file's temporary id (then its chat's id) gives way to the server's
                    Integer keyId = files.findIdByKey(oldId, m_service.getUserSession().userId, reader.readInt());
                    ChatMsgBase sent = keyId == null ? null : files.getFile(keyId);
                    if (sent != null) {
                        files.fileUnderRealId(sent, realId);
                        sent.enqueue();
                    }
                } else {
                    files.processReplacement(oldId, realId);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }
}
