/*
 * Builds and reads the chat-message requests that pass between the screens and the chat service,
 * keeping every value in the Bundle inherited from SubCmdMessage under a string key. Each static
 * factory starts from createWithSubCmd, which fixes the command to PM_SAFE_CHAT_MSG and stores a
 * sub-command number, then adds the keys that sub-command carries; fromBundle rewraps a received
 * bundle for reading. Per-message values are keyed by a prefix, the current groupIndex and the
 * message's slot, so a writer sets the group through setGroupTotal before writing and a reader
 * selects it through getGroupIndex before reading. The photo and emoji factories also consult
 * MainApp for snap-chat state and for the photo picker's original-upload choice.
 */
package com.taltevan.processPM;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.chatMsg.ChatMsgList;
import com.taltevan.chatMsg.tag.EmojiTagBuilder;
import com.taltevan.chatMsg.content.SpanTagCodecA;
import com.taltevan.core.CoService;
import com.taltevan.core.MainApp;
import com.taltevan.misc.CCTransmit;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.ChatImage;
import com.taltevan.objects.HashKeys;
import com.taltevan.chatMsg.ChatMessage;
import com.taltevan.viewData.mediadata.ImageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * A typed view over m_bundle: apart from the groupIndex and groupCount fields, every value a
 * request carries lives in the bundle, so only bundle keys survive fromBundle.
 */
public class PmRequest extends SubCmdMessage {
    /**
     * The int goes to SubCmdMessage as the command; createWithSubCmd passes PM_SAFE_CHAT_MSG here
     * and sets the sub-command separately.
     */
    private PmRequest(int subCmd) {
        super(subCmd);
    }

    /**
     * Whatever the bundle holds, groupIndex starts at -1 and groupCount at 0 on this instance, so
     * per-message reads hit group -1 until getGroupIndex selects another.
     */
    private PmRequest(Bundle bundle) {
        super(bundle);
    }

    /** Sub 12 back to the screens: the image URLs of a chat. */
    public static PmRequest createImageUrls(String hashKey) {
        PmRequest request = PmRequest.createWithSubCmd(12);
        request.setHashKey(hashKey);
        return request;
    }

    /** Sub 6 back to the screens: messages of the chat changed. */
    public static PmRequest createWithHashKey(String hashKey) {
        PmRequest request = PmRequest.createWithSubCmd(6);
        request.setHashKey(hashKey);
        return request;
    }

    /** Sub 33 back to the screens: chat images were saved. */
    public static PmRequest createWithHashKeyFlag(String hashKey) {
        PmRequest request = PmRequest.createWithSubCmd(33);
        request.setHashKey(hashKey);
        return request;
    }

    /** Sub 78 back to the screens: the chat's count of unread mentions. */
    public static PmRequest createAtNotify(String hashKey, int count) {
        PmRequest request = PmRequest.createWithSubCmd(78);
        request.setHashKey(hashKey);
        request.setTotalUnreadNum(count);
        return request;
    }

    /** Sub 57: jump to the first message that mentions the user. */
    public static PmRequest createAtJumpRequest(String hashKey) {
        PmRequest request = PmRequest.createWithSubCmd(57);
        request.setHashKey(hashKey);
        return request;
    }

    /** Whether the screens record the mentions of these messages. */
    public boolean shouldDispatchSpans() {
        // An absent key reads as false, so requests built without it do not dispatch spans.
        return m_bundle.getBoolean("dispatchSpans");
    }

    public static PmRequest fromBundle(Bundle data) {
        return new PmRequest(data);
    }

    /**
     * Every static factory in this class builds its request here, so all of them share the same
     * command and differ only in the sub-command and the keys added afterwards.
     */
    public static PmRequest createWithSubCmd(int subCmd) {
        PmRequest pmRequest = new PmRequest(PM_SAFE_CHAT_MSG);
        pmRequest.setSubCMD(subCmd);
        return pmRequest;
    }

    /**
     * Sub 0 carries the hash key plus the jump-to-last flag that the receiver reads with
     * isNeedJumpLast.
     */
    public static PmRequest createOpenChat(String hashKey, boolean isNeedJumpLast) {
        PmRequest request = PmRequest.createWithSubCmd(0);
        request.setHashKey(hashKey);
        request.setNeedJumpLast(isNeedJumpLast);
        return request;
    }

    /**
     * Sub 1 carries only the clean flag; isNeedCleanCurrentData reads false when it was never set.
     */
    public static PmRequest createWithCleanFlag(boolean needCleanCurrentData) {
        PmRequest request = PmRequest.createWithSubCmd(1);
        request.setNeedCleanCurrentData(needCleanCurrentData);
        return request;
    }

    public static PmRequest createTypeTwo() {
        return createWithSubCmd(2);
    }

    public static PmRequest createTypeThree() {
        return createWithSubCmd(3);
    }

    public static PmRequest createTypeSeven(String hashKey) {
        PmRequest request = PmRequest.createWithSubCmd(7);
        request.setHashKey(hashKey);
        return request;
    }

    public static PmRequest createTypeEight(String hashKey) {
        PmRequest request = PmRequest.createWithSubCmd(8);
        request.setHashKey(hashKey);
        return request;
    }

    public static PmRequest createTypeNine() {
        return createWithSubCmd(9);
    }

    public static PmRequest createTypeTen(String hashKey) {
        PmRequest request = PmRequest.createWithSubCmd(10);
        request.setHashKey(hashKey);
        return request;
    }

    /**
     * Builds the same request as createImageUrls: sub 12 with the hash key under "m_hk".
     */
    public static PmRequest createTypeTwelve(String hashKey) {
        PmRequest request = PmRequest.createWithSubCmd(12);
        request.setHashKey(hashKey);
        return request;
    }

    public static PmRequest createTypeEleven(String hashKey) {
        PmRequest request = PmRequest.createWithSubCmd(11);
        request.setHashKey(hashKey);
        return request;
    }

    public static PmRequest createTypeThirteen(String hashKey) {
        PmRequest request = PmRequest.createWithSubCmd(13);
        request.setHashKey(hashKey);
        return request;
    }

    public static PmRequest createTypeFourteen(String hashKey) {
        PmRequest request = PmRequest.createWithSubCmd(14);
        request.setHashKey(hashKey);
        return request;
    }

    /**
     * The signal is stored under the unread-count key, the same key createAtNotify fills with its
     * count, so the receiver reads it with getTotalUnreadNum.
     */
    public static PmRequest createWithSignal(int signal) {
        PmRequest request = PmRequest.createWithSubCmd(15);
        request.setTotalUnreadNum(signal);
        return request;
    }

    /**
     * Sub 27 carries both values as separate int keys, read back by getLastSendFailTime and
     * getSendFailCount.
     */
    public static PmRequest createWithTwoInts(int lastSendFailMsgTime, int sendFailMsgCount) {
        PmRequest request = PmRequest.createWithSubCmd(27);
        request.setLastSendFailTime(lastSendFailMsgTime);
        request.setSendFailCount(sendFailMsgCount);
        return request;
    }

    /**
     * Unlike the other factories this one sends the request itself through service.sendPM and
     * returns nothing. isJumpToLast is stored under the from-at-view key, so the receiver reads it
     * with isFromAtView; a null list is stored as null and reads back as null.
     */
    public static void sendWithLists(CoService service, ArrayList<String> mentionHashKeys, ArrayList<String> mentionNames, boolean isJumpToLast, boolean isInputAt) {
        PmRequest request = PmRequest.createWithSubCmd(16);
        request.setMentionHashKeys(mentionHashKeys);
        request.setMentionNames(mentionNames);
        request.setFromAtView(isJumpToLast);
        request.setInputAt(isInputAt);
        service.sendPM(request);
    }

    public static PmRequest createTypeSeventySeven(String hashKey) {
        PmRequest request = PmRequest.createWithSubCmd(77);
        request.setHashKey(hashKey);
        return request;
    }

    public static PmRequest createTypeTwentyTwo(String hashKey) {
        PmRequest request = PmRequest.createWithSubCmd(22);
        request.setHashKey(hashKey);
        return request;
    }

    /**
     * The index goes into the first-visible-message-time key and is read back with
     * getFirstVisibleMsgTime.
     */
    public static PmRequest createWithIndex(String hashKey, int index) {
        PmRequest request = PmRequest.createWithSubCmd(23);
        request.setHashKey(hashKey);
        request.setFirstVisibleMsgTime(index);
        return request;
    }

    /**
     * Sub 24 stores tag1Str, tag2 and tag3 under three jump keys, read back with
     * getJumpToMsgFingerprint, getJumpToMsgType and getJumpToExtraParam in that order.
     */
    public static PmRequest createWithRange(String hashKey, String tag1Str, int tag2, int tag3) {
        PmRequest request = PmRequest.createWithSubCmd(24);
        request.setHashKey(hashKey);
        request.setJumpToMsgFingerprint(tag1Str);
        request.setJumpToMsgType(tag2);
        request.setJumpToExtraParam(tag3);
        return request;
    }

    public static PmRequest createTypeThirty(String hashKey) {
        PmRequest request = PmRequest.createWithSubCmd(30);
        request.setHashKey(hashKey);
        return request;
    }

    public static PmRequest createTypeFortyEight(String hashKey) {
        PmRequest request = PmRequest.createWithSubCmd(48);
        request.setHashKey(hashKey);
        return request;
    }

    /**
     * audioPath is stored under the ready-deal fingerprint key and is read back with
     * getReadyDealFingerprint, not getAudioPath, which reads a different key this factory leaves
     * unset.
     */
    public static PmRequest createWithAudioPath(String hashKey, String audioPath) {
        PmRequest request = PmRequest.createWithSubCmd(31);
        request.setHashKey(hashKey);
        request.setReadyDealFingerprint(audioPath);
        return request;
    }

    /**
     * chatType is stored as the chat signal and read with getChatSignal; getChatType reads
     * "m_chat_type", which stays unset here and so returns 0.
     */
    public static PmRequest createWithChatType(int chatType) {
        PmRequest msg = PmRequest.createWithSubCmd(35);
        msg.setChatSignal(chatType);
        return msg;
    }

    /**
     * Builds the same request as createWithHashKeyFlag: sub 33 with the hash key.
     */
    public static PmRequest createTypeThirtyThree(String hashKey) {
        PmRequest request = PmRequest.createWithSubCmd(33);
        request.setHashKey(hashKey);
        return request;
    }

    /**
     * The hash key goes to "hash_key" through setHashKeyAndCount rather than to "m_hk", so
     * getHashKey on this request returns null and the receiver reads the count with
     * getTotalCount(hashKey).
     */
    public static PmRequest createWithCountKey(String hashKey, int oldCount) {
        PmRequest request = createWithSubCmd(83);
        request.setHashKeyAndCount(hashKey, oldCount);
        return request;
    }

    public static PmRequest createTypeEightyFour() {
        return createWithSubCmd(84);
    }

     /**
      * Sub 85 with the offline flag set explicitly; createTypeEightyFive builds the same
      * sub-command without it, so hasOfflineMsg reads false on that request.
      */
     public static PmRequest createWithOfflineFlag(boolean hasOfflineMsg) {
        PmRequest request = createWithSubCmd(85);
        request.setHasOfflineMsg(hasOfflineMsg);
        return request;
    }

    public static PmRequest createTypeEightyFive() {
        return createWithSubCmd(85);
    }

    private void setHasOfflineMsg(boolean hasOfflineMsg) {
        m_bundle.putBoolean("has_offline_msg", hasOfflineMsg);
    }

    public boolean hasOfflineMsg() {
        return m_bundle.getBoolean("has_offline_msg");
    }

    /**
     * Writes the pair that getTotalCount reads; the key differs from "m_hk", so setHashKey leaves
     * this pair untouched and the reverse holds too.
     */
    private void setHashKeyAndCount(String hashKey, int totalCount) {
        m_bundle.putString("hash_key", hashKey);
        m_bundle.putInt("total_count", totalCount);
    }

    // The stored count only applies to the hash key it was stored with
    public int getTotalCount(String hashKey) {
        // Example: after storing ("a", 5), getTotalCount("a") returns 5 and getTotalCount("b")
        // returns 0. A null argument never equals the stored string, so it yields 0; with nothing
        // stored the comparison runs against "".
        return m_bundle.getString("hash_key", "").equals(hashKey) ? m_bundle.getInt("total_count") : 0;
    }

    /**
     * Sub 79 puts fp in the unindexed "fingerprint" key, read by getFingerprint() with no
     * argument, which is separate from the per-message getFingerprint(int).
     */
    public static PmRequest createForFingerprint(String hashKey, String fp) {
        PmRequest request = PmRequest.createWithSubCmd(79);
        request.setHashKey(hashKey);
        request.setFingerprint(fp);
        return request;
    }

    /**
     * "m_hk", which getHashKey reads, is separate from "hash_key" (setHashKeyAndCount).
     */
    public void setHashKey(String hashKey) {
        m_bundle.putString("m_hk", hashKey);
    }

    /**
     * Same shape as createForFingerprint, differing only in sub-command 80.
     */
    public static PmRequest createForFingerprintAlt(String hashKey, String fp) {
        PmRequest request = PmRequest.createWithSubCmd(80);
        request.setHashKey(hashKey);
        request.setFingerprint(fp);
        return request;
    }

    /**
     * The single fingerprint is wrapped in a one-element list under "fps", so the receiver reads
     * it through getFps the same way as a multi-message list.
     */
    public static PmRequest createWithSingleFingerprint(String hashKey, String fp) {
        PmRequest request = PmRequest.createWithSubCmd(75);
        request.setHashKey(hashKey);
        ArrayList<String> fps = new ArrayList<>();
        fps.add(fp);
        request.setFps(fps);
        return request;
    }

    public static PmRequest createTypeEightyOne(String hashKey) {
        PmRequest request = PmRequest.createWithSubCmd(81);
        request.setHashKey(hashKey);
        return request;
    }

    public static PmRequest createTypeEightyTwo(String hashKey) {
        PmRequest request = PmRequest.createWithSubCmd(82);
        request.setHashKey(hashKey);
        return request;
    }

    public void setChatImages(ArrayList<ChatImage> chatImages) {
        // The list goes in as a Serializable under "11"; getChatImages casts it back without a
        // check and returns null when nothing was set.
        m_bundle.putSerializable("11", chatImages);
    }

    public ArrayList<ChatImage> getChatImages() {
        return (ArrayList<ChatImage>) m_bundle.getSerializable("11");
    }

    public String getHashKey() {
        return m_bundle.getString("m_hk");
    }

    public int getTargetNum() {
        // Reads the group count that resetGroupIndex writes; 0 when resetGroupIndex was never
        // called.
        return m_bundle.getInt("m_tgNum");
    }

    public void setGroupMsgNum(int max) {
        // Request-wide value, not scoped to the current group.
        m_bundle.putInt("21/", max);
    }

    public int getGroupMsgNum() {
        return m_bundle.getInt("21/");
    }

    public void setHistory(boolean history) {
        // setRoamUp writes the same key, so isHistory reads either setter.
        m_bundle.putBoolean("m_isHis", history);
    }

    public boolean isHistory() {
        return m_bundle.getBoolean("m_isHis", false);
    }

    /**
     * Keyed by the groupIndex argument, not the groupIndex field, so it does not change or depend
     * on the current group.
     */
    public void setGroupHashKey(int groupIndex, String hashKey) {
        m_bundle.putString("m_dhk" + groupIndex, hashKey);
    }

    public String getGroupHashKey(int groupIndex) {
        return m_bundle.getString("m_dhk" + groupIndex);
    }

    // Current group index; it is part of the bundle keys of the per-message values
    private int groupIndex = -1;
    /**
     * Counts setGroupTotal calls on this instance; resetGroupIndex publishes it as "m_tgNum".
     */
    private int groupCount = 0;

    /**
     * Records which group index sits at position count and makes it current. Example:
     * setGroupTotal(0, 7) stores "m_gt0" = 7, sets groupIndex to 7 and raises groupCount to 1. A
     * repeated count overwrites the key but still increments groupCount.
     */
    public void setGroupTotal(int count, int index) {
        this.groupIndex = index;
        groupCount++;
        m_bundle.putInt("m_gt" + count, index);
    }

    public int getGroupIndex(int count) {
        // Returns the stored group index and also makes it current for every per-message accessor;
        // an absent key yields 0, which makes group 0 current.
        return groupIndex = m_bundle.getInt("m_gt" + count);
    }

    /**
     * Publishes groupCount as the target number and drops the current group back to -1. Call it
     * after all groups are written, because a per-message write after it lands under group -1.
     */
    public void resetGroupIndex() {
        groupIndex = -1;
        m_bundle.putInt("m_tgNum", groupCount);
    }

    public void setGroupMsgCount(int num) {
        // One value per group rather than per message: with group 7 current the key is
        // "m_gpMsgNum7".
        m_bundle.putInt("m_gpMsgNum" + groupIndex, num);
    }

    public int getGroupMsgCount() {
        return m_bundle.getInt("m_gpMsgNum" + groupIndex);
    }

    private void setSentFlag(int count, boolean flag) {
        // Key example: group 7 current and message 2 gives "m_isSend72"; with no group set it is
        // "m_isSend-12".
        m_bundle.putBoolean("m_isSend" + groupIndex + count, flag);
    }

    public boolean isSent(int count) {
        return m_bundle.getBoolean("m_isSend" + groupIndex + count);
    }

    private void setReturnedFlag(int count, boolean flag) {
        m_bundle.putBoolean("m_isRt" + groupIndex + count, flag);
    }

    public boolean isReturned(int count) {
        return m_bundle.getBoolean("m_isRt" + groupIndex + count, false);
    }

    /**
     * The emoji and photo factories fill this slot and setFlag15 from checkHashKeyFlag and
     * currentAccountFlag; the MsgViewData copy fills them from isAudio and getDuration.
     */
    public void setFlag14(int count, boolean flag) {
        m_bundle.putBoolean("14/" + groupIndex + count, flag);
    }

    public boolean getFlag14(int count) {
        return m_bundle.getBoolean("14/" + groupIndex + count, false);
    }

    public void setFlag15(int count, int flag) {
        m_bundle.putInt("15/" + groupIndex + count, flag);
    }

    public int getFlag15(int count) {
        // Unset reads as -1, so a message without the value is told apart from one storing 0.
        return m_bundle.getInt("15/" + groupIndex + count, -1);
    }

    private void setFlag16(int count, int flag) {
        m_bundle.putInt("16/" + groupIndex + count, flag);
    }

    public int getFlag16(int count) {
        // Unset reads as -1; only setFromChatMessage writes it, from ChatMessage.getInfoSize.
        return m_bundle.getInt("16/" + groupIndex + count, -1);
    }

    private void setFlag17(int count, boolean flag) {
        m_bundle.putBoolean("17/" + groupIndex + count, flag);
    }

    public boolean getFlag17(int count) {
        return m_bundle.getBoolean("17/" + groupIndex + count, false);
    }


    /**
     * One request-wide flag, scoped to neither group nor message.
     */
    public void setFlag18(boolean flag) {
        m_bundle.putBoolean("18/", flag);
    }

    public boolean getFlag18() {
        return m_bundle.getBoolean("18/", false);
    }


    /**
     * The factories store message text here: the tag from EmojiTagBuilder for photos and emoji,
     * the parsed or plain text in the copy methods.
     */
    public void setOriginalPath(int count, String flag) {
        m_bundle.putString("m_ori" + groupIndex + count, flag);
    }

    public String getOriginalPath(int count) {
        return m_bundle.getString("m_ori" + groupIndex + count);
    }

    /**
     * Holds the image file for a photo slot; getImageSource reads the same key.
     */
    public void setPath(int count, String flag) {
        m_bundle.putString("m_path" + groupIndex + count, flag);
    }

    public String getPath(int count) {
        return m_bundle.getString("m_path" + groupIndex + count);
    }

    /**
     * Holds ChatMessage.getTimestamp when filled by setFromChatMessage.
     */
    private void setSertIndex(int count, int flag) {
        m_bundle.putInt("m_sert" + groupIndex + count, flag);
    }

    public int getSertIndex(int count) {
        return m_bundle.getInt("m_sert" + groupIndex + count);
    }

    public void setFingerprint(int count, String flag) {
        m_bundle.putString("m_fp" + groupIndex + count, flag);
    }

    public String getFingerprint(int count) {
        return m_bundle.getString("m_fp" + groupIndex + count);
    }

    /**
     * setFromChatMessage writes "" instead of a null parent fingerprint, so a copied message reads
     * "" while a slot never written reads null.
     */
    public String getOldFingerprint(int count) {
        return m_bundle.getString("m_old_fp" + groupIndex + count);
    }

    private void setOldFingerprint(int count, String flag) {
        m_bundle.putString("m_old_fp" + groupIndex + count, flag);
    }

    private void setSid(int count, int flag) {
        m_bundle.putInt("m_sid" + groupIndex + count, flag);
    }

    public int getSid(int count) {
        return m_bundle.getInt("m_sid" + groupIndex + count);
    }

    private void setReceiveId(int count, int flag) {
        m_bundle.putInt("m_receiveID" + groupIndex + count, flag);
    }

    public int getReceiveId(int count) {
        return m_bundle.getInt("m_receiveID" + groupIndex + count);
    }

    /**
     * In both ChatMessage copies this holds ChatMessage.getPosition.
     */
    public void setServiceId(int count, int flag) {
        m_bundle.putInt("mServiceID" + groupIndex + count, flag);
    }

    public int getServiceId(int count) {
        return m_bundle.getInt("mServiceID" + groupIndex + count);
    }

    /**
     * Holds ChatMessage.getMediaType when filled by setFromChatMessage.
     */
    private void setSendState(int count, int flag) {
        m_bundle.putInt("m_sendst" + groupIndex + count, flag);
    }

    public int getSendState(int count) {
        return m_bundle.getInt("m_sendst" + groupIndex + count);
    }

    /**
     * setFromChatMessage stores the parsed content's bytes here, which getSpanData returns as the
     * message's spans.
     */
    private void setSendPictureBytes(int count, byte[] flag) {
        m_bundle.putByteArray("m_sps" + groupIndex + count, flag);
    }

    public byte[] getSendPictureBytes(int count) {
        return m_bundle.getByteArray("m_sps" + groupIndex + count);
    }

    /** The message's spans, as MsgViewData reads them: the same field as getSendPictureBytes. */
    public byte[] getSpanData(int count) {
        return getSendPictureBytes(count);
    }

    /**
     * Holds the parsed content's getMaxDuration when filled by setFromChatMessage.
     */
    private void setMsgType(int count, int flag) {
        m_bundle.putInt("m_msgtype" + groupIndex + count, flag);
    }

    public int getMsgType(int count) {
        return m_bundle.getInt("m_msgtype" + groupIndex + count);
    }

    /**
     * The key is "14/" plus count with no group index, so the value reads the same whichever group
     * is current; unset reads -1.
     */
    private void setWebFileIndex(int count, int index) {
        m_bundle.putInt("14/" + count, index);
    }

    public int getWebFileIndex(int count) {
        return m_bundle.getInt("14/" + count, -1);
    }

    /**
     * Holds the parsed content's getFileId, group-scoped unlike setWebFileIndex.
     */
    private void setWebFileNsId(int count, int serviceID) {
        m_bundle.putInt("m_webfile_nsID" + groupIndex + count, serviceID);
    }

    public int getWebFileNsId(int count) {
        return m_bundle.getInt("m_webfile_nsID" + groupIndex + count);
    }

    private void setMsgResource(int count, int flag) {
        m_bundle.putInt("m_msgResource" + groupIndex + count, flag);
    }

    public int getMsgResource(int count) {
        return m_bundle.getInt("m_msgResource" + groupIndex + count);
    }

    /**
     * Copies one ChatMessage into slot i of the current group, so select the group first with
     * setGroupTotal or getGroupIndex; all keys except the web-file index include groupIndex.
     * Stored names differ from getter names: getVisible goes to the returned flag, getHidden to
     * msg-read, getRead to loaded, getExtra to percent, getPendingId to send-fail type,
     * getCategory to sms type.
     */
    public void setFromChatMessage(int i, ChatMessage bean) {
        setSid(i, bean.getSendId());
        setReceiveId(i, bean.getTargetId());
        setServiceId(i, bean.getPosition());
        setSentFlag(i, bean.isSelf());
        setReturnedFlag(i, bean.getVisible());
        setFingerprint(i, bean.getFingerprint());
        // Null becomes "" so readers get an empty string for a message without a parent.
        setOldFingerprint(i, bean.getParentFingerprint() == null ? "" : bean.getParentFingerprint());
        setSertIndex(i, bean.getTimestamp());
        setSendState(i, bean.getMediaType());
        // Text and span bytes both come from getParsedContent, so both describe the same parsed
        // form of the message.
        setOriginalPath(i, bean.getParsedContent().getText());
        setSendPictureBytes(i, bean.getParsedContent().toBytes());
        setMsgRead(i, bean.getHidden());
        setLoaded(i, bean.getRead());
        setPercent(i, bean.getExtra());
        setMsgType(i, bean.getParsedContent().getMaxDuration());
        setWebFileIndex(i, bean.getParsedContent().getMediaType());
        setWebFileNsId(i, bean.getParsedContent().getFileId());
        setSmsMsgType(i, bean.getCategory());
        setSendFailType(i, bean.getPendingId());
        setMsgResource(i, bean.getExtraCount());
        setFlag14(i, bean.getReadOnly());
        setFlag15(i, bean.getInfoLevel());
        setFlag16(i, bean.getInfoSize());
        setFlag17(i, bean.getInfoEnabled());
    }

    /**
     * Copies a subset of a ChatMessage; slots it skips read back as defaults, e.g. isReturned
     * false, getOldFingerprint null, getFlag16 -1. The text comes from getText rather than from
     * the parsed content.
     */
    public void setFromViewData(int i, ChatMessage data) {
        setSid(i, data.getSendId());
        setReceiveId(i, data.getTargetId());
        setServiceId(i, data.getPosition());
        setSentFlag(i, data.isSelf());
        setFingerprint(i, data.getFingerprint());
        setOriginalPath(i, data.getText());
        setMsgRead(i, data.getHidden());
        setSmsMsgType(i, data.getCategory());
        setFlag14(i, data.getReadOnly());
        setFlag15(i, data.getInfoLevel());
    }

    /**
     * A message the screens built: its sender (the chat index), text and snap-chat settings, as
     * the service reads a message to send (sub 48).
     */
    public void setFromViewData(int i, com.taltevan.viewData.MsgViewData data) {
        setSid(i, data.getChatIndex());
        setOriginalPath(i, data.getPlainText());
        setFlag14(i, data.isAudio());
        setFlag15(i, data.getDuration());
    }

    public void setThumbPath(int count, String flag) {
        // Logs key and value at error level on every call, in addition to storing the thumb path.
        TaltevanLog.error("setThumPath m_thumpath" + groupIndex + count + "_thumpath:" + flag);
        m_bundle.putString("m_thumpath" + groupIndex + count, flag);
    }

    /**
     * Holds ChatMessage.getExtra when filled by setFromChatMessage.
     */
    private void setPercent(int count, String flag) {
        m_bundle.putString("m_percent" + groupIndex + count, flag);
    }

    public String getPercent(int count) {
        return m_bundle.getString("m_percent" + groupIndex + count);
    }

    public boolean isUploadOriginal() {
        return m_bundle.getBoolean("m_isUploadOrignal");
    }

    public void setUploadOriginal(boolean result) {
        m_bundle.putBoolean("m_isUploadOrignal", result);
    }

    public void setAudioPath(String audioPath) {
        m_bundle.putString("m_audio_path", audioPath);
    }

    public String getAudioPath() {
        return m_bundle.getString("m_audio_path");
    }

    public void setImageFileNames(ArrayList<String> list) {
        m_bundle.putStringArrayList("m_image_fn_array", list);
    }

    /**
     * The three string arrays (original URLs, URLs, local URLs) live under separate keys and each
     * reads null when unset.
     */
    public void setOriginalImageUrls(String[] list) {
        m_bundle.putStringArray("m_image_ori_fn_url_array", list);
    }

    public ArrayList<String> getImageFileNames() {
        return m_bundle.getStringArrayList("m_image_fn_array");
    }

    public String[] getOriginalImageUrls() {
        return m_bundle.getStringArray("m_image_ori_fn_url_array");
    }

    public void setImageUrls(String[] list) {
        m_bundle.putStringArray("m_image_fn_url_array", list);
    }

    public String[] getImageUrls() {
        return m_bundle.getStringArray("m_image_fn_url_array");
    }

    public void setLocalImageUrls(String[] list) {
        m_bundle.putStringArray("m_local_image_url_array", list);
    }

    public String[] getLocalImageUrls() {
        return m_bundle.getStringArray("m_local_image_url_array");
    }

    public boolean isMsgRead(int count) {
        return m_bundle.getBoolean("m_isMsgRead" + groupIndex + count, false);
    }

    /**
     * Holds ChatMessage.getHidden in both ChatMessage copies.
     */
    public void setMsgRead(int count, boolean flag) {
        m_bundle.putBoolean("m_isMsgRead" + groupIndex + count, flag);
    }

    public void setChatType(int position) {
        m_bundle.putInt("m_chat_type", position);
    }

    public int getChatType() {
        return m_bundle.getInt("m_chat_type");
    }

    private void setNeedJumpLast(boolean isNeedJumpLast) {
        m_bundle.putBoolean("m_is_need_jump_last", isNeedJumpLast);
    }

    public boolean isNeedJumpLast() {
        return m_bundle.getBoolean("m_is_need_jump_last");
    }

    /**
     * Shared key: createAtNotify writes a mention count here and createWithSignal writes its
     * signal.
     */
    private void setTotalUnreadNum(int signal) {
        m_bundle.putInt("m_total_unread_num", signal);
    }

    public int getTotalUnreadNum() {
        return m_bundle.getInt("m_total_unread_num");
    }


    private void setMentionHashKeys(ArrayList<String> data) {
        m_bundle.putStringArrayList("19/", data);
    }

    public ArrayList<String> getMentionHashKeys() {
        return m_bundle.getStringArrayList("19/");
    }


    private void setMentionNames(ArrayList<String> data) {
        m_bundle.putStringArrayList("20/", data);
    }

    public ArrayList<String> getMentionNames() {
        return m_bundle.getStringArrayList("20/");
    }

    private void setFromAtView(boolean data) {
        m_bundle.putBoolean("m_is_from_at_view", data);
    }

    public boolean isFromAtView() {
        return m_bundle.getBoolean("m_is_from_at_view");
    }

    private void setInputAt(boolean data) {
        m_bundle.putBoolean("m_is_input_at", data);
    }

    public boolean isInputAt() {
        return m_bundle.getBoolean("m_is_input_at", false);
    }

    /**
     * Keyed only by count, not by group, so it reads the same whichever group is current.
     */
    public void setAudioDuration(int count, int duration) {
        m_bundle.putInt("m_audio_duration" + count, duration);
    }

    public int getAudioDuration(int count) {
        return m_bundle.getInt("m_audio_duration" + count);
    }

    private void setSmsMsgType(int count, int messageType) {
        m_bundle.putInt("m_msg_type_with_sms" + groupIndex + count, messageType);
    }

    public int getSmsMsgType(int count) {
        return m_bundle.getInt("m_msg_type_with_sms" + groupIndex + count);
    }

    /**
     * Also keyed only by count, outside the current group.
     */
    public void setSmsMsgLen(int count, int messageLen) {
        m_bundle.putInt("m_msg_len_if_sms" + count, messageLen);
    }

    public CCTransmit getTransmitObj() {
        return (CCTransmit) m_bundle.getSerializable("transmit_obj");
    }

    public void setFromStart(boolean isFromStart) {
        m_bundle.putBoolean("is_from_start", isFromStart);
    }

    public int getTransponderSize() {
        return m_bundle.getInt("m_transponder_size");
    }

    /**
     * Indexed by count alone, e.g. count 0 reads "m_transponder_hashkey0".
     */
    public String getTransponderHashKey(int count) {
        return m_bundle.getString("m_transponder_hashkey" + count);
    }

    public String getDeletingHashKey() {
        return m_bundle.getString("deleting_hashkey");
    }

    public int getDeletingGroupKey() {
        return m_bundle.getInt("deleting_groupkey");
    }

    public String getDeletingFingerprint() {
        return m_bundle.getString("deleting_fingerprint");
    }

    public String getNewMsgFingerprint() {
        // The explicit null default matches Bundle's own default for a missing string.
        return m_bundle.getString("new_msg_fingerprint", null);
    }

    private void setNeedCleanCurrentData(boolean needCleanCurrentData) {
        m_bundle.putBoolean("need_clean_current_data", needCleanCurrentData);
    }

    public boolean isNeedCleanCurrentData() {
        return m_bundle.getBoolean("need_clean_current_data");
    }

    private void setJumpToMsgFingerprint(String jumpToSpecificMsgFp) {
        m_bundle.putString("jump_to_specific_msg_fp", jumpToSpecificMsgFp);
    }

    public String getJumpToMsgFingerprint() {
        return m_bundle.getString("jump_to_specific_msg_fp");
    }

    private void setJumpToMsgType(int jumpToSpecificMsgType) {
        m_bundle.putInt("jump_to_specific_msg_type", jumpToSpecificMsgType);
    }

    public int getJumpToMsgType() {
        return m_bundle.getInt("jump_to_specific_msg_type");
    }


    public void setFirstVisibleMsgTime(int firstVisibleMsgTime) {
        m_bundle.putInt("first_visible_msg_time_in_fg", firstVisibleMsgTime);
    }

    public int getFirstVisibleMsgTime() {
        return m_bundle.getInt("first_visible_msg_time_in_fg");
    }

    private void setLastSendFailTime(int lastSendFailMsgTime) {
        m_bundle.putInt("last_send_fail_msg_time", lastSendFailMsgTime);
    }

    public int getLastSendFailTime() {
        return m_bundle.getInt("last_send_fail_msg_time");
    }

    private void setSendFailCount(int sendFailMsgCount) {
        m_bundle.putInt("send_fail_msg_count", sendFailMsgCount);
    }

    public int getSendFailCount() {
        return m_bundle.getInt("send_fail_msg_count");
    }


    private void setJumpToExtraParam(int jumpToSpecificExtraParam) {
        m_bundle.putInt("jump_to_specific_extra_param", jumpToSpecificExtraParam);
    }

    public String getQuoteMsgFingerprint() {
        return m_bundle.getString("quote_msg_fp");
    }
    public String getQuoteMsgHashKey() {
        return m_bundle.getString("quote_msg_hashkey");
    }
    public int getJumpToExtraParam() {
        return m_bundle.getInt("jump_to_specific_extra_param");
    }


    /**
     * Written by createWithAudioPath, which passes an audio path through this fingerprint key.
     */
    private void setReadyDealFingerprint(String audioPathObj) {
        m_bundle.putString("msg_fp_of_ready_deal", audioPathObj);
    }

    public String getReadyDealFingerprint() {
        return m_bundle.getString("msg_fp_of_ready_deal");
    }


    public void setChatImgSuccess(int b) {
        m_bundle.putInt("chat_img_success", b);
    }

    public void setUploadingImageFinish(boolean isUploadingImageFinish) {
        this.m_bundle.putBoolean("is_uploading_image_finish", isUploadingImageFinish);
    }

    public boolean isUploadingImageFinish() {
        return this.m_bundle.getBoolean("is_uploading_image_finish");
    }

    public void setUploadingImageFingerprint(String uploadingImageFp) {
        this.m_bundle.putString("uploading_image_fp", uploadingImageFp);
    }

    public String getUploadingImageFingerprint() {
        return this.m_bundle.getString("uploading_image_fp");
    }

    public ArrayList<String> getChatImgUrls() {
        return this.m_bundle.getStringArrayList("chat_img_urls");
    }


    private void setChatSignal(int signal) {
        m_bundle.putInt("chat_signal", signal);
    }

    public int getChatSignal() {
        return m_bundle.getInt("chat_signal");
    }

    public void setShareFileFingerprints(ArrayList<String> shareFileFingerprints) {
        this.m_bundle.putStringArrayList("share_file_msg_fp", shareFileFingerprints);
    }

    public ArrayList<String> getShareFileFingerprints() {
        return this.m_bundle.getStringArrayList("share_file_msg_fp");
    }

    private void setSendFailType(int count,int type){
        this.m_bundle.putInt("m_send_fail_type" + groupIndex + count,type);
    }

    public int getSendFailType(int count){
        return this.m_bundle.getInt("m_send_fail_type" + groupIndex + count);
    }

    public void setBatchDelCount(int count) {
        this.m_bundle.putInt("batch_del_chat_num", count);
    }

    public int getBatchDelCount() {
        return this.m_bundle.getInt("batch_del_chat_num");
    }

    /**
     * The three batch-delete setters share index i, e.g. i = 3 writes "batch_del_chat_fp3",
     * "batch_del_chat_hk3" and "batch_del_chat_group_key3".
     */
    public void setBatchDelFingerprint(int i,String fp) {
        this.m_bundle.putString("batch_del_chat_fp" + i, fp);
    }

    public String getBatchDelFingerprint(int i) {
        return this.m_bundle.getString("batch_del_chat_fp" + i);
    }

    public void setBatchDelHashKey(int i,String hashKey) {
        this.m_bundle.putString("batch_del_chat_hk" + i, hashKey);
    }

    public String getBatchDelHashKey(int i) {
        return this.m_bundle.getString("batch_del_chat_hk" + i);
    }

    public void setBatchDelGroupKey(int i,int key) {
        this.m_bundle.putInt("batch_del_chat_group_key" + i, key);
    }

    public int getBatchDelGroupKey(int i) {
        // Unset reads -1, unlike the other batch-delete values, which read null.
        return this.m_bundle.getInt("batch_del_chat_group_key" + i,-1);
    }

    public void setNeedClear(boolean flag) {
        this.m_bundle.putBoolean("m_isNeedClear", flag);
    }

    public boolean isNeedClear() {
        return this.m_bundle.getBoolean("m_isNeedClear",false);
    }

    public void setFinishEnter(boolean isFinishEnter) {
        this.m_bundle.putBoolean("is_finish_enter", isFinishEnter);
    }

    
    public String getRecallFailReason() {
        return this.m_bundle.getString("recall_msg_fail_reason");
    }

    
    
    public String getHistoryEndHint() {
        return this.m_bundle.getString("history_end_hint");
    }

    //设置草稿内容
    public void setDraftPureText(String pureText) {
        this.m_bundle.putString("draft_pure_text", pureText);
    }

    //草稿内容
    public String getDraftPureText() {
        return this.m_bundle.getString("draft_pure_text");
    }

    /**
     * Kept beside the pure text as a separate key, so the draft carries both forms plus the edit
     * time.
     */
    public void setDraftOriginalText(String originalText) {
        this.m_bundle.putString("draft_original_text", originalText);
    }

    public String getDraftOriginalText() {
        return this.m_bundle.getString("draft_original_text");
    }
    
    

    public void setDraftEditTime(int editTime) {
        this.m_bundle.putInt("draft_edit_time", editTime);
    }

    public int getDraftEditTime() {
        return this.m_bundle.getInt("draft_edit_time");
    }
    
    

    public void setFingerprint(String fingerprint) {
        this.m_bundle.putString("fingerprint", fingerprint);
    }

    public String getFingerprint() {
        return this.m_bundle.getString("fingerprint");
    }


    public List<Integer> getUnreadIds() {
        return this.m_bundle.getIntegerArrayList("unreadIds");
    }

    public void setFps(ArrayList<String> fps) {
        this.m_bundle.putStringArrayList("fps", fps);
    }

    public ArrayList<String> getFps() {
        return this.m_bundle.getStringArrayList("fps");
    }

    public void setMsgServiceIds(ArrayList<Integer> ids) {
        this.m_bundle.putIntegerArrayList("msg_service_ids", ids);
    }

    public ArrayList<Integer> getMsgServiceIds() {
        return this.m_bundle.getIntegerArrayList("msg_service_ids");
    }


    public boolean getResult() {
        return this.m_bundle.getBoolean("result");
    }

    public int getQuoteMsgNum(){
        return this.m_bundle.getInt("quotemsgnum");
    }

    public int getCompanyId() {
        return this.m_bundle.getInt("company_id");
    }

    public void setTwelveValue(int a) {
        this.m_bundle.putInt("12",a);
    }

    public int getTwelveValue() {
        return this.m_bundle.getInt("12");
    }


    /**
     * The hash key is appended to the bundle key, so one request can carry a value per chat:
     * hashKey "k1" gives "pubKey_hashKey_blnk1".
     */
    public void setPubKeyBool(String hashKey,boolean a) {
        this.m_bundle.putBoolean("pubKey_hashKey_bln"+hashKey,a);
    }
    
    

    public boolean getPubKeyBool(String hashKey) {
        return this.m_bundle.getBoolean("pubKey_hashKey_bln"+hashKey);
    }

    /**
     * Same per-chat scheme as setPubKeyBool, under the "pubKey_hashKey_str" prefix.
     */
    public void setPubKeyString(String hashKey,String pubKey) {
        this.m_bundle.putString("pubKey_hashKey_str"+hashKey,pubKey);
    }

    public String getPubKeyString(String hashKey) {
        return this.m_bundle.getString("pubKey_hashKey_str"+hashKey);
    }
    
    /**
     * Builds a sub 86 request for one emoji in slot 0. setGroupTotal is never called, so its
     * per-message keys use group -1, e.g. "m_ori-10". A fromBundle reader already starts at group
     * -1 and finds them; calling getGroupIndex(0) first would switch to group 0 and miss them.
     * getTargetNum reads 0 since resetGroupIndex is not called.
     */
    public static PmRequest createEmojiUpload(String hashKey, String path, String type, String previewPath) {
        PmRequest pmRequest = PmRequest.createWithSubCmd(86);
        pmRequest.setHashKey(hashKey);
        TimeUtil.getElapsedMillis();
        String uploadPath = path;
        String tag = "";
        try {
            // Example: "abc.gif" becomes "image-useremoji-abc.gif"; a path that already starts
            // with the prefix is left as is, so the prefix is never doubled.
            if(!path.startsWith("image-useremoji-")){
                uploadPath = "image-useremoji-" + uploadPath;
            }
            tag = SpanTagCodecA.encode(uploadPath,0, 1);
        } catch (JSONException e) {
            TaltevanLog.error("debugTest", "CCMuiltUploadPhotoTask,onTaskFinishNotify, json error");
        }
        pmRequest.setOriginalPath(0, EmojiTagBuilder.build(21, tag));
        pmRequest.setFlag14(0, checkHashKeyFlag(hashKey));
        pmRequest.setFlag15(0, currentAccountFlag());
        // Upload and preview paths are joined by a comma into one string under "22/0", a key that
        // ignores the group; getUploadPath returns "" when unset.
        pmRequest.setUploadPath(0, uploadPath + "," + previewPath);
        return pmRequest;
    }

    private void setUploadPath(int number, String path) {
        this.m_bundle.putString("22/" + number, path);
    }

    public String getUploadPath(int number) {
        return this.m_bundle.getString("22/" + number, "");
    }

    /**
     * Builds a sub 10 request holding every photo in photoList as one group: each slot gets path,
     * thumb and a generated tag, plus snap flags when needFlag is set.
     */
    public static PmRequest createPhotoBatch(boolean needFlag, String hashKey, List<ImageItem> photoList, boolean isOriginal) {
        PmRequest pmRequest = PmRequest.createTypeTen(hashKey);
        // Makes the day key that ChatMsgList.toDayKey derives from the formatted date the current
        // group, so every key below carries it; groupCount becomes 1.
        pmRequest.setGroupTotal(0, ChatMsgList.toDayKey(TimeUtil.formatTime(0, "yyyy.MM.dd")));
        int groupMsgCount = photoList.size();
        pmRequest.setGroupMsgCount(groupMsgCount);
        pmRequest.setUploadOriginal(isOriginal);
        // Counter seeded from elapsed millis and raised per photo so each tag differs: seed 5000
        // with "/a/x.jpg" and "/a/y.png" gives "p5000==.jpg" and "p5001==.png".
        long index = TimeUtil.getElapsedMillis();
        for (int i = 0; i < groupMsgCount; i++) {
            String imagePath = photoList.get(i).getMediaPath();
            String thumbPath = photoList.get(i).getThumbnailPath();
            pmRequest.setPath(i, imagePath);
            pmRequest.setThumbPath(i, thumbPath);
            // The extension is taken from the last dot; a path without a dot gives lastIndexOf -1,
            // and substring(-1) throws StringIndexOutOfBoundsException.
            String subTag = "p" + index + "==" + imagePath.substring(imagePath.lastIndexOf("."));
            pmRequest.setOriginalPath(i, EmojiTagBuilder.build(2, subTag));
            // Without needFlag the slot keeps the defaults: getFlag14 false and getFlag15 -1.
            if (needFlag) {
                pmRequest.setFlag14(i, checkHashKeyFlag(hashKey));
                pmRequest.setFlag15(i, currentAccountFlag());
            }
            index++;
        }
        // Runs after the loop so "m_tgNum" becomes 1 and the current group returns to -1.
        pmRequest.resetGroupIndex();
        return pmRequest;
    }

    /**
     * Returns null for a null bean, and then nothing is registered with the photo holder.
     */
    @Nullable
    public static PmRequest createTakePhoto(String hashKey, ImageItem bean) {
        TaltevanLog.info("onSendTakePhotoPM()");
        PmRequest pmRequest = null;
        if (bean != null) {
            pmRequest = PmRequest.createTypeTen(hashKey);
            pmRequest.setGroupTotal(0, ChatMsgList.toDayKey(TimeUtil.formatTime(0, "yyyy.MM.dd")));
            int groupMsgCount = 1;
            pmRequest.setGroupMsgCount(groupMsgCount);
            // The original-upload choice comes from the photo picker's handler rather than from a
            // parameter.
            pmRequest.setUploadOriginal(MainApp.getInstance().getPhotoSelectHolder().getHandler().getOriginal());
            String takePhotoPath = bean.getMediaPath();
            pmRequest.setPath(0, takePhotoPath);
            pmRequest.setThumbPath(0, "");
            // Uses the file name after the last slash: "/dcim/a.jpg" gives "a.jpg"; with no slash,
            // -1 + 1 = 0 keeps the whole path.
            String subTag = takePhotoPath.substring(takePhotoPath.lastIndexOf("/") + 1);
            pmRequest.setOriginalPath(0, EmojiTagBuilder.build(2, subTag));
            pmRequest.setFlag14(0, checkHashKeyFlag(hashKey));
            pmRequest.setFlag15(0, currentAccountFlag());
            pmRequest.resetGroupIndex();
            // The photo is registered with the holder only after the request is fully built.
            MainApp.getInstance().getPhotoSelectHolder().addTakenPhoto(takePhotoPath);
        }
        return pmRequest;
    }

    /**
     * Single-photo version of createPhotoBatch that sets no snap flags, so getFlag14 reads false
     * and getFlag15 reads -1 for slot 0.
     */
    public static PmRequest createPhotoWithThumb(String imagePath, String thumbPath, String hashKey) {
        PmRequest pmRequest = PmRequest.createTypeTen(hashKey);
        pmRequest.setGroupTotal(0, ChatMsgList.toDayKey(TimeUtil.formatTime(0, "yyyy.MM.dd")));
        int groupMsgCount = 1;
        pmRequest.setGroupMsgCount(groupMsgCount);
        pmRequest.setUploadOriginal(MainApp.getInstance().getPhotoSelectHolder().getHandler().getOriginal());
        long index = TimeUtil.getElapsedMillis();
        pmRequest.setPath(0, imagePath);
        pmRequest.setThumbPath(0, thumbPath);
        // Same tag scheme as the batch: elapsed millis and the extension after the last dot, which
        // the path must contain.
        String subTag = "p" + index + "==" + imagePath.substring(imagePath.lastIndexOf("."));
        pmRequest.setOriginalPath(0, EmojiTagBuilder.build(2, subTag));
        pmRequest.resetGroupIndex();
        return pmRequest;
    }

    /**
     * A null or empty hash key returns false without querying the chat message manager.
     */
    private static boolean checkHashKeyFlag(String hashKey) {
        boolean flag = false;
        if (!TextUtils.isEmpty(hashKey)) {
            flag = MainApp.getInstance().getChatMsgManager().isSnapChatMode(Integer.valueOf(HashKeys.getId(hashKey)));
        }
        return flag;
    }

    /**
     * Returns the duration of the current snap-chat state; the factories store it with setFlag15.
     */
    private static int currentAccountFlag() {
        return MainApp.getInstance().getChatMsgManager().getSnapChatState().getDuration();
    }

    public String getFeedback() {
        return this.m_bundle.getString("feedback");
    }

    public int getFeedbackType() {
        return this.m_bundle.getInt("13");
    }

    public String getBatchOriString() {
        return this.m_bundle.getString("batch_ori_string");
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

    public void setAtCount(int value) {
        m_bundle.putInt("s/atCount", value);
    }

    /**
     * Alias of setHashKey: writes "m_hk", which getHashKey reads.
     */
    public void setClearHashKey(String value) {
        setHashKey(value);
    }

    public void setJumpTarget(boolean value) {
        m_bundle.putBoolean("s/jumpTarget", value);
    }

    /**
     * Alias of setHistory, so isHistory reads the value.
     */
    public void setRoamUp(boolean value) {
        setHistory(value);
    }

    /** The 87 reply's key, which the key check screen reads as getFingerprint(). */
    public void setSharedKey(String value) {
        setFingerprint(value);
    }

    public void setSnapForced(boolean value) {
        m_bundle.putBoolean("s/snapForced", value);
    }

    public void setTime(int value) {
        m_bundle.putInt("s/time", value);
    }

    /**
     * Example: getEntityString(2) reads "s/entityString/2"; getExtraFlag, getSourceType and
     * getTransmitName index the same way.
     */
    public String getEntityString(int index) {
        return m_bundle.getString("s/entityString" + "/" + index);
    }

    public int getExtraFlag(int index) {
        return m_bundle.getInt("s/extraFlag" + "/" + index);
    }

    public void setFootBarState(int state) {
        m_bundle.putInt("s/footBarState", state);
    }

    public int getFootBarState() {
        return m_bundle.getInt("s/footBarState");
    }

    /** The file of the image at index, as setPath stored it. */
    public String getImageSource(int index) {
        return getPath(index);
    }

    public String getProcessId() {
        return m_bundle.getString("s/processId");
    }

    public int getResultCode() {
        return m_bundle.getInt("s/resultCode");
    }

    public int getSourceType(int index) {
        return m_bundle.getInt("s/sourceType" + "/" + index);
    }

    public String getTransmitName(int index) {
        return m_bundle.getString("s/transmitName" + "/" + index);
    }

    /**
     * Reads through SubCmdMessage's getObject under "s/unreadList", a key separate from
     * "unreadIds", which getUnreadIds reads.
     */
    public List<Integer> getUnreadList() {
        return (List<Integer>) getObject("s/unreadList");
    }

    /**
     * Holds ChatMessage.getRead when filled by setFromChatMessage; absent reads false.
     */
    private void setLoaded(int count, boolean flag) {
        m_bundle.putBoolean("m_isLoaded" + groupIndex + count, flag);
    }

    public boolean isLoaded(int count) {
        return m_bundle.getBoolean("m_isLoaded" + groupIndex + count);
    }

    public boolean isSuccess() {
        return m_bundle.getBoolean("s/success");
    }
}
