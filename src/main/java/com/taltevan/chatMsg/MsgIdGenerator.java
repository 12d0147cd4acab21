package com.taltevan.chatMsg;

import android.content.Context;
import android.os.Message;

import com.taltevan.chatMsg.format.ChatMsgFactory;
import com.taltevan.chatMsg.parse.SegmentDecoder;
import com.taltevan.chatMsg.tag.EmojiTagBuilder;
import com.taltevan.core.CoService;
import com.taltevan.core.FileUtils;
import com.taltevan.db.MsgDb;
import com.taltevan.db.ResUrlDB;
import com.taltevan.misc.ByteArrayBuilder;
import com.taltevan.misc.CCTransmit;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TimeUtil;
import com.taltevan.objects.HashKeys;
import com.taltevan.core.MessageHandlers;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.protocol.ResetProtocol;
import com.taltevan.protocol.ChatFingerprintProtocol;
import com.taltevan.protocol.ChatRecordSender;
import com.taltevan.protocol.PicInfoProtocol;
import com.taltevan.protocol.ReadyDealProtocol;
import com.taltevan.protocol.SendChatProtocol;
import com.taltevan.task.callback.MediaScanCallback;
import com.taltevan.task.MediaScanTask;
import com.taltevan.task.DownloadTask3;
import com.taltevan.task.TaskBase;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The service's manager of normal (not private) chats: the recent messages of each chat in
 * memory (ChatMsgList), their rows in the chat's MsgDb, the messages waiting for a downloaded
 * file, per-chat delete times, and the UI updates (ProcessMessage, cmd 7) when messages are
 * added, changed or removed. nextId gives client times that never repeat. Images (U_IMG) and
 * voices (U_AUD) are kept under their message names and uploaded (TaskBase) before they are sent;
 * the address goes to the chat's URL table under the name without extension, where
 * ChatMessage.buildFileList / getMediaInfo find it.
 */
public class MsgIdGenerator {
    private static int lastId = 0;

    private final CoService coService;
    private final Map<String, ChatMsgList> chatLists = new HashMap<>();
    private final Map<String, LinkedList<ChatMessage>> pendingMsgs = new HashMap<>();
    private final Map<String, Integer> deleteTimes = new HashMap<>();
    private final Map<String, int[]> invisibleIntervals = new HashMap<>();
    private final Map<Integer, String> typeTexts = new HashMap<>();
    private final Map<String, Integer> unreadCounts = new HashMap<>();
    private final MessageFactory factory = new MessageFactory();
    private String currentChatId = "";
    private int recallTime = -1;
    private boolean enabled = true;

    public MsgIdGenerator(CoService coService) {
        this.coService = coService;
        coService.addMessageHandler(7, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                onChatRequest(ProcessMessage.fromBundle(msg.getData()));
            }
        });
    }

    /** The chat screen's requests (ProcessMessage, cmd 7; sub-commands listed there). */
    private void onChatRequest(ProcessMessage pm) {
        String hashKey = pm.getHashKey();
        switch (pm.getSubCMD()) {
            case 0:
                setCurrentChatId(hashKey);
                showChat(hashKey, getChatList(hashKey), true);
                clearUnread(hashKey);
                // the back badge: the other chats' unread total, on every entry (as ChatMsgManager2's notifyUnreadCount)
                coService.sendPM(getUnreadPM());
                // the chat's messages are read: the server hears it (as ChatMsgManager2.enterChat)
                ChatFingerprintProtocol.sendReadState(coService, hashKey, getChatList(hashKey));
                break;
            case 1:
                setCurrentChatId("");
                break;
            case 9:
                for (int g = 0; g < pm.getSenderCount(); g++) {
                    for (int i = 0; i < pm.getMsgCount(); i++) {
                        // status 3 marks a recording (ChatMsgManager.buildSendMsgData), its length read or not
                        if (pm.getStatusCode(i) == 3) {
                            String path = pm.getPlainText(i);
                            sendFile(hashKey, 4, new File(path).getName(), path, "U_AUD", pm.getAudioDuration(i));
                        } else {
                            // Read status 1 carries category 1, an SMS (see ChatMsgManager.sendSmsMsg).
                            send(hashKey, pm.getPlainText(i), pm.getReadStatus(i) == 1 ? 1 : 4, pm.isAudio(i), pm.getDuration(i));
                        }
                    }
                    pm.next();
                }
                break;
            case 10:
                for (int g = 0; g < pm.getSenderCount(); g++) {
                    for (int i = 0; i < pm.getMsgCount(); i++) {
                        String tag = pm.getPlainText(i);
                        String name = tag.substring(tag.indexOf('&') + 1, tag.length() - EmojiTagBuilder.END.length());
                        String path = pm.getPath(i);
                        // a photo not sent as the original goes as a smaller copy, as the private chat's (ImageCompressTask)
                        String copy = coService.getStorageManager().getDirectory("U_IMG") + name;
                        if (!pm.isUploadOriginal() && path != null && new File(path).isFile() && !new File(path).equals(new File(copy))
                                && FileUtils.copyFile(path, copy) && FileUtils.compressImage(name.substring(name.lastIndexOf('.') + 1), copy) != null) {
                            path = copy;
                        }
                        sendFile(hashKey, 2, name, path, "U_IMG", 0);
                    }
                    pm.next();
                }
                break;
            case 12: {
                String path = pm.getFilePath();
                if (path != null) {
                    sendFile(hashKey, 2, new File(path).getName(), path, "U_IMG", 0);
                }
                break;
            }
            case 18: {
                // forward: copies of the chosen messages of a chat (transmit type 1) to each target
                CCTransmit transmit = pm.getCCTransmit();
                for (int i = 0; transmit != null && transmit.getType() == 1 && i < pm.getCount(); i++) {
                    for (String fp : transmit.getFingerPrint()) {
                        ChatMessage src = findByFingerprint(transmit.getHashKey(), fp);
                        if (src != null) {
                            sendCopy(pm.getHashKeyAt(i), src.getRawBytes());
                        }
                    }
                }
                // pictures of a chat's picture list (type 3): the file server has them already
                for (int i = 0; transmit != null && transmit.getType() == 3 && i < pm.getCount(); i++) {
                    for (String url : transmit.getImageUrls()) {
                        sendImageUrl(pm.getHashKeyAt(i), url);
                    }
                }
                break;
            }
            case 55:
                for (int i = 0; i < pm.getCount(); i++) {
                    send(pm.getHashKeyAt(i), pm.getText(), 4, false, -1);
                }
                break;
            case 22: {
                ChatMsgList older = new ChatMsgList();
                table(hashKey).loadBefore(coService, older, getEarliestChatTime(hashKey), 20);
                getChatList(hashKey).addAll(older);
                showChat(hashKey, older, false);
                ProcessMessage done = ProcessMessage.create(51);
                done.setHashKey(hashKey);
                coService.sendPM(done);
                break;
            }
            case 46: {
                ArrayList<String> fps = pm.getFingerprints();
                for (int i = 0; fps != null && i < fps.size(); i++) {
                    ChatMessage msg = findByFingerprint(hashKey, fps.get(i));
                    if (msg != null) {
                        deleteMessage(hashKey, msg);
                    }
                }
                break;
            }
            case 56: {
                // who has read a message of mine: the server answers on ChatFingerprintProtocol
                ChatMessage msg = findByFingerprint(hashKey, pm.getFingerprint());
                if (msg != null) {
                    ChatFingerprintProtocol.request(coService, msg);
                }
                break;
            }
            case 66:
            case 67: {
                // the record around a message of server id stats 0, as ChatMsgManager2 asks it:
                // 66 the message and those above it, 67 those below it
                boolean up = pm.getSubCMD() == 66;
                ChatRecordSender.sendFullNetChatRecord(coService, pm.getStats(0) + (up ? 1 : 0), hashKey, 10, up ? 0 : 1, null, 100);
                break;
            }
            case 73:
                clearChatRecord(hashKey);
                break;
            case 79: {
                // a burn-after-reading message read: the server hears it, its time starts (as ChatMsgManager2's 79)
                ChatMessage msg = findByFingerprint(hashKey, pm.getFingerprint());
                if (msg != null && msg.getInfoSize() <= 0) {
                    ChatFingerprintProtocol.sendRead(coService, msg);
                    msg.setInfoSize(TimeUtil.getServerSeconds());
                    msg.setInfoEnabled(true);
                    updateMessage(hashKey, msg);
                }
                break;
            }
            case 80: {
                // its time is up: it burns, from the list and the table
                ChatMessage msg = findByFingerprint(hashKey, pm.getFingerprint());
                if (msg != null) {
                    deleteMessage(hashKey, msg);
                }
                break;
            }
            case 81: {
                ChatMessage msg = findByFingerprint(hashKey, pm.getFingerprint());
                if (msg != null) {
                    ReadyDealProtocol.send(coService.getProtocolHandler(), msg);
                }
                break;
            }
            case 70: {
                // a page of the chat's pictures (ChatImageLoader); PicInfoProtocol answers with 70
                int[] key = HashKeys.parse(pm.getKeyword());
                PicInfoProtocol.sendPicInfoRequest((byte) key[0], key[1], pm.getPageSize(), pm.getChatSeq(), pm.getPicIdx(), pm.getMode());
                break;
            }
            case 71: {
                ProcessMessage all = ProcessMessage.create(71);
                all.setChatImages(coService.getDataManager().getChatImageDb(pm.getKeyword()).getAllImages());
                coService.sendPM(all);
                break;
            }
            case 33:
                coService.getChatImageTasks().addTask(new MediaScanTask(coService, pm.getKeyword(), pm.getImageList(), new MediaScanCallback() {
                    @Override
                    public void onFinish(Context context, IndexedMap<String, Integer> result, String hk) {
                        int saved = 0;
                        for (int i = 0; i < result.size(); i++) {
                            saved += result.valueAt(i) != 0 ? 1 : 0;
                        }
                        ProcessMessage done = ProcessMessage.create(33);
                        done.setImageCount(saved);
                        coService.sendPM(done);
                    }
                }));
                break;
            case 34:
                coService.getChatImageTasks().stop();
                break;
            case 77: {
                // the pictures of a message, by name, for the chat's photo preview: answered with 12
                ArrayList<String> names = pm.getImageFileNames();
                ResUrlDB table = coService.getDataManager().getChatTableExist(pm.getFingerprint());
                String[] web = new String[names == null ? 0 : names.size()];
                String[] local = new String[web.length];
                for (int i = 0; i < web.length; i++) {
                    String[] item = table == null ? null : table.findUrls(ChatRecordHandler.baseName(names.get(i)));
                    web[i] = item == null ? "" : item[1];
                    local[i] = item != null && FileUtils.fileExists(item[2]) ? item[2] : "";
                }
                ProcessMessage urls = ProcessMessage.create(12);
                urls.setImageUrls(web);
                urls.setLocalImageUrls(local);
                urls.setOriginalImageUrls(new String[web.length]);
                coService.sendPM(urls);
                break;
            }
            case 16:
                // the members picked to mention: back to the chat screen, which inserts them
                coService.sendPM(pm);
                break;
            case 74:
                // every private-chat record, here and on the server; the reply (DataProtocol) says 76
                ResetProtocol.reset();
                break;
            case 76: {
                ChatMessage msg = findByFingerprint(hashKey, pm.getFingerprint());
                if (msg != null) {
                    updateState(msg, 1, 0);
                    SendChatProtocol.sendMessage(coService, hashKey, msg);
                    coService.getSendingMsgManager().enqueueSend(hashKey, msg);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds, stores, shows and sends a message of the user with text to the chat hashKey; a
     * burn-after-reading one (readOnly) burns seconds after it is read (as ChatMsgManager2's sub 9).
     */
    private void send(String hashKey, String text, int category, boolean readOnly, int seconds) {
        if (text == null || text.isEmpty()) {
            return;
        }
        ChatMessage msg = factory.createMessage(hashKey, nextId(), text);
        msg.setCategory(category);
        msg.setMediaType(1);
        msg.setReadOnly(readOnly);
        msg.setInfoLevel(seconds);
        addMessage(msg);
        SendChatProtocol.sendMessage(coService, hashKey, msg);
        coService.getSendingMsgManager().enqueueSend(hashKey, msg);
    }

    /** Stores, shows and sends a message of the user to the chat hashKey with the content raw. */
    private void sendCopy(String hashKey, byte[] raw) {
        ChatMessage msg = factory.createMessage(hashKey, nextId(), "");
        msg.setRawBytes(raw);
        msg.setParsedContent(null);
        msg.setMediaType(1);
        addMessage(msg);
        SendChatProtocol.sendMessage(coService, hashKey, msg);
        coService.getSendingMsgManager().enqueueSend(hashKey, msg);
    }

    /** A picture message of the picture the file server keeps at url, sent without an upload. */
    private void sendImageUrl(String hashKey, String url) {
        coService.getDataManager().getChatTable(hashKey).insert(ChatRecordHandler.baseName(url),
                hashKey, url, DownloadTask3.getFilePath(url));
        send(hashKey, EmojiTagBuilder.build(2, url.substring(url.lastIndexOf('/') + 1)), 4, false, -1);
    }

    /**
     * A message of one file (tag kind 2 image, 4 voice) named name: the file at path is kept as
     * dir/name, the message is shown as sending, and UploadSendTask sends it once uploaded. A
     * voice's length in seconds, when known, follows its name after a NUL (AudioParser).
     */
    private void sendFile(String hashKey, int kind, String name, String path, String dir, int seconds) {
        if (path == null || name.isEmpty() || !new File(path).isFile()) {
            return;
        }
        String kept = coService.getStorageManager().getDirectory(dir) + name;
        if (!new File(kept).equals(new File(path)) && !FileUtils.copyFile(path, kept)) {
            kept = path;
        }
        ChatMessage msg = factory.createMessage(hashKey, nextId(), EmojiTagBuilder.build(kind, seconds > 0 ? name + "\0" + seconds : name));
        msg.setMediaType(1);
        addMessage(msg);
        coService.getHttpUploadTasks().addTask(new UploadSendTask(hashKey, msg, new File(kept)));
    }

    /** Uploads the file of a message to the file server, keeps its address, then sends it. */
    private class UploadSendTask extends TaskBase {
        private final String hashKey;
        private final ChatMessage msg;
        private final File file;
        private String url = null;

        UploadSendTask(String hashKey, ChatMessage msg, File file) {
            super("UploadSendTask");
            this.hashKey = hashKey;
            this.msg = msg;
            this.file = file;
            setKey(2, file.getPath());
        }

        @Override
        public void doInBackground() {
            url = upload(file);
        }

        @Override
        public void onPostExecute(Context context) {
            if (isStopped()) {
                return;
            }
            // The photo picker's upload dialog waits for this (sub 35, result 0 when uploaded).
            ProcessMessage done = ProcessMessage.create(35);
            done.setHashKey(hashKey);
            done.setResultCode(url == null ? -1 : 0);
            coService.sendPM(done);
            if (url == null) {
                updateState(msg, 3, -1);
                return;
            }
            coService.getDataManager().getChatTable(hashKey).insert(ChatRecordHandler.baseName(file.getName()),
                    hashKey, url, file.getPath());
            SendChatProtocol.sendMessage(coService, hashKey, msg);
            coService.getSendingMsgManager().enqueueSend(hashKey, msg);
        }
    }

    /** Starts the normal chats of the user who logged in: nothing of a previous user stays. */
    public void init(CoService service, String userInfo) {
        clear();
        // the chats' unread counts, from the read state their tables keep of each message (the user's own aside)
        int uid = -1;
        try {
            uid = new org.json.JSONObject(userInfo).getInt("id");
        } catch (org.json.JSONException e) {
            // no uid (-1): every unread message is counted, her own too
        }
        for (String hashKey : service.getDataManager().getChatObjectIds()) {
            // a private chat (type 10) is counted by ChatMsgManager2 (UnreadCountTable): its table keeps read lines unread
            if (HashKeys.getType(hashKey) == 10) {
                continue;
            }
            loadUnread(hashKey, uid);
        }
    }

    /** The chat's count: the unread messages its table keeps of others than uid. */
    private void loadUnread(String hashKey, int uid) {
        int n = table(hashKey).countUnread(uid);
        synchronized (this) {
            unreadCounts.put(hashKey, n);
        }
    }

    /**
     * Stores and shows a call record in the chat with peerUid: a call segment (0x1b,
     * "callType_text", SpanData.CallTypes), made here and not sent.
     */
    public void insertCallMsg(boolean self, boolean read, int peerUid, int callType, String text) {
        int myId = coService.getUserSession().userId;
        int now = nextId();
        ChatMessage msg = new ChatMessage(coService);
        msg.setSendId(self ? myId : peerUid);
        msg.setChatType(0);
        msg.setTargetId(self ? peerUid : myId);
        msg.setClientTime(now);
        msg.setTimestamp(now);
        ByteArrayBuilder out = new ByteArrayBuilder();
        ChatMsgFactory.writeSegment(out, 0x1b, (callType + "_" + (text == null ? "" : text) + "\0")
                .getBytes(Charset.forName("GBK")));
        msg.setRawBytes(out.toByteArray());
        msg.setRead(read);
        msg.setSent(true);
        msg.setMediaType(2);
        msg.setVisible(true);
        addMessage(msg);
    }

    /** The unread sum of the normal chats for the UI (sub 15). */
    public synchronized ProcessMessage getUnreadPM() {
        int sum = 0;
        for (int n : unreadCounts.values()) {
            sum += n;
        }
        ProcessMessage pm = ProcessMessage.create(15);
        pm.setUnreadSum(sum);
        return pm;
    }

    /** The normal chat's unread count, shown on its row of the recent list (the chat object's own count is a friend's private chat's). */
    public synchronized int getUnreadCount(String hashKey) {
        Integer n = unreadCounts.get(hashKey);
        return n == null ? 0 : n;
    }

    /** The chat was read up to time on another device (ReadNotifyProtocol): its table, count, row and the total follow. */
    public void readBefore(String hashKey, int time) {
        table(hashKey).markReadBefore(time);
        loadUnread(hashKey, coService.getUserSession().userId);
        refreshRecentRow(hashKey);
        coService.sendPM(getUnreadPM());
    }

    private void clearUnread(String hashKey) {
        synchronized (this) {
            if (unreadCounts.remove(hashKey) == null) {
                return;
            }
        }
        // the table keeps them read (the counts of a login are taken from it)
        table(hashKey).markReadBefore(Integer.MAX_VALUE);
        refreshRecentRow(hashKey);
    }

    /** The recent list shows the chat's new count. */
    private void refreshRecentRow(String hashKey) {
        coService.refreshObject(coService.getObjectManager().getChatObject(hashKey));
    }

    /** Sends the messages of list to the UI as the chat's messages (sub 4), one group a day. */
    private void showChat(String hashKey, ChatMsgList list, boolean clearOld) {
        Map<Integer, ArrayList<ChatMessage>> days = new java.util.TreeMap<>();
        for (ChatMessage msg : list.getMessages().values()) {
            ArrayList<ChatMessage> day = days.get(msg.getDayKey());
            if (day == null) {
                day = new ArrayList<>();
                days.put(msg.getDayKey(), day);
            }
            day.add(msg);
        }
        ProcessMessage pm = ProcessMessage.create(4);
        pm.setHashKey(hashKey);
        pm.setClearOldData(clearOld);
        int group = 0;
        for (Map.Entry<Integer, ArrayList<ChatMessage>> day : days.entrySet()) {
            pm.setGroupTotal(group++, day.getKey());
            for (int n = 0; n < day.getValue().size(); n++) {
                pm.setFromChatMessage(n, day.getValue().get(n));
            }
            pm.setGroupMsgCount(day.getValue().size());
        }
        pm.resetGroupIndex();
        coService.sendPM(pm);
    }

    /** The server time in seconds, raised when needed so that no two calls give the same value. */
    public static synchronized int nextId() {
        int now = TimeUtil.getServerSeconds();
        lastId = lastId >= now ? lastId + 1 : now;
        return lastId;
    }

    /** Builds outgoing messages of the current user. */
    public class MessageFactory {
        /** A message of the user to the chat hashKey, at client time, with text encoded. */
        public ChatMessage createMessage(String hashKey, int time, String text) {
            int[] key = HashKeys.parse(hashKey);
            return ChatMessage.create(coService, key[0], key[1], text, time);
        }

        /** A video message built from a packed video entry (see VideoPackHelper). */
        public ChatMessage buildVideoMsg(String hashKey, int time, String packText) {
            return packText == null ? null : createMessage(hashKey, time, packText);
        }

        /** A message held in memory by its server id, or null. */
        public ChatMessage getMessage(int id) {
            synchronized (MsgIdGenerator.this) {
                for (ChatMsgList list : chatLists.values()) {
                    ChatMessage msg = list.getById(id);
                    if (msg != null) {
                        return msg;
                    }
                }
            }
            return null;
        }
    }

    public MessageFactory getMsgFactory() {
        return factory;
    }

    private MsgDb table(String hashKey) {
        return coService.getDataManager().getChannelTable(hashKey);
    }

    /** The chat's messages in memory, loaded from its table the first time. */
    public synchronized ChatMsgList getChatList(String hashKey) {
        ChatMsgList list = chatLists.get(hashKey);
        if (list == null) {
            list = new ChatMsgList();
            table(hashKey).loadLatest(coService, list, 20);
            chatLists.put(hashKey, list);
        }
        return list;
    }

    public synchronized boolean containsChat(String hashKey) {
        return chatLists.containsKey(hashKey);
    }

    public String getCurrentChatId() {
        return currentChatId;
    }

    public void setCurrentChatId(String hashKey) {
        currentChatId = hashKey == null ? "" : hashKey;
    }

    /** Stores a new message of its chat, keeps it in memory and shows it. */
    public void addMessage(ChatMessage msg) {
        String hashKey = msg.getTargetKey();
        msg.parseData();
        // a message of the chat on screen is stored read (the counts of a login are taken from the table)
        if (hashKey.equals(currentChatId)) {
            msg.setRead(true);
        }
        table(hashKey).save(msg);
        getChatList(hashKey).add(msg);
        pushMessages(hashKey, msg, 4);
        if (!msg.isSelf() && !msg.getRead() && !hashKey.equals(currentChatId)) {
            synchronized (this) {
                Integer n = unreadCounts.get(hashKey);
                unreadCounts.put(hashKey, n == null ? 1 : n + 1);
            }
            refreshRecentRow(hashKey);
            coService.sendPM(getUnreadPM());
        }
    }

    /** Saves a changed message and shows the change. */
    public void updateMessage(String hashKey, ChatMessage msg) {
        msg.parseData();
        table(hashKey).save(msg);
        getChatList(hashKey).add(msg);
        pushMessages(hashKey, msg, 6);
    }

    /** Sets a message's send state (1 sending, 2 sent, 3 failed) and error code, and saves it. */
    public void updateState(ChatMessage msg, int sendState, int errorCode) {
        if (msg == null) {
            return;
        }
        msg.setMediaType(sendState);
        msg.setStatus(errorCode);
        updateMessage(msg.getTargetKey(), msg);
    }

    /** Puts newMsg in the place of oldMsg (e.g. a file message that got its server id). */
    public void replaceMessage(String hashKey, ChatMessage oldMsg, ChatMessage newMsg) {
        if (oldMsg != null) {
            deleteMessage(hashKey, oldMsg);
        }
        if (newMsg != null) {
            newMsg.setParentFingerprint(oldMsg == null ? null : oldMsg.getFingerprint());
            updateMessage(hashKey, newMsg);
        }
    }

    public void deleteMessage(String hashKey, ChatMessage msg) {
        table(hashKey).deleteByFingerprint(msg.getFingerprint());
        getChatList(hashKey).removeByFp(msg.getFingerprint());
        ProcessMessage pm = ProcessMessage.create(19);
        pm.setHashKey(hashKey);
        pm.setFingerprint(msg.getFingerprint());
        pm.setDayKeyAt(0, msg.getDayKey());
        coService.sendPM(pm);
    }

    /** A stored message of the chat by fingerprint, from memory or its table; null if unknown. */
    public ChatMessage findByFingerprint(String hashKey, String fingerprint) {
        ChatMessage msg = getChatList(hashKey).getByFingerprint(fingerprint);
        return msg != null ? msg : table(hashKey).findByFingerprint(coService, fingerprint);
    }

    /**
     * Gives the stored copy of msg its server id when the two differ; returns the repaired
     * message, or null when nothing was repaired.
     */
    public ChatMessage repairMsgId(String hashKey, ChatMessage msg) {
        ChatMessage stored = findByFingerprint(hashKey, msg.getFingerprint());
        if (stored == null || stored.getPosition() == msg.getPosition()) {
            return null;
        }
        stored.setPosition(msg.getPosition());
        updateMessage(hashKey, stored);
        return stored;
    }

    /** The chat's message with server id id, from memory or its table; null if unknown. */
    public ChatMessage getMsgById(String hashKey, int id) {
        ChatMessage msg = getChatList(hashKey).getById(id);
        return msg != null ? msg : table(hashKey).findByServiceId(coService, id);
    }

    /** Drops a chat's messages from memory (its table stays). */
    public synchronized void removeByKey(String hashKey) {
        chatLists.remove(hashKey);
    }

    public void removeChat(String hashKey) {
        removeByKey(hashKey);
        ProcessMessage pm = ProcessMessage.create(5);
        pm.setHashKeys(new String[]{hashKey});
        coService.sendPM(pm);
    }

    /** Deletes a chat's messages from memory and table, and empties it on screen. */
    public void clearChatRecord(String hashKey) {
        table(hashKey).deleteBefore(Integer.MAX_VALUE);
        removeByKey(hashKey);
        ProcessMessage pm = ProcessMessage.create(73);
        pm.setHashKey(hashKey);
        coService.sendPM(pm);
    }

    public void removeChatMsgs(String hashKey) {
        clearChatRecord(hashKey);
    }

    public void deleteChat(String hashKey) {
        clearChatRecord(hashKey);
    }

    /** Deletes the chat's messages before time and keeps it as the chat's delete time. */
    public void clearChatRecordBefore(String hashKey, int time) {
        setDeleteTime(hashKey, time);
        table(hashKey).deleteBefore(time);
        removeByKey(hashKey);
        ProcessMessage pm = ProcessMessage.create(73);
        pm.setHashKey(hashKey);
        coService.sendPM(pm);
    }

    public synchronized void setDeleteTime(String hashKey, int time) {
        deleteTimes.put(hashKey, time);
    }

    /** The time before which the chat's history is deleted; 0 for none. */
    public synchronized int getDeleteTime(String hashKey) {
        Integer t = deleteTimes.get(hashKey);
        return t == null ? 0 : t;
    }

    /** The starts of the periods the chat hides, with its delete time. */
    public synchronized void setInvisibleIntervals(String hashKey, int deleteTime, int[] starts) {
        setDeleteTime(hashKey, deleteTime);
        invisibleIntervals.put(hashKey, starts == null ? new int[0] : starts);
    }

    /** The server time of the oldest message held for the chat; 0 when there is none. */
    public int getEarliestChatTime(String hashKey) {
        ChatMessage oldest = getChatList(hashKey).getOldest();
        return oldest == null ? 0 : oldest.getTimestamp();
    }

    public void setRecallTime(int time, boolean fromServer) {
        recallTime = time;
    }

    /** Switches message notifications of normal chats on or off. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The texts shown for segment types the client can not show. */
    public synchronized void updateErrors(IndexedMap<Integer, SegmentDecoder.ErrorInfo> errors) {
        for (int i = 0; i < errors.size(); i++) {
            typeTexts.put(errors.keyAt(i), errors.valueAt(i).text);
        }
    }

    public synchronized String getTypeText(int type) {
        String text = typeTexts.get(type);
        return text == null ? "" : text;
    }

    /** Remembers that msg waits for the file fileName. */
    public synchronized void cacheMsg(String fileName, ChatMessage msg) {
        LinkedList<ChatMessage> list = pendingMsgs.get(fileName);
        if (list == null) {
            list = new LinkedList<>();
            pendingMsgs.put(fileName, list);
        }
        if (!list.contains(msg)) {
            list.add(msg);
        }
    }

    public synchronized LinkedList<ChatMessage> getPendingMsgs(String fileName) {
        return pendingMsgs.get(fileName);
    }

    /** The file arrived (or failed): no message waits for it any more. */
    public synchronized void notifyChatOpened(String fileName) {
        pendingMsgs.remove(fileName);
    }

    /** The messages of the chat that are still being sent stop waiting: they fail. */
    public void removeSending(String hashKey) {
        for (ChatMessage msg : getChatList(hashKey).getMessages().values()) {
            if (msg.getMediaType() == 1) {
                updateState(msg, 3, -1);
            }
        }
    }

    /** Shows all open chats again. */
    public void refresh() {
        for (String hashKey : chatListKeys()) {
            showChat(hashKey, getChatList(hashKey), false);
        }
    }

    private synchronized String[] chatListKeys() {
        return chatLists.keySet().toArray(new String[0]);
    }

    /** After messages were deleted on the server, chats are read again from their tables. */
    public synchronized void clearSearchResolver() {
        chatLists.clear();
    }

    public synchronized void clear() {
        chatLists.clear();
        unreadCounts.clear();
        pendingMsgs.clear();
        deleteTimes.clear();
        invisibleIntervals.clear();
        currentChatId = "";
    }

    /** Sends one message to the UI as an insert (sub 4) or an update (sub 6) of its chat. */
    private void pushMessages(String hashKey, ChatMessage msg, int sub) {
        ProcessMessage pm = ProcessMessage.create(sub);
        pm.setHashKey(hashKey);
        pm.setGroupTotal(0, msg.getDayKey());
        pm.setGroupMsgCount(1);
        pm.setFromChatMessage(0, msg);
        pm.resetGroupIndex();
        coService.sendPM(pm);
    }
}
