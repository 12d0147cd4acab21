/*
 * Holds one chat message: its ids, times, flags and encoded payload bytes, plus views of them
 * built on demand. Setting the payload derives a fingerprint from the sender id, client time and
 * bytes, so those two must be set first, as create and copy do. parseData decodes the bytes once
 * into ParseMsgData. For each image, audio clip, web file and video the payload names, it looks up
 * download URLs in the chat table, asks the server for missing ones, or queues download tasks
 * whose callbacks send refresh messages for the messages cached under each file name. The segment
 * (msgInfo) holding burn-after-reading times is created on first access from the fingerprint and
 * the target key.
 */
package com.taltevan.chatMsg;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.taltevan.chatMsg.format.ChatMsgFactory;
import com.taltevan.chatMsg.format.MsgFormatter;
import com.taltevan.chatMsg.format.RichTextBuilder;
import com.taltevan.chatMsg.model.MessageSegment;
import com.taltevan.chatMsg.parse.ColorSpanParser;
import com.taltevan.chatMsg.parse.ParseMsgData;
import com.taltevan.chatMsg.parse.SegmentDecoder;
import com.taltevan.chatMsg.parse.WebFileParser;
import com.taltevan.core.CoService;
import com.taltevan.core.FileUtils;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.ByteArrayBuilder;
import com.taltevan.misc.ByteUtils;
import com.taltevan.misc.CollectionUtil;
import com.taltevan.misc.MersenneTwisterFast;
import com.taltevan.misc.TimeUtil;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.PmRequest;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.protocol.PhotoVoiceUrlProtocol;
import com.taltevan.task.AudioDownloadTask;
import com.taltevan.task.DownloadTask3;
import com.taltevan.task.FileTask;
import com.taltevan.task.VideoTask;
import com.taltevan.task.callback.DownloadCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatMessage {
    private CoService service = null;
    private int sendId = -1;
    private int chatType = 0;
    private int targetId = -1;
    private int clientTime = 0;
    private int timestamp = 0;
    private int sendTime = 0;
    /**
     * Day bucket derived from timestamp by setTimestamp; it stays -1 until a timestamp is set.
     */
    private int dayKey = -1;
    private int status = 0;
    private boolean read = false;
    private int mediaType = -1;
    private byte[] rawBytes = null;

    /**
     * Derived in setRawBytes from the sender id, client time and payload, or supplied with the
     * payload by setRawBytesWithFingerprint.
     */
    private String fingerprint = null;
    private boolean hidden = false;
    private String parentFingerprint = null;

    private int position = 0;
    private int category = 0;
    /**
     * -1 means no pending send; see hasPendingSend.
     */
    private int pendingId = -1;

    private String text = "";
    private boolean sent = false;
    private boolean autoDownload = false;
    private boolean visible = false;

    /**
     * Decoded payload; it is null until parseData runs, and appendContent resets it to null so
     * that the next parseData decodes again.
     */
    private ParseMsgData parsedContent = null;

    private int priority = 1;
    private boolean enabled = true;
    private boolean userEmoji;

    private String extra = "";
    private ChatMessage parent = null;
    /**
     * Cache of buildFileList; an empty string counts as not built.
     */
    private String fileList = null;

    /**
     * Cache of getMediaInfo; an empty string counts as not built, so a voice clip without a known
     * URL is looked up again on each call.
     */
    private String mediaInfo = null;

    private String localPath;

    private boolean extraFlag;

    private String thumbPath;
    private String thumbNames = "";
    private String videoNames = "";
    private boolean pinned = false;
    private boolean fromServer = false;
    private boolean selected = false;
    private int thumbId = -1;
    private int imageId = -1;
    private int retries = 0;
    /**
     * Created on first use by getMsgInfo, or replaced by setMsgInfo and setSegment.
     */
    private MessageSegment msgInfo;
    private int extraCount = 0;
    private int maxRetries = 3;
    private boolean readOnly = false;
    private String sender = "";
    private boolean audioRead = false;
    private boolean segmented = false;
    private boolean dirty = true;
    private int chatSeq = 0;

    public ChatMessage(CoService service) {
        this.service = service;
    }

    public CoService getService() {
        return service;
    }

    public boolean isSelf() {
        return sendId == service.getUserSession().userId;
    }

    public int getSendId() {
        return sendId;
    }

    public void setSendId(int id) {
        sendId = id;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int id) {
        targetId = id;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int type) {
        chatType = type;
    }

    public int getClientTime() {
        return clientTime;
    }

    /**
     * Also overwrites sendTime, so a send time that differs from the client time needs a later
     * setSendTime call.
     */
    public void setClientTime(int time) {
        clientTime = time;
        setSendTime(time);
    }

    public int getSendTime() {
        return sendTime;
    }

    public void setSendTime(int time) {
        sendTime = time;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
        // Keeps dayKey in step with the timestamp: the time is formatted as a yyyy.MM.dd date and
        // turned into a key by ChatMsgList.toDayKey, so assigning the field any other way would
        // leave a stale day.
        dayKey = ChatMsgList.toDayKey(TimeUtil.formatTime(this.timestamp, "yyyy.MM.dd"));
    }

    public int getDayKey() {
        return dayKey;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int type) {
        mediaType = type;
    }

    public void setFromText(String text) {
        // The text is encoded by ChatMsgFactory with this message passed along, and the result
        // goes through setRawBytes so the fingerprint is recomputed.
        setRawBytes(ChatMsgFactory.encode(text, this));
    }


    public void setRawBytes(byte[] b) {
        rawBytes = b;
        // Uses sendId and clientTime as they are at this moment; changing either afterwards does
        // not update the fingerprint.
        fingerprint = computeFingerprint(rawBytes, sendId, clientTime);
    }

    public void setRawBytesWithFingerprint(byte[] b, String fp) {
        // Keeps the given fingerprint as it is, with no check against the bytes.
        rawBytes = b;
        fingerprint = fp;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    // The fingerprint covers the sender id, the client time and the payload.
    private static String computeFingerprint(byte[] b, int sendId, int clientTime) {
        // Missing ids are only logged; the fingerprint is still computed with the default -1 or 0.
        if (sendId == -1) {
            AppLog.error("makeFingerprint m_sendID not init");
        }

        if (clientTime == 0) {
            AppLog.error("makeFingerprint m_clientTime not init");
        }

        // Layout is 4 bytes of sender id, 4 bytes of client time, then the payload; a 10-byte
        // payload gives an 18-byte buffer with the payload at offsets 8 to 17.
        byte[] b1 = new byte[b.length + 8];
        System.arraycopy(ByteUtils.intToBytes(sendId), 0, b1, 0, 4);
        System.arraycopy(ByteUtils.intToBytes(clientTime), 0, b1, 4, 4);
        System.arraycopy(b, 0, b1, 8, b.length);
        return MersenneTwisterFast.makeDataFingerprinter(b1);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public boolean getAutoDownload() {
        return autoDownload;
    }

    public void setAutoDownload(boolean flag) {
        autoDownload = flag;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public boolean getSent() {
        return sent;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setThumbId(int thumbId) {
        this.thumbId = thumbId;
    }

    public int getThumbId() {
        return thumbId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getImageId() {
        return imageId;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public int getRetries() {
        return retries;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getReadOnly() {
        return readOnly;
    }

    /** A burn-after-reading message keeps its time in its segment, so it is kept segmented. */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        // Clearing readOnly leaves segmented as it was; only setSegmented(false) turns it off.
        segmented |= readOnly;
    }

    /**
     * Built on first access from the fingerprint current at that moment and the target key, so a
     * fingerprint set later is not carried into an existing segment; the result is never null.
     */
    @NonNull
    public MessageSegment getMsgInfo() {
        if (msgInfo == null) {
            msgInfo = new MessageSegment(fingerprint, getTargetKey());
        }
        return msgInfo;
    }

    public void setMsgInfo(MessageSegment msgInfo) {
        this.msgInfo = msgInfo;
    }

    /**
     * The segment found for a stored segmented message: the registry holds burn-after-reading
     * times (snapchat_info), so the message is a burn-after-reading one again.
     */
    public void setSegment(MessageSegment segment) {
        setMsgInfo(segment);
        setReadOnly(true);
    }

    /** The segment as the registry keeps it: this message's times under its fingerprint. */
    public MessageSegment getSegmentData() {
        // The new segment takes this message's fingerprint and the current segment's extra, which
        // for a segment built on first access is the target key. Start, end and selection are then
        // copied into this separate object, so changing it does not touch this message's segment.
        MessageSegment data = new MessageSegment(fingerprint, getMsgInfo().getExtra());
        data.setStart(getInfoSize());
        data.setEnd(getInfoLevel());
        data.setSelected(getInfoEnabled());
        return data;
    }

    public void setInfoLevel(int end) {
        // The level maps to the segment's end, and the size below maps to its start.
        getMsgInfo().setEnd(end);
    }

    public int getInfoLevel() {
        return getMsgInfo().getEnd();
    }

    public void setInfoSize(int start) {
        getMsgInfo().setStart(start);
    }

    public int getInfoSize() {
        return getMsgInfo().getStart();
    }

    public void setInfoEnabled(boolean selected) {
        getMsgInfo().setSelected(selected);
    }

    public boolean getInfoEnabled() {
        return getMsgInfo().getSelected();
    }

    public void parseData() {
        // Runs at most once per payload: with no bytes there is nothing to decode, and a set
        // parsedContent means the work, including the download requests below, was already done.
        if (rawBytes == null || parsedContent != null) {
            return;
        }

        parsedContent = SegmentDecoder.decode(rawBytes, this, 0);
        // A notice of the system account 8 (a group application) is the JSON array [text, group,
        // applicant, apply flag], as its recent record (RecentRecordProtocol).
        if (sendId == 8 && parsedContent.getPlainText().startsWith("[")) {
            try {
                JSONArray notice = new JSONArray(parsedContent.getPlainText());
                parsedContent.setText(notice.getString(0));
                parsedContent.setPlainText(notice.getString(0));
                imageId = notice.getInt(1);
                thumbId = notice.getInt(2);
                retries = notice.getInt(3);
            } catch (JSONException e) {
                AppLog.error("ChatMessage, notice of 8 is no array: " + parsedContent.getPlainText());
            }
        }

        // A message marked read-only is treated as burn-after-reading even when its payload did
        // not say so; the outgoing flag is true when the current user is the sender.
        parsedContent.setSnapchat(parsedContent.isSnapchat() || readOnly);
        parsedContent.setSnapchatOutgoing(sendId == service.getUserSession().userId);

        thumbNames = "";
        videoNames = "";

        List<String> fnList = parsedContent.getImageNames();
        if (fnList != null) {
            String targetKey = getTargetKey();

            for (String fn : fnList) {
                // True when the target is unknown or the chat table has no URL pair for this
                // image; combined with the check below, a URL request goes out only for a known
                // target that has no stored URLs.
                boolean needDownFull = !(targetId != -1
                        && service.getDataManager().getChatTable(getTargetKey()).findUrls(fn) != null);

                if (needDownFull && targetId != -1) {
                    // The request carries the image name followed by its extra value from the
                    // parsed content.
                    String fullPhotoFlag = fn + parsedContent.getExtra(fn);
                    int target = targetId;
                    int myUid = service.getUserSession().userId;
                    // In chat type 0, when the current user is the target, the request is
                    // addressed to the sender instead; the audio and video branches below apply
                    // the same swap.
                    if (chatType == 0 && myUid == targetId) {
                        target = sendId;
                    }
                    PhotoVoiceUrlProtocol.sendPhotoUrl(service, target, sendId, fullPhotoFlag, chatType);
                }

                int modelType = DownloadTask3.getModelType(fn);

                // Images that DownloadTask3 marks for download in this chat type are cached under
                // their file name in both managers, so the callbacks below can find the messages
                // to refresh.
                if (DownloadTask3.shouldDownload(modelType, chatType)) {
                    service.getChatMsgManager().cacheMsg(fn, this);
                    service.getChatSessionManager().cacheMsg(fn, this);

                    if (targetId != -1) {
                        String url4Download = targetKey;
                        // Without a stored URL pair for the image, nothing is queued; the pair's
                        // first two entries become the task's first two arguments.
                        String[] resp = service.getDataManager().getChatTable(url4Download).findUrls(fn);
                        if (resp != null) {
                            // Both tasks share the file name and URLs. The first refreshes the
                            // chat view (ProcessMessage) and the session view (PmRequest), then
                            // notifies the chat manager. The second refreshes only the session
                            // view.
                            DownloadTask3 task = new DownloadTask3(service, resp[0], resp[1], fn, new DownloadCallback() {
                                @Override
                                public void onDownloadFinished(Context context, int result, String fileName, String url, String hk, String ck) {
                                    CoService service = (CoService) context;
                                    // A result of 0 is treated as failure and any other value as
                                    // success.
                                    if (result == 0) {
                                        AppLog.error("ChatMsg, parseData, 图片下载失败 fileName: " + fileName + " url: " + url);
                                    } else {
                                        LinkedList<ChatMessage> msgList = service.getChatMsgManager().getPendingMsgs(ck);

                                        LinkedList<ChatMessage> sessionMsgList = service.getChatSessionManager().getCachedMsgs(ck);

                                        if (msgList != null) {
                                            for (ChatMessage msg : msgList) {
                                                // One refresh message per cached message: group 0 of
                                                // the message's day, a count of 1, and the message
                                                // itself in slot 0.
                                                ProcessMessage pmRefreshUi = ProcessMessage.create(6);
                                                pmRefreshUi.setHashKey(hk);
                                                pmRefreshUi.setGroupTotal(0, msg.getDayKey());
                                                pmRefreshUi.setGroupMsgCount(1);
                                                pmRefreshUi.setFromChatMessage(0, msg);
                                                pmRefreshUi.resetGroupIndex();

                                                service.sendPM(pmRefreshUi);
                                            }
                                        }

                                        if (sessionMsgList != null) {
                                            for (ChatMessage msg : sessionMsgList) {
                                                PmRequest pmRequest = PmRequest.createWithSubCmd(6);
                                                pmRequest.setHashKey(hk);
                                                pmRequest.setGroupTotal(0, msg.getDayKey());
                                                pmRequest.setGroupMsgCount(1);
                                                pmRequest.setFromViewData(0, msg);
                                                pmRequest.resetGroupIndex();

                                                service.sendPM(pmRequest);
                                            }
                                        }
                                    }

                                    // Runs on failure too, so the session cache for ck is cleared
                                    // either way.
                                    service.getChatMsgManager().notifyChatOpened(ck);
                                    service.getChatSessionManager().clearCachedMsgs(ck);
                                }
                            }, 0);

                            DownloadTask3 fullTask = new DownloadTask3(service, resp[0], resp[1], fn, new DownloadCallback() {
                                @Override
                                public void onDownloadFinished(Context context, int result, String fileName, String url, String hk, String ck) {
                                    CoService service = (CoService) context;
                                    if (result == 0) {
                                        AppLog.error("ChatMsg, parseData, 图片下载失败 fileName: " + fileName + " url: " + url);
                                    } else {
                                        LinkedList<ChatMessage> sessionMsgList = service.getChatSessionManager().getCachedMsgs(ck);

                                        if (sessionMsgList != null) {
                                            for (ChatMessage msg : sessionMsgList) {

                                                PmRequest pmRequest = PmRequest.createWithSubCmd(6);
                                                pmRequest.setHashKey(hk);
                                                pmRequest.setGroupTotal(0, msg.getDayKey());
                                                pmRequest.setGroupMsgCount(1);
                                                pmRequest.setFromViewData(0, msg);
                                                pmRequest.resetGroupIndex();

                                                service.sendPM(pmRequest);
                                            }
                                        }
                                    }

                                    service.getChatSessionManager().clearCachedMsgs(ck);
                                }
                            }, 0);

                            // Both tasks go on the service's thumbnail task queue.
                            service.getThumbTasks().addTask(task);

                            service.getThumbTasks().addTask(fullTask);
                        }
                    }
                }
            }
        }

        // Audio is only fetched when the file is not yet in the U_AUD directory.
        String audios = service.getStorageManager().getDirectory("U_AUD");

        String audioFn = parsedContent.getAudioPath();
        if (!TextUtils.isEmpty(audioFn) && !FileUtils.fileExists(audios + audioFn)) {
            service.getChatMsgManager().cacheMsg(audioFn, this);
            service.getChatSessionManager().cacheMsg(audioFn, this);

            String hk = chatType + "&" + targetId;
            // The lookup uses the name without its extension, first under chatType&targetId, then
            // under chatType&sendId; a clip named a1.xyz is looked up as a1.
            String[] resp = service.getDataManager().getChatTable(hk).findUrls(audioFn.substring(0, audioFn.lastIndexOf(".")));
            if (resp == null) {
                hk = chatType + "&" + sendId;
                resp = service.getDataManager().getChatTable(hk).findUrls(audioFn.substring(0, audioFn.lastIndexOf(".")));
                if (resp == null) {
                    int myUid = service.getUserSession().userId;
                    int target = targetId;
                    if (chatType == 0 && myUid == targetId) {
                        target = sendId;
                    }
                    // With no URL under either key, the server is asked for one and parseData
                    // returns here, skipping the web-file and video steps below; parsedContent is
                    // already set, so a later parseData call stops at its first check.
                    PhotoVoiceUrlProtocol.sendVoiceUrl(service, target, sendId, audioFn, chatType);
                    return;
                }
            }
            FileTask task = new FileTask(service, resp[0], resp[1], audioFn);
            AudioDownloadTask audioTask = new AudioDownloadTask(service, resp[0], resp[1], audioFn);
            service.getHttpDownloadTasks().addTask(task);
            service.getHttpDownloadTasks().addTask(audioTask);
        }

        String mu = parsedContent.getMediaUrl();
        if (mu != null && !mu.equals("")) {
            // splitInfo returns null when the URL can't be split, and the web file for this media
            // type is then only marked unread; otherwise a visible file takes this message's data
            // and its key is recorded.
            String[] webContents = WebFileParser.splitInfo(mu);
            int webFileType = parsedContent.getMediaType();
            ChatMsgBase msg = service.getObjectManager().getWebFileListManager().getFile(webFileType);
            if (msg != null) {
                if (webContents != null) {
                    if (!msg.isHidden()) {
                        msg.applyMessage(this);
                        service.getObjectManager().getWebFileListManager().recordKey(msg);
                    }
                } else {
                    msg.setRead(false);
                }
            } else {
                AppLog.error("webFile~", "ChatMsg,parseData, no web file data");
            }
        }

        // Each string entry describes one video; entries that MsgFormatter.parse rejects with null
        // are skipped.
        ArrayList<String> videoArrayList = parsedContent.getStringList();
        if (!CollectionUtil.isEmpty(videoArrayList)) {
            for (int i = 0; i < videoArrayList.size(); i++) {
                String[] videoResp = MsgFormatter.parse(videoArrayList.get(i));
                int id = targetId;
                if (videoResp != null) {
                    int modId = MsgFormatter.getModId(videoResp);
                    int subId = MsgFormatter.getSubId(videoResp);
                    // The video object is found or created by module id, sub id and target id, and
                    // only a visible one takes this message's data; the download steps below run
                    // either way.
                    VideoChatMsg videoMsg = service.getObjectManager().getShortVideoListBackground().getOrCreateVideoByKey(modId, subId, id);
                    if (!videoMsg.isHidden()) {
                        videoMsg.applyVideoMessage(this, videoArrayList.get(i));
                    }
                    String hk = getTargetKey();
                    String fileName = videoMsg.getFileName();
                    // Nothing is fetched when the file already exists in U_VIDEO, and only in that
                    // case is the message cached under the file name.
                    if (!FileUtils.fileExists(service.getStorageManager().getDirectory("U_VIDEO") + fileName)) {
                        service.getChatMsgManager().cacheMsg(fileName, this);
                        if (targetId != -1) {
                            String urlInfo = videoMsg.getRemoteUrl();
                            // Without a remote URL, a URL request is sent only when the sender and
                            // file name are known and the media type is neither 1 nor 3; with a
                            // URL, a VideoTask downloads it under the target key.
                            if (TextUtils.isEmpty(urlInfo) && sendId != -1 && !TextUtils.isEmpty(fileName) && mediaType != 1 && mediaType != 3) {
                                int target = id;

                                int myUid = service.getUserSession().userId;
                                if (chatType == 0 && id == myUid) {
                                    target = sendId;
                                }

                                PhotoVoiceUrlProtocol.sendPhotoUrl(service, target, sendId, fileName, chatType);
                            } else {
                                if (!TextUtils.isEmpty(urlInfo)) {

                                    VideoTask videoDownLoadTask = new VideoTask(service, hk,
                                            fileName, urlInfo, new DownloadCallback() {
                                        @Override
                                        public void onDownloadFinished(Context context, int result, String thumFileName, String url, String hk, String oriFileName) {
                                            CoService service = (CoService) context;
                                            if (result == 0) {
                                                AppLog.error("shortVideo", "ChatMsg CCDownloadVideoImageTask " +
                                                        " :fileName: " + thumFileName + " url: " + url);
                                            } else {
                                                // Looks up the messages under the captured fileName,
                                                // not the callback's names; when none are pending,
                                                // the callback returns before notifyChatOpened.
                                                LinkedList<ChatMessage> msgList = service.getChatMsgManager().getPendingMsgs(fileName);
                                                AppLog.info("shortVideo", "ChatMsg CCDownloadVideoImageTask " +
                                                        " : result=" + result +
                                                        ", thumFn=" + thumFileName + ", url=" + url +
                                                        ", hk=" + hk + ", oriFn=" + oriFileName + ", msgList="
                                                        + ((msgList == null) ? "null" : msgList.size() + ""));
                                                if (msgList == null) {
                                                    return;
                                                }
                                                for (ChatMessage msg : msgList) {
                                                    ProcessMessage pmRefreshUi = ProcessMessage.create(6);
                                                    pmRefreshUi.setHashKey(hk);
                                                    pmRefreshUi.setGroupTotal(0, msg.getDayKey());
                                                    pmRefreshUi.setGroupMsgCount(1);
                                                    pmRefreshUi.setFromChatMessage(0, msg);
                                                    pmRefreshUi.resetGroupIndex();
                                                    service.sendPM(pmRefreshUi);
                                                }

                                            }
                                            // Reached on failure, and after the refresh messages
                                            // on success.
                                            service.getChatMsgManager().notifyChatOpened(oriFileName);
                                        }
                                    });
                                    service.getHttpDownloadTasks().addTask(videoDownLoadTask);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Null until parseData has run.
     */
    public ParseMsgData getParsedContent() {
        return parsedContent;
    }

    public void setParsedContent(ParseMsgData data) {
        parsedContent = data;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    public void setParent(ChatMessage chatMessage) {
        parent = chatMessage;
        // The parent's fingerprint is copied now; a later change to the parent's payload is not
        // reflected here.
        parentFingerprint = parent.getFingerprint();
    }

    public ChatMessage getParent() {
        return parent;
    }

    public void setFileList(String fileList) {
        this.fileList = fileList;
    }

    public String getFileList() {
        return fileList;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setFromServer(boolean f) {
        fromServer = f;
    }

    public boolean getFromServer() {
        return fromServer;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Builds and caches a list of name,path entries, each ended by a bar, for images whose URL
     * pair is in the chat table. Images without a pair are left out, and an empty result is
     * rebuilt on the next call.
     */
    public String buildFileList() {
        if (fileList == null || "".equals(fileList)) {
            fileList = "";
            List<String> fnList = getParsedContent().getImageNames();
            if (fnList != null) {
                String targetKey = getTargetKey();

                for (String fn : fnList) {
                    // The lookup key is the name without its extension; a name with no dot is used
                    // whole.
                    String shorName = fn.lastIndexOf(".") == -1 ? fn : fn.substring(0, fn.lastIndexOf("."));
                    String[] localPath = service.getDataManager().getChatTable(targetKey).findUrls(shorName);
                    if (localPath != null) {
                        // A name without an extension borrows the extension of the stored path:
                        // abc with a path ending in x.jpg becomes abc.jpg, followed by a comma,
                        // the path and a bar.
                        if (fn.lastIndexOf(".") == -1) {
                            fn += localPath[1].substring(localPath[1].lastIndexOf("."));
                        }
                        // Emoji images get the image-useremoji- prefix once; a name already
                        // carrying it is left as it is.
                        if (userEmoji && !fn.startsWith("image-useremoji-")) {
                            fn = "image-useremoji-" + fn;
                        }
                        // The bar after the last entry is kept here, unlike in buildImageList.
                        fileList += fn + "," + localPath[1] + "|";
                    }
                }
            }
        }
        return fileList;
    }

    public String buildImageList() {
        // Not cached: the list is built from the video strings on each call, as fileName,url
        // entries joined by bars.
        List<String> valueList = getParsedContent().getStringList();
        if (!CollectionUtil.isEmpty(valueList)) {
            String list = "";
            for (String video : valueList) {
                String[] videoResp = MsgFormatter.parse(video);
                if (videoResp != null) {
                    list = list + MsgFormatter.getFileName(videoResp) +"," + MsgFormatter.getUrl(videoResp) + "|";
                }
            }
            // Drops the trailing bar, so entries a and b with URLs u1 and u2 give a,u1|b,u2; with
            // no parsed entry the result is empty.
            if (list.lastIndexOf('|') > 0){
                list = list.substring(0,list.length()-1);
            }
            return list;
        }
        return "";
    }

    public String getMediaInfo() {
        // Cached like fileList: the result is voiceName,path when the clip's short name has a
        // stored URL pair, and it stays empty, to be tried again next call, when none is found.
        if (mediaInfo == null || "".equals(mediaInfo)) {
            mediaInfo = "";
            String voiceName = getParsedContent().getAudioPath();
            String shortName = voiceName.substring(0, voiceName.lastIndexOf("."));
            String[] localPath = service.getDataManager().getChatTable(getTargetKey()).findUrls(shortName);
            if (localPath == null) {
                return mediaInfo;
            }
            mediaInfo = voiceName + "," + localPath[1];
            return mediaInfo;
        }
        return mediaInfo;
    }

    public boolean isMentioned() {
        // Parses on demand, then checks the parsed integer list for the current user's id or
        // ColorSpanParser.specialType; a missing or empty list means no mention.
        parseData();

        List<Integer> idList = parsedContent.getIntValues();

        if (idList == null || idList.size() == 0) {
            return false;
        }

        return idList.contains(service.getUserSession().userId) || idList.contains(ColorSpanParser.specialType);
    }

    public boolean getHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getParentFingerprint() {
        return parentFingerprint;
    }

    public void setParentFingerprint(String parentFingerprint) {
        this.parentFingerprint = parentFingerprint;
    }

    public void setPendingId(int pendingId) {
        this.pendingId = pendingId;
    }

    public int getPendingId() {
        return pendingId;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public boolean isShortCategory() {
        // Categories 2, 4 and 5 count; create uses 4.
        return category == 2 || category == 4 || category == 5;
    }

    public ChatMessage copy() {
        // Copies the ids, times, status flags and payload; the payload array is shared, not
        // cloned, and the fingerprint is recomputed from the same sender, client time and bytes.
        // Parsed content, text, segment and paths are not copied, and sendTime ends up equal to
        // clientTime through setClientTime.
        ChatMessage newMsg = new ChatMessage(service);
        newMsg.setSendId(sendId);
        newMsg.setChatType(chatType);
        newMsg.setTargetId(targetId);
        newMsg.setClientTime(clientTime);
        newMsg.setTimestamp(timestamp);
        newMsg.setStatus(status);
        newMsg.setAutoDownload(autoDownload);
        newMsg.setRead(read);
        newMsg.setSent(sent);
        newMsg.setVisible(visible);
        newMsg.setRawBytes(rawBytes);
        return newMsg;
    }

    // A message the current user sent to themselves is keyed by the sender.
    public String getTargetKey() {
        int id = targetId;
        // Only chat types 0 and 4 swap; with chatType 0, targetId equal to the current user 100
        // and sendId 200, the key is built from (0, 200).
        if (chatType == 0 || chatType == 4) {
            if (targetId == service.getUserSession().userId) {
                id = sendId;
            }
        }
        return HashKeys.makeKey(chatType, id);
    }

    public void appendContent(String content, boolean prepend) {
        // Content is encoded with RichTextBuilder and joined before or after the existing payload;
        // empty content is ignored.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        ByteArrayBuilder bab = new ByteArrayBuilder();
        RichTextBuilder.write(content, bab);
        byte[] bytes = bab.toByteArray();

        if (rawBytes == null) {
            rawBytes = bytes;
        } else {
            // With 5 existing bytes and 3 new ones, prepend puts the new bytes at 0 to 2 and the
            // old at 3 to 7; append puts the old at 0 to 4 and the new at 5 to 7.
            byte[] joined = new byte[bytes.length + rawBytes.length];
            System.arraycopy(rawBytes, 0, joined, prepend ? bytes.length : 0, rawBytes.length);
            System.arraycopy(bytes, 0, joined, prepend ? 0 : rawBytes.length, bytes.length);
            // The fingerprint is not recomputed here, so it still describes the earlier payload.
            rawBytes = joined;
        }
        // Forces the next parseData to decode the joined bytes.
        parsedContent = null;
    }

    public void setExtraCount(int count) {
        extraCount = count;
    }

    public int getExtraCount() {
        return extraCount;
    }

    /**
     * Builds an outgoing message from the current user. The sender and client time are set before
     * setFromText so the fingerprint covers them, and the timestamp equals the client time.
     * Parsing right away also triggers the download lookups in parseData.
     */
    public static ChatMessage create(CoService service, int chatType, int targetId, String text, int clientTime) {
        ChatMessage chatMsg = new ChatMessage(service);
        chatMsg.setSendId(service.getUserSession().userId);
        chatMsg.setChatType(chatType);
        chatMsg.setTargetId(targetId);
        chatMsg.setClientTime(clientTime);
        chatMsg.setTimestamp(clientTime);
        chatMsg.setAutoDownload(false);
        chatMsg.setRead(false);
        chatMsg.setSent(false);
        chatMsg.setMediaType(2);
        chatMsg.setCategory(4);
        chatMsg.setVisible(true);
        chatMsg.setFromText(text);
        chatMsg.parseData();
        return chatMsg;
    }

    /**
     * Parses the string with HashKeys into a chat type and an id. It returns false for invalid
     * types, for type 4, and for type 0 with id 0, 7, 8, 9 or 23; every other case returns true.
     */
    public static boolean isSpecialType(String fingerprint) {
        int[] parts = HashKeys.parse(fingerprint);
        int chatType = parts[0];
        if (!HashKeys.isValidType(chatType)) {
            return false;
        }

        if (chatType == 4) {
            return false;
        }

        if (chatType != 0) {
            return true;
        }

        switch (parts[1]) {
            case 0:
            case 7:
            case 8:
            case 9:
            case 23:
                return false;
        }
        return true;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLocalPath(String filePath) {
        localPath = filePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setUserEmoji(boolean userEmoji) {
        this.userEmoji = userEmoji;
    }

    public boolean getUserEmoji() {
        return userEmoji;
    }

    public void setExtraFlag(boolean extraFlag) {
        this.extraFlag = extraFlag;
    }

    public boolean getExtraFlag() {
        return extraFlag;
    }

    /** The sender's name as stored with the message. */
    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        // Null becomes an empty string, so getSender never returns null.
        this.sender = sender == null ? "" : sender;
    }

    public boolean isAudioRead() {
        return audioRead;
    }

    public void setAudioRead(boolean audioRead) {
        this.audioRead = audioRead;
    }

    /** True for a message that carries a segment (msgInfo) kept in the segment registry. */
    public boolean isSegmented() {
        return segmented;
    }

    public void setSegmented(boolean segmented) {
        this.segmented = segmented;
    }

    /** False while the message matches its stored row. */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** The message's sequence number in its chat on the server. */
    public int getChatSeq() {
        return chatSeq;
    }

    public void setChatSeq(int chatSeq) {
        this.chatSeq = chatSeq;
    }

    /** Read: seen in its open chat (setRead) or its reading reported (setPinned). */
    public boolean isPinned() {
        return pinned || read;
    }

    /** A failed or unconfirmed send leaves a pending id of 0 or more; -1 means none. */
    public boolean hasPendingSend() {
        return pendingId >= 0;
    }

    /** The tracker of messages still being sent. */
    public SendingMsgHandler getSendTracker() {
        return service.getSendingMsgHandler();
    }
}
