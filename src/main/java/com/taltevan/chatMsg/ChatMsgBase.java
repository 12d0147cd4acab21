/*
 * Holds one chat file record: paging and ordering fields, transfer progress, timestamps, and the
 * session key and fingerprint that tie it to a chat message. applyMessage fills the record from
 * the info string in a chat message's media url, derives the session key from the other party's
 * id, marks the record hidden and saves it. Saving and enqueueing both hand the record to the
 * web-file list manager's flusher. Setting the media url or the quality can replace quality with a
 * file type parsed from the url, so the order of those two setters matters. Subclasses reuse the
 * package-visible service and can override saveToDb and enqueue.
 */
package com.taltevan.chatMsg;

import android.text.TextUtils;

import com.taltevan.chatMsg.parse.WebFileParser;
import com.taltevan.core.CoService;
import com.taltevan.objects.HashKeys;

public class ChatMsgBase {
    /**
     * Package-visible so subclasses reach the managers through it. The methods that save, cancel
     * or look up dereference it, so the constructor needs a non-null service.
     */
    CoService service = null;

    private int msgType = 0;
    private int subType = -1;
    private String title = "";
    private int rank = -1;
    private int position = -1;
    private int pageIndex = -1;
    private int pageCount = -1;
    private int retryCount = 0;
    private String mediaUrl = "";
    private String thumbUrl = "";
    private long startTime = 0;
    private long endTime = 0;
    private long updateTime = 0;
    private int state = 0;// 状态
    private int errorCode = -1;
    private int stage = 0;
    private String message = "";// session hash key
    private int fileType = -1;
    private String localFile = "";// finger print
    // 内部使用
    private int retryTimes = 0;
    private boolean finished = false;
    /**
     * 100 is the value at which updateMediaType replaces quality with the file type parsed from
     * mediaUrl. Any other value is kept as set.
     */
    private int quality = 100;
    private boolean paused = false;
    private boolean hidden = false;
    private String extraInfo = "";
    private String cachePath = "";
    private int loadCount = 0;
    private boolean visible = true;
    // 排序字段
    private int sortOrder = 0;
    private String sender = "";
    private boolean sent = false;
    private int code = -1;
    private boolean read = true;
    private int offset = -1;
    private int limit = -1;

    /**
     * Only the type, subtype and page fields come from the caller. Every other field keeps its
     * default until a setter or applyMessage fills it.
     */
    public ChatMsgBase(CoService service, int msgType, int subType,
                       int pageIndex, int pageCount) {
        this.service = service;
        this.msgType = msgType;
        this.subType = subType;
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public String getLocalFile() {
        return this.localFile;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getSubType() {
        return subType;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Re-derives quality afterwards. With quality still at 100 and a non-empty url, quality
     * becomes the parsed file type.
     */
    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
        updateMediaType();
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    /**
     * Strips at most one trailing separator, so "a/b//" becomes "a/b/". A null url is returned as
     * null, and the stored url never changes.
     */
    public String getUrlWithoutSlash() {
        if (mediaUrl == null) {
            return mediaUrl;
        }

        // remove one trailing '/' or '\'
        if (mediaUrl.endsWith("/") || mediaUrl.endsWith("\\")) {
            return mediaUrl.substring(0, mediaUrl.length() - 1);
        }

        return mediaUrl;
    }

    /**
     * Runs after both setMediaUrl and setQuality. Whichever of the two is set last, quality 100
     * together with a non-empty url ends with quality holding WebFileParser's file type.
     */
    private void updateMediaType() {
        if (!TextUtils.isEmpty(mediaUrl) && quality == 100) {
            quality = WebFileParser.getFileType(mediaUrl);
        }
    }

    /**
     * Setting 100 while a url is already present does not keep 100: it is replaced at once by the
     * url's file type.
     */
    public void setQuality(int quality) {
        this.quality = quality;
        updateMediaType();
    }

    public int getQuality() {
        return quality;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public int getStage() {
        return stage;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public int getRetryTimes() {
        return this.retryTimes;
    }

    /**
     * Counts whole 86400-second days, starting at 1: timestamp 0 gives 1, and 90000 gives 1 + 1 =
     * 2. Integer division truncates toward zero, so -1 also gives 1.
     */
    public static int toDayIndex(int timestamp) {
        return (timestamp / (3600 * 24)) + 1;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Package-private, so code outside this package can read isHidden but cannot change the flag.
     */
    void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getCachePath() {
        return this.cachePath;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getFileType() {
        return fileType;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSender() {
        return sender;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isRead() {
        return read;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * True for exactly the six state codes listed. Every other value, including the initial 0,
     * counts as not finished.
     */
    public boolean isFinishedState() {
        return (state == 10) || (state == 7)
                || (state == 6) || (state == 12)
                || (state == 13) || state == 9;
    }

    /**
     * Clears progress and the extra-info and cache strings. Identity, urls, errorCode and the
     * finished flag are kept.
     */
    public void resetState() {
        extraInfo = "";
        cachePath = "";
        stage = 0;
        state = 0;
        updateTime = 0;
    }

    /**
     * Does nothing unless the message, its parsed content and that content's media url are all
     * present, and the split info has a digit-only element 8. In any other case every field keeps
     * its value.
     */
    public void applyMessage(ChatMessage message) {

        if (message == null || message.getParsedContent() == null || message.getParsedContent().getMediaUrl() == null) {
            return;
        }

        // The Long and Integer parses below throw NumberFormatException on non-numeric text, and
        // the exception propagates to the caller.
        String[] infos = WebFileParser.splitInfo(message.getParsedContent().getMediaUrl());
        if (infos == null||infos[8]==null||!TextUtils.isDigitsOnly(infos[8])) {
            return;
        }

        setLocalFile(message.getFingerprint());
        setTitle(infos[0]);
        setMediaUrl(infos[2]);
        setThumbUrl(infos[3]);
        setStartTime(Long.parseLong(infos[4]));
        setEndTime(Long.parseLong(infos[5]));
        // This runs after setMediaUrl. Element 6 becomes the quality unless it is 100, in which
        // case the url's file type replaces it again.
        setQuality(Integer.valueOf(infos[6]).intValue());
        setRetryCount(Integer.parseInt(infos[7]));
        setPosition(Integer.parseInt(infos[8]));
        setSortOrder(Integer.parseInt(infos[9]));
        setCode(Integer.parseInt(infos[10]));
        setRank(message.getChatType());

        // *************session id*************
        int targetId = message.getTargetId();
        // When the current user is the target, the sender becomes the session peer. For example,
        // user 100 receiving from 200 with target 100 gets key makeKey(chatType, 200).
        if (targetId == service.getUserSession().userId) {
            targetId = message.getSendId();
        }

        setMessage(HashKeys.makeKey(message.getChatType(), targetId));
        // fileType takes the message's day key, not a type parsed from the url.
        int fileType = message.getDayKey();
        setFileType(fileType);
        // Marked hidden before saving, so the saved record starts hidden.
        setHidden(true);
        saveToDb();
    }

    /**
     * Queues on the same flusher as the base saveToDb. Subclasses can override the two methods
     * separately.
     */
    public void enqueue() {
        service.getObjectManager().getWebFileListManager().getFlusher().enqueue(this);
    }

    /** Drops the record: its transfer stops and it is stored as hidden. */
    public void delete() {
        // Cancels first, then queues the hidden record for saving.
        cancelTask();
        setHidden(true);
        saveToDb();
    }

    /**
     * Passes only the message type to the object manager; no per-record id goes with it.
     */
    public void cancelTask() {
        service.getObjectManager().cancelDownload(getMsgType());
    }

    /**
     * Needs both the session key and the fingerprint. If either is empty it returns null without a
     * lookup; otherwise it searches that session's channel table by fingerprint.
     */
    public ChatMessage getFileHandle() {
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(localFile)) {
            return null;
        }
        return service.getDataManager().getChannelTable(message)
                .findByFingerprint(service, localFile);
    }

    /**
     * Does not write directly: it hands the record to the web-file list manager's flusher queue.
     */
    public void saveToDb() {
        service.getObjectManager().getWebFileListManager().getFlusher().enqueue(this);
    }

    /**
     * Joins with '&' and no escaping, so (3, 5, 1) gives "3&5&1".
     */
    public static String joinKey(int _rank, int _position, int _pageIndex) {
        return _rank + "&" + _position + "&" + _pageIndex;
    }

}
