/*
 * Packs chat requests and updates into the inherited m_bundle as command PM_CHAT_MSG, with static
 * factories that each fill one sub-command. Plain fields use bare keys, flat lists use "name/i",
 * and grouped messages use "name/<group key>/<pos>" built by at(), so every per-message accessor
 * acts on whichever group currentGroup picks. Only the bundle crosses processes. The writer fields
 * group and groupCount and the reader field cursor live in this Java object, so an instance from
 * fromBundle starts with no group selected and the cursor at 0. A writer must finish with
 * resetGroupIndex before the same object is read, or reads stay on the last written group.
 */
package com.taltevan.processPM;

import android.os.Bundle;

import com.taltevan.activity.BaseActivity;
import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.ChatMsgList;
import com.taltevan.chatMsg.tag.EmojiTagBuilder;
import com.taltevan.core.MainApp;
import com.taltevan.misc.CCTransmit;
import com.taltevan.misc.TimeUtil;
import com.taltevan.objects.ChatImage;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.mediadata.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * PM_CHAT_MSG (7), the normal chat's twin of PmRequest (49), with the same sub-commands.
 * To the service: 0 open chat (jump-last flag), 1 close chat, 9 send the messages it holds,
 * 10 send photos, 12 send an image file, 22 load history, 24 jump (first unread / at), 28 jump
 * to a time, 30 load the last message, 45 mark fingerprints synced, 46 delete messages, 53 open
 * a special chat, 54 save a draft, 55 forward text, 56 read-state query, 68/69 quote, 70/71 chat
 * images, 73 clear a chat, 75 cancel sending, 76 resend, 77 a message's images, 79/80 snap chat
 * read / destroy, 81 recall, 82 typing, 83 friend applications.
 * To the UI: 4 insert, 5 drop chats, 6 update, 13 duration, 15 unread sum, 16 mentions, 19 one
 * message removed, 20 append, 24 jump result, 27 send failures, 33 images saved, 35 operation
 * result, 46 messages removed, 50/51 refresh done (tip), 54 draft, 56 read state, 70 chat images,
 * 72 close chat, 73 chat cleared, 74 matching chats cleared, 76 cache cleared, 77 a message's
 * images, 78 at flag, 82 typing.
 *
 * Messages travel in groups, each keyed by an int (the day key, or the sender): the writer calls
 * setGroupTotal(i, key), setGroupMsgCount(n), setFromChatMessage / setFromViewData(j, ..) for each
 * j < n, and after the last group resetGroupIndex(); the reader loops getSenderCount() groups,
 * reads getSenderId(i), getMsgCount() and the per-message getters, then next(). Flat lists
 * (delete, forward) use setCount and the ...At(i) accessors.
 */
public class ProcessMessage extends SubCmdMessage {
    /** Writer: key of the group being written, -1 when none. */
    private int group = -1;
    /**
     * Writer: one past the highest group index passed to setGroupTotal, published as "groups" by
     * resetGroupIndex.
     */
    private int groupCount = 0;
    /** Reader: index of the group being read. */
    private int cursor = 0;

    private ProcessMessage(int cmd) {
        super(cmd);
    }

    private ProcessMessage(Bundle bundle) {
        super(bundle);
    }

    /**
     * The sub-command is stored at once, so every factory below starts from a message that already
     * has PM_CHAT_MSG and its sub.
     */
    public static ProcessMessage create(int sub) {
        ProcessMessage pm = new ProcessMessage(PM_CHAT_MSG);
        pm.setSubCMD(sub);
        return pm;
    }

    public static ProcessMessage fromBundle(Bundle bundle) {
        return new ProcessMessage(bundle);
    }

    /**
     * Shared by the factories that target one chat: it creates the sub and stores hashKey under
     * the plain "hashKey" key.
     */
    private static ProcessMessage withKey(int sub, String hashKey) {
        ProcessMessage pm = create(sub);
        pm.setHashKey(hashKey);
        return pm;
    }

    /**
     * Sub 0 carries the chat key plus the jumpLast flag that isNeedJumpLast reads.
     */
    public static ProcessMessage createOpenChat(String hashKey, boolean jumpLast) {
        ProcessMessage pm = withKey(0, hashKey);
        pm.m_bundle.putBoolean("jumpLast", jumpLast);
        return pm;
    }

    public boolean isNeedJumpLast() {
        return m_bundle.getBoolean("jumpLast");
    }

    /**
     * Sub 1 carries no chat key, only whether the user is leaving the chat.
     */
    public static ProcessMessage obtainChatClose(boolean leavingChat) {
        ProcessMessage pm = create(1);
        pm.m_bundle.putBoolean("leaving", leavingChat);
        return pm;
    }

    /** Sub 9: the messages added to it go out in the chat hashKey. */
    public static ProcessMessage createChatMsg(String hashKey) {
        return withKey(9, hashKey);
    }

    /** Sub 12: one image file (setFilePath) sent as the message built on it. */
    public static ProcessMessage createImageMsg(String hashKey) {
        return withKey(12, hashKey);
    }

    /** Sub 10: photos, one message each. */
    public static ProcessMessage createPhotoBatch(boolean needFlag, String hashKey, List<ImageItem> photos, boolean original) {
        // The batch is one group, index 0, keyed by the day key that ChatMsgList.toDayKey makes
        // from TimeUtil.formatTime(0, "yyyy.MM.dd"). Its size is the photo count, so photos.get(i)
        // becomes message i of that group.
        ProcessMessage pm = withKey(10, hashKey);
        pm.setGroupTotal(0, ChatMsgList.toDayKey(TimeUtil.formatTime(0, "yyyy.MM.dd")));
        pm.setGroupMsgCount(photos.size());
        pm.setUploadOriginal(original);
        // The tag index starts at TimeUtil.getElapsedMillis() and rises by one per photo, so the
        // photos of one batch get distinct tags: a start of 500 gives 500, 501 and 502 for three
        // photos.
        long index = TimeUtil.getElapsedMillis();
        for (int i = 0; i < photos.size(); i++) {
            pm.addPhoto(i, photos.get(i).getMediaPath(), photos.get(i).getThumbnailPath(), index++);
        }
        // Publishes "groups" = 1 and clears the writer key, so later reads of this object go
        // through the cursor.
        pm.resetGroupIndex();
        return pm;
    }

    public static ProcessMessage createTakePhoto(String hashKey, ImageItem item) {
        // A missing item yields null instead of a message, so callers must check the result before
        // sending it.
        if (item == null) {
            return null;
        }
        // A taken photo has no separate thumbnail, so the thumb path goes in empty.
        return createPhotoWithThumb(item.getMediaPath(), "", hashKey);
    }

    public static ProcessMessage createPhotoWithThumb(String imagePath, String thumbPath, String hashKey) {
        ProcessMessage pm = withKey(10, hashKey);
        pm.setGroupTotal(0, ChatMsgList.toDayKey(TimeUtil.formatTime(0, "yyyy.MM.dd")));
        pm.setGroupMsgCount(1);
        // Unlike createPhotoBatch, the original-size flag comes from the photo picker's handler
        // rather than from a parameter.
        pm.setUploadOriginal(MainApp.getInstance().getPhotoSelectHolder().getHandler().getOriginal());
        pm.addPhoto(0, imagePath, thumbPath, TimeUtil.getElapsedMillis());
        pm.resetGroupIndex();
        return pm;
    }

    /**
     * Fills message pos of the current group with the path, the thumbnail and a type-2 tag built
     * from "p", the index, "==" and the file extension with its dot. For "img/a.jpg" and index 500
     * the tag text is "p500==.jpg", and a path with no dot gives "p500==". A null path throws
     * NullPointerException at lastIndexOf.
     */
    private void addPhoto(int pos, String path, String thumb, long index) {
        setPath(pos, path);
        setThumbPath(pos, thumb);
        int dot = path.lastIndexOf('.');
        setPlainText(pos, EmojiTagBuilder.build(2, "p" + index + "==" + (dot < 0 ? "" : path.substring(dot))));
    }

    public static ProcessMessage createCustomEmoticon(String hashKey, String fileName, String file, String extra) {
        // Sub 12: the file goes in the plain filePath key, and one message in group 0 carries the
        // type-21 tag of fileName followed by extra, or by nothing when extra is null.
        ProcessMessage pm = createImageMsg(hashKey);
        pm.setFilePath(file);
        pm.setGroupTotal(0, ChatMsgList.toDayKey(TimeUtil.formatTime(0, "yyyy.MM.dd")));
        pm.setGroupMsgCount(1);
        pm.setPlainText(0, EmojiTagBuilder.build(21, fileName) + (extra == null ? "" : extra));
        pm.resetGroupIndex();
        return pm;
    }

    /** Sub 9 with name cards: one message per card, hashKeys[i] named names[i]. */
    public static void sendNameCards(BaseActivity activity, ArrayList<String> hashKeys, boolean multiple, boolean forward, ArrayList<String> names) {
        // The cards go out in whichever chat the chat message manager holds now, not in one passed
        // in. They use the flat list keys rather than groups: count, then hashKey/i and name/i.
        // names needs at least as many entries as hashKeys, or names.get throws
        // IndexOutOfBoundsException.
        ProcessMessage pm = createChatMsg(MainApp.getInstance().getChatMsgManager().getHashKey());
        pm.setCount(hashKeys.size());
        for (int i = 0; i < hashKeys.size(); i++) {
            pm.setHashKeyAt(i, hashKeys.get(i));
            pm.setNameAt(i, names.get(i));
        }
        // These flags tell the receiver to read the flat list as name cards, and how to send them.
        pm.m_bundle.putBoolean("nameCards", true);
        pm.m_bundle.putBoolean("multiple", multiple);
        pm.m_bundle.putBoolean("forward", forward);
        // Nothing is returned; the message is handed to activity.registerProcessMessage.
        activity.registerProcessMessage(pm);
    }

    public static ProcessMessage createHistoryRequest(String hashKey) {
        return withKey(22, hashKey);
    }

    public static ProcessMessage createLastMsgRequest(String hashKey) {
        return withKey(30, hashKey);
    }

    /** Sub 24, jump type 1: to the first unread message. */
    public static ProcessMessage createUnreadJump(String hashKey) {
        ProcessMessage pm = withKey(24, hashKey);
        pm.setJumpType(1);
        return pm;
    }

    /** Sub 24, jump type 2: to the first message that mentions the user. */
    public static ProcessMessage createAtJump(String hashKey) {
        ProcessMessage pm = withKey(24, hashKey);
        pm.setJumpType(2);
        return pm;
    }

    /**
     * Sub 28 carries the target time in the plain time key, which getTime reads.
     */
    public static ProcessMessage createTimeJump(String hashKey, int time) {
        ProcessMessage pm = withKey(28, hashKey);
        pm.setTime(time);
        return pm;
    }

    /**
     * Both snap chat subs identify the message by its fingerprint within the chat named by
     * hashKey.
     */
    public static ProcessMessage createSnapChatRead(String hashKey, String fingerprint) {
        ProcessMessage pm = withKey(79, hashKey);
        pm.setFingerprint(fingerprint);
        return pm;
    }

    public static ProcessMessage createSnapChatDestruct(String hashKey, String fingerprint) {
        ProcessMessage pm = withKey(80, hashKey);
        pm.setFingerprint(fingerprint);
        return pm;
    }

    /** Sub 76: send the failed message fingerprint again. */
    public static ProcessMessage createResend(String hashKey, String fingerprint) {
        ProcessMessage pm = withKey(76, hashKey);
        pm.setFingerprint(fingerprint);
        return pm;
    }

    public static ProcessMessage forRecall(String hashKey, String fingerprint) {
        ProcessMessage pm = withKey(81, hashKey);
        pm.setFingerprint(fingerprint);
        return pm;
    }

    public static ProcessMessage inputState(String hashKey) {
        return withKey(82, hashKey);
    }

    /** Sub 83: the friend applications, from the start when fromStart. */
    public static ProcessMessage createApplyListRequest(boolean fromStart) {
        // Sub 83 carries no chat key, only the fromStart flag.
        ProcessMessage pm = create(83);
        pm.m_bundle.putBoolean("fromStart", fromStart);
        return pm;
    }

    /** Sub 77: the images of message messageId (setImageFileNames); the reply carries their URLs. */
    public static ProcessMessage createLoadMessage(String messageId) {
        // The message id travels in the plain fingerprint key, and no chat key is set.
        ProcessMessage pm = create(77);
        pm.setFingerprint(messageId);
        return pm;
    }

    /** Sub 51: the chat list changed; type tells what (0 messages). */
    public static ProcessMessage createRefresh() {
        return createRefreshWithType(0);
    }

    /**
     * The type goes in the operation key and is read back by getOperation.
     */
    public static ProcessMessage createRefreshWithType(int type) {
        ProcessMessage pm = create(51);
        pm.setOperation(type);
        return pm;
    }

    // ---- plain fields

    public void setHashKey(String hashKey) {
        m_bundle.putString("hashKey", hashKey);
    }

    /**
     * Returns "" rather than null when no chat key was set, as getFingerprint does for its own
     * key.
     */
    public String getHashKey() {
        return m_bundle.getString("hashKey", "");
    }

    public void setFingerprint(String fingerprint) {
        m_bundle.putString("fingerprint", fingerprint);
    }

    public String getFingerprint() {
        return m_bundle.getString("fingerprint", "");
    }

    public void setTime(int time) {
        m_bundle.putInt("time", time);
    }

    public int getTime() {
        return m_bundle.getInt("time");
    }

    public void setSuccess(boolean success) {
        m_bundle.putBoolean("success", success);
    }

    public boolean isSuccess() {
        return m_bundle.getBoolean("success");
    }

    /**
     * The list is copied into a new ArrayList because Bundle.putIntegerArrayList takes only an
     * ArrayList; a null uids throws NullPointerException in that copy. setReadList works the same
     * way.
     */
    public void setUnreadList(List<Integer> uids) {
        m_bundle.putIntegerArrayList("unread", new ArrayList<>(uids));
    }

    public List<Integer> getUnreadList() {
        return m_bundle.getIntegerArrayList("unread");
    }

    public void setReadList(List<Integer> uids) {
        m_bundle.putIntegerArrayList("read", new ArrayList<>(uids));
    }

    public List<Integer> getReadList() {
        return m_bundle.getIntegerArrayList("read");
    }

    public void setFingerprints(ArrayList<String> fingerprints) {
        m_bundle.putStringArrayList("fingerprints", fingerprints);
    }

    public ArrayList<String> getFingerprints() {
        return m_bundle.getStringArrayList("fingerprints");
    }

    public void setMsgServiceIds(ArrayList<Integer> ids) {
        m_bundle.putIntegerArrayList("serviceIds", ids);
    }

    public ArrayList<Integer> getMsgServiceIds() {
        return m_bundle.getIntegerArrayList("serviceIds");
    }

    public void setClearOldData(boolean clear) {
        m_bundle.putBoolean("clearOld", clear);
    }

    public boolean isClearOldData() {
        return m_bundle.getBoolean("clearOld");
    }

    public boolean isShift() {
        return m_bundle.getBoolean("shift");
    }

    public String getRestoreKey() {
        return m_bundle.getString("restoreKey");
    }

    public void setOperation(int operation) {
        m_bundle.putInt("operation", operation);
    }

    public int getOperation() {
        return m_bundle.getInt("operation");
    }

    public boolean isRemoval() {
        return m_bundle.getBoolean("removal");
    }

    public void setResultCode(int code) {
        m_bundle.putInt("resultCode", code);
    }

    public int getResultCode() {
        return m_bundle.getInt("resultCode");
    }

    public void setTip(String tip) {
        m_bundle.putString("tip", tip);
    }

    public String getTip() {
        return m_bundle.getString("tip");
    }

    public void setUnreadSum(int sum) {
        m_bundle.putInt("unreadSum", sum);
    }

    public int getUnreadSum() {
        return m_bundle.getInt("unreadSum");
    }

    public int getFailTime() {
        return m_bundle.getInt("failTime");
    }

    public void setFailCount(int count) {
        m_bundle.putInt("failCount", count);
    }

    public int getFailCount() {
        return m_bundle.getInt("failCount");
    }

    public int getJumpResult() {
        return m_bundle.getInt("jumpResult");
    }

    public void setJumpType(int type) {
        m_bundle.putInt("jumpType", type);
    }

    public int getJumpType() {
        return m_bundle.getInt("jumpType");
    }

    /** Sub 78: how many mentions of the user wait in the chat (0 hides the notice). */
    public void setAtFlag(int flag) {
        m_bundle.putInt("atFlag", flag);
    }

    public int getAtFlag() {
        return m_bundle.getInt("atFlag");
    }

    public String getFaceData() {
        return m_bundle.getString("faceData");
    }

    /** Saving chat images to the phone (33, as for safe chats): the chat and the image urls. */
    public static ProcessMessage genSaveImagesMsg(String keyword) {
        ProcessMessage pm = create(33);
        pm.setKeyword(keyword);
        return pm;
    }

    /** Stops saving the chat's images (34). */
    public static ProcessMessage genCancelSaveMsg(String keyword) {
        ProcessMessage pm = create(34);
        pm.setKeyword(keyword);
        return pm;
    }

    public void setImageList(ArrayList<String> urls) {
        m_bundle.putStringArrayList("imageList", urls);
    }

    public ArrayList<String> getImageList() {
        return m_bundle.getStringArrayList("imageList");
    }

    public void setImageCount(int count) {
        m_bundle.putInt("imageCount", count);
    }

    public int getImageCount() {
        return m_bundle.getInt("imageCount");
    }

    /** Mentions (sub 16): ids and names in order; fromAt when typed after an '@'. */
    public void setIdList(ArrayList<String> ids) {
        m_bundle.putStringArrayList("idList", ids);
    }

    public ArrayList<String> getIdList() {
        return m_bundle.getStringArrayList("idList");
    }

    public void setNameList(ArrayList<String> names) {
        m_bundle.putStringArrayList("nameList", names);
    }

    public ArrayList<String> getNameList() {
        return m_bundle.getStringArrayList("nameList");
    }

    public void setFromAt(boolean fromAt) {
        m_bundle.putBoolean("fromAt", fromAt);
    }

    public boolean isFromAt() {
        return m_bundle.getBoolean("fromAt");
    }

    /** Drafts (sub 54): the chat's label, text and time; prepareDraft names the draft after the chat. */
    public void setLabel(String label) {
        m_bundle.putString("label", label);
    }

    public String getLabel() {
        return m_bundle.getString("label");
    }

    public void setContent(String content) {
        m_bundle.putString("content", content);
    }

    public String getContent() {
        return m_bundle.getString("content");
    }

    public void setServerTime(int time) {
        m_bundle.putInt("serverTime", time);
    }

    public int getServerTime() {
        return m_bundle.getInt("serverTime");
    }

    /**
     * Sets draftKey to the chat's hashKey only when no draft key is present, so a second call
     * keeps the first key; when no hashKey was set either, the key becomes "".
     */
    public void prepareDraft() {
        if (m_bundle.getString("draftKey") == null) {
            m_bundle.putString("draftKey", getHashKey());
        }
    }

    public String getDraftKey() {
        return m_bundle.getString("draftKey");
    }

    public void setText(String text) {
        m_bundle.putString("text", text);
    }

    public String getText() {
        return m_bundle.getString("text");
    }

    /**
     * Stored through putSerializable and cast back by getCCTransmit.
     */
    public void setCCTransmit(CCTransmit transmit) {
        m_bundle.putSerializable("transmit", transmit);
    }

    public CCTransmit getCCTransmit() {
        return (CCTransmit) m_bundle.getSerializable("transmit");
    }

    /**
     * Indexed as "stats/" plus the index; an index that was never set reads 0.
     */
    public void setStats(int index, int id) {
        m_bundle.putInt("stats/" + index, id);
    }

    public int getStats(int index) {
        return m_bundle.getInt("stats/" + index);
    }

    public void setFilePath(String path) {
        m_bundle.putString("filePath", path);
    }

    public String getFilePath() {
        return m_bundle.getString("filePath");
    }

    public void setUploadOriginal(boolean original) {
        m_bundle.putBoolean("original", original);
    }

    public boolean isUploadOriginal() {
        return m_bundle.getBoolean("original");
    }

    /** Chat images (70/71): request keyword, page size, around chat seq / picture index, mode. */
    public void setKeyword(String keyword) {
        m_bundle.putString("keyword", keyword);
    }

    public String getKeyword() {
        return m_bundle.getString("keyword");
    }

    public void setPageSize(int size) {
        m_bundle.putInt("pageSize", size);
    }

    public int getPageSize() {
        return m_bundle.getInt("pageSize");
    }

    public void setChatSeq(int seq) {
        m_bundle.putInt("chatSeq", seq);
    }

    public int getChatSeq() {
        return m_bundle.getInt("chatSeq");
    }

    public void setPicIdx(int index) {
        m_bundle.putInt("picIdx", index);
    }

    public int getPicIdx() {
        return m_bundle.getInt("picIdx");
    }

    /**
     * The mode is a byte, and an absent mode reads 0.
     */
    public void setMode(byte mode) {
        m_bundle.putByte("mode", mode);
    }

    public byte getMode() {
        return m_bundle.getByte("mode");
    }

    public void setChatImages(ArrayList<ChatImage> images) {
        m_bundle.putSerializable("chatImages", images);
    }

    /**
     * Returns a new empty list when nothing was stored, so callers never get null here.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<ChatImage> getChatImages() {
        ArrayList<ChatImage> images = (ArrayList<ChatImage>) m_bundle.getSerializable("chatImages");
        return images == null ? new ArrayList<ChatImage>() : images;
    }

    /** Images of one message (sub 74): names asked for, and the URLs answered. */
    public void setImageFileNames(ArrayList<String> names) {
        m_bundle.putStringArrayList("imageNames", names);
    }

    public ArrayList<String> getImageFileNames() {
        return m_bundle.getStringArrayList("imageNames");
    }

    public void setImageUrls(String[] urls) {
        m_bundle.putStringArray("imageUrls", urls);
    }

    public String[] getImageUrls() {
        return m_bundle.getStringArray("imageUrls");
    }

    public void setLocalImageUrls(String[] urls) {
        m_bundle.putStringArray("localImageUrls", urls);
    }

    public String[] getLocalImageUrls() {
        return m_bundle.getStringArray("localImageUrls");
    }

    public void setOriginalImageUrls(String[] urls) {
        m_bundle.putStringArray("originalImageUrls", urls);
    }

    public String[] getOriginalImageUrls() {
        return m_bundle.getStringArray("originalImageUrls");
    }

    // ---- flat lists

    public void setCount(int count) {
        m_bundle.putInt("count", count);
    }

    public int getCount() {
        return m_bundle.getInt("count");
    }

    /**
     * Writes the count first and then one hashKey/i per entry, so a reader loops getCount() times
     * over getHashKeyAt.
     */
    public void setHashKeys(String[] hashKeys) {
        setCount(hashKeys.length);
        for (int i = 0; i < hashKeys.length; i++) {
            setHashKeyAt(i, hashKeys[i]);
        }
    }

    /**
     * Flat list keys, "hashKey/" plus i, differ from the plain "hashKey" key of the chat, so a
     * list never overwrites the chat key.
     */
    public void setHashKeyAt(int i, String hashKey) {
        m_bundle.putString("hashKey/" + i, hashKey);
    }

    public String getHashKeyAt(int i) {
        return m_bundle.getString("hashKey/" + i);
    }

    public void setFingerprintAt(int i, String fingerprint) {
        m_bundle.putString("fingerprint/" + i, fingerprint);
    }

    public String getFingerprintAt(int i) {
        return m_bundle.getString("fingerprint/" + i);
    }

    public void setDayKeyAt(int i, int dayKey) {
        m_bundle.putInt("dayKey/" + i, dayKey);
    }

    public int getDayKeyAt(int i) {
        return m_bundle.getInt("dayKey/" + i);
    }

    public void setNameAt(int i, String name) {
        m_bundle.putString("name/" + i, name);
    }

    public String getNameAt(int i) {
        return m_bundle.getString("name/" + i);
    }

    // ---- message groups

    public void setGroupTotal(int index, int groupKey) {
        // Selects groupKey as the target of the per-message setters until the next setGroupTotal
        // or resetGroupIndex. groupCount grows to index + 1 but never shrinks, so writing indices
        // 0 and then 2 publishes 3 groups, and getSenderId(1) then reads 0.
        group = groupKey;
        groupCount = Math.max(groupCount, index + 1);
        m_bundle.putInt("group/" + index, groupKey);
    }

    public void setGroupMsgCount(int count) {
        // Keyed by the group key, not the index; before any setGroupTotal the key is
        // "groupSize/-1". Two groups with the same key share this count and all their message
        // keys, so the later writes win.
        m_bundle.putInt("groupSize/" + group, count);
    }

    /** Ends writing: publishes the number of groups. */
    public void resetGroupIndex() {
        // Without this call "groups" is never stored and getSenderCount reads 0; clearing group
        // also hands currentGroup over to the reader's cursor.
        m_bundle.putInt("groups", groupCount);
        group = -1;
    }

    public int getSenderCount() {
        return m_bundle.getInt("groups");
    }

    public int getSenderId(int index) {
        return m_bundle.getInt("group/" + index);
    }

    /**
     * Reads the size stored under the current group's key: with the cursor at 0 and "group/0"
     * holding 7, this reads "groupSize/7".
     */
    public int getMsgCount() {
        return m_bundle.getInt("groupSize/" + currentGroup());
    }

    /** Moves the reader to the next group. */
    public void next() {
        // The cursor is not bounded here. Past the last group, "group/" plus the cursor is absent
        // and reads as key 0, so the reader has to stop after getSenderCount groups.
        cursor++;
    }

    private int currentGroup() {
        // A group selected by the writer wins; otherwise the key comes from the index the cursor
        // points to. This is why reads on an object still being written see the last written
        // group.
        return group != -1 ? group : m_bundle.getInt("group/" + cursor);
    }

    /**
     * Builds the per-message key, for example "text/7/1" for message 1 of group key 7.
     */
    private String at(String name, int pos) {
        return name + "/" + currentGroup() + "/" + pos;
    }

    /** A message of the current group, from the service's chat message. */
    public void setFromChatMessage(int pos, ChatMessage msg) {
        // Writes under the current group, so setGroupTotal has to select the group first;
        // otherwise the keys land under the group the cursor points to.
        setFingerprint(pos, msg.getFingerprint());
        // As PmRequest: the text and spans are the parsed content's, the message's own text is
        // the sender's name, its media type the send state (1 sending, 2 done, 3 failed).
        msg.parseData();
        // parseData runs before these reads so that getParsedContent is filled, and both the text
        // and the spans come from it.
        setPlainText(pos, msg.getParsedContent().getText());
        setSpanData(pos, msg.getParsedContent().toBytes());
        m_bundle.putInt(at("msgType", pos), msg.getParsedContent().getMaxDuration());
        m_bundle.putString(at("transmit", pos), msg.getText());
        m_bundle.putInt(at("other", pos), msg.getTargetId());
        m_bundle.putInt(at("chat", pos), msg.getSendId());
        m_bundle.putInt(at("seq", pos), msg.getPosition());
        m_bundle.putBoolean(at("out", pos), msg.isSelf());
        m_bundle.putBoolean(at("loaded", pos), msg.getRead());
        m_bundle.putInt(at("time", pos), msg.getTimestamp());
        m_bundle.putInt(at("sendState", pos), msg.getMediaType());
        m_bundle.putBoolean(at("audio", pos), msg.getReadOnly());
        m_bundle.putBoolean(at("visible", pos), msg.getVisible());
        m_bundle.putInt(at("readStatus", pos), msg.getCategory());
        // a web file's key is its parsed media type (WebFileParser), as FileDataSource knows it
        m_bundle.putInt(at("keyId", pos), msg.getPendingId() != -1 ? msg.getPendingId() : msg.getParsedContent().getMediaType());
        m_bundle.putInt(at("status", pos), msg.getStatus());
        // The boolean flag is stored as an int, 1 or 0, to match the int key that setFromViewData
        // fills.
        m_bundle.putInt(at("extraFlag", pos), msg.getExtraFlag() ? 1 : 0);
        m_bundle.putInt(at("sourceType", pos), msg.getChatType());
        setDuration(pos, msg.getInfoLevel());
        // The info size goes in the start key and is read back by getStartTime.
        m_bundle.putInt(at("start", pos), msg.getInfoSize());
        // every message's, as PmRequest's flag 17: a burn-after-reading one once read (its time started) shows its text
        m_bundle.putBoolean(at("pending", pos), msg.getInfoEnabled());
        // a notice of the system account 8: its group, applicant and apply flag (ChatMessage.parseData)
        m_bundle.putIntArray(at("notice", pos), new int[] {msg.getImageId(), msg.getThumbId(), msg.getRetries()});
    }

    /** A message of the current group, from the UI's view of it. */
    public void setFromViewData(int pos, MsgViewData data) {
        // Unlike setFromChatMessage, this writes no span data and no notice array, so getSpanData
        // and getNotice read null for such messages, and visible is always true.
        setFingerprint(pos, data.getMsgId());
        setPlainText(pos, data.getPlainText());
        m_bundle.putInt(at("other", pos), data.getOtherIndex());
        m_bundle.putInt(at("chat", pos), data.getChatIndex());
        m_bundle.putInt(at("seq", pos), data.getSeqNo());
        m_bundle.putBoolean(at("out", pos), data.isOutgoing());
        m_bundle.putBoolean(at("loaded", pos), data.isLoaded());
        m_bundle.putInt(at("time", pos), data.getMsgTime());
        m_bundle.putInt(at("sendState", pos), data.getSendState());
        m_bundle.putBoolean(at("audio", pos), data.isAudio());
        m_bundle.putBoolean(at("visible", pos), true);
        m_bundle.putInt(at("msgType", pos), data.getMsgType());
        m_bundle.putInt(at("readStatus", pos), data.getReadStatus());
        m_bundle.putInt(at("keyId", pos), data.getKeyId());
        m_bundle.putInt(at("status", pos), data.getStatusCode());
        m_bundle.putInt(at("extraFlag", pos), data.getExtraFlag());
        m_bundle.putInt(at("sourceType", pos), data.getSourceType());
        setDuration(pos, data.getDuration());
        // The cast narrows the long start time to an int.
        m_bundle.putInt(at("start", pos), (int) data.getStartTime());
        m_bundle.putBoolean(at("pending", pos), data.isPendingUpload());
        m_bundle.putString(at("transmit", pos), data.getTransmitName());
    }

    /**
     * The per-message fingerprint uses the "fp" key, separate from the chat-level "fingerprint"
     * key of setFingerprint(String).
     */
    public void setFingerprint(int pos, String fingerprint) {
        m_bundle.putString(at("fp", pos), fingerprint);
    }

    public String getFingerprint(int pos) {
        return m_bundle.getString(at("fp", pos), "");
    }

    public void setPlainText(int pos, String text) {
        m_bundle.putString(at("text", pos), text);
    }

    public String getPlainText(int pos) {
        return m_bundle.getString(at("text", pos));
    }

    /**
     * The version is kept as a string, and getVersion returns "" when none was set.
     */
    public void setVersion(int pos, int version) {
        m_bundle.putString(at("version", pos), String.valueOf(version));
    }

    public String getVersion(int pos) {
        return m_bundle.getString(at("version", pos), "");
    }

    public void setDuration(int pos, int duration) {
        m_bundle.putInt(at("duration", pos), duration);
    }

    /**
     * A missing value reads -1 rather than 0, so a missing duration can be told apart from a zero
     * one. getSendState, getReadStatus, getKeyId, getExtraFlag, getStartTime, getOtherIndex and
     * getChatIndex use the same -1 default.
     */
    public int getDuration(int pos) {
        return m_bundle.getInt(at("duration", pos), -1);
    }

    public void setAudioDuration(int pos, int duration) {
        m_bundle.putInt(at("audioDuration", pos), duration);
    }

    public int getAudioDuration(int pos) {
        return m_bundle.getInt(at("audioDuration", pos));
    }

    public void setPath(int pos, String path) {
        m_bundle.putString(at("path", pos), path);
    }

    public String getPath(int pos) {
        return m_bundle.getString(at("path", pos));
    }

    public void setThumbPath(int pos, String path) {
        m_bundle.putString(at("thumb", pos), path);
    }

    public String getThumbPath(int pos) {
        return m_bundle.getString(at("thumb", pos));
    }

    public void setSpanData(int pos, byte[] spans) {
        m_bundle.putByteArray(at("spans", pos), spans);
    }

    public byte[] getSpanData(int pos) {
        return m_bundle.getByteArray(at("spans", pos));
    }

    public int getOtherIndex(int pos) {
        return m_bundle.getInt(at("other", pos), -1);
    }

    public int getChatIndex(int pos) {
        return m_bundle.getInt(at("chat", pos), -1);
    }

    /** A notice's {group, applicant, apply flag}, as setFromChatMessage puts it. */
    public int[] getNotice(int pos) {
        // Null for a message written by setFromViewData, or for a position that was never written.
        return m_bundle.getIntArray(at("notice", pos));
    }

    public void setSeqNo(int pos, int seq) {
        m_bundle.putInt(at("seq", pos), seq);
    }

    public int getSeqNo(int pos) {
        return m_bundle.getInt(at("seq", pos));
    }

    public boolean isOutgoing(int pos) {
        return m_bundle.getBoolean(at("out", pos));
    }

    public boolean isLoaded(int pos) {
        return m_bundle.getBoolean(at("loaded", pos));
    }

    public int getMsgTime(int pos) {
        return m_bundle.getInt(at("time", pos));
    }

    public int getSendState(int pos) {
        return m_bundle.getInt(at("sendState", pos), -1);
    }

    public boolean isAudio(int pos) {
        return m_bundle.getBoolean(at("audio", pos));
    }

    /**
     * setFromChatMessage fills this key with the message's getText, and setFromViewData with
     * getTransmitName.
     */
    public String getTransmitName(int pos) {
        return m_bundle.getString(at("transmit", pos));
    }

    /**
     * Defaults to true, so a message with no visible key is shown.
     */
    public boolean isVisible(int pos) {
        return m_bundle.getBoolean(at("visible", pos), true);
    }

    /**
     * setFromChatMessage fills this key with the parsed content's getMaxDuration, and
     * setFromViewData with getMsgType.
     */
    public int getMsgType(int pos) {
        return m_bundle.getInt(at("msgType", pos));
    }

    public int getReadStatus(int pos) {
        return m_bundle.getInt(at("readStatus", pos), -1);
    }

    public int getKeyId(int pos) {
        return m_bundle.getInt(at("keyId", pos), -1);
    }

    public int getStatusCode(int pos) {
        return m_bundle.getInt(at("status", pos));
    }

    public int getExtraFlag(int pos) {
        return m_bundle.getInt(at("extraFlag", pos), -1);
    }

    public int getSourceType(int pos) {
        return m_bundle.getInt(at("sourceType", pos));
    }

    public int getStartTime(int pos) {
        return m_bundle.getInt(at("start", pos), -1);
    }

    public boolean isPendingUpload(int pos) {
        return m_bundle.getBoolean(at("pending", pos));
    }

    public boolean shouldDispatchSpans() {
        return m_bundle.getBoolean("dispatchSpans");
    }
}
