/*
 * Builds and reads PM_CHANNEL (52) messages, adding channel fields to the sub-command, id and
 * bundle handling inherited from SpIdMessage and SubCmdMessage. create starts a message for a
 * sub-command, createChannel fills sub-command 0 with a name, public flag, note and group id, and
 * wrap reads a bundle from elsewhere. List replies store one key per entry by appending the index
 * to a field name, such as "key_name0" or "s/creatorId/2", so readers need the entry count from a
 * separate key. Member types and member uids share one count key.
 */
package com.taltevan.processPM;

import android.os.Bundle;

import java.util.LinkedList;

/**
 * 频道PM
 */
public class ChannelMessage extends SpIdMessage {
    static public ChannelMessage create(int subCmd) {
        ChannelMessage msg = new ChannelMessage(PM_CHANNEL);
        msg.setSubCMD(subCmd);
        return msg;
    }

    static public ChannelMessage wrap(Bundle bundle) {
        return new ChannelMessage(bundle);
    }

    /**
     * Uses sub-command 0 and puts the name in slot 0. The group id goes to key_group_id, which
     * both getCategoryId and getGroupId read back.
     */
    static public ChannelMessage createChannel(String keyName, int pub, String note, int groupId) {
        ChannelMessage message = ChannelMessage.create(0);
        message.setKeyName(0, keyName);
        message.setPub(pub);
        message.setNote(note);
        message.setGroupId(groupId);
        return message;
    }

    private ChannelMessage(int cmd) {
        super(cmd);
    }

    private ChannelMessage(Bundle bundle) {
        super(bundle);
    }

    /**
     * Indexed keys are the field name followed by the index with no separator; for example, index
     * 12 writes "key_id12".
     */
    public void setKeyId(int index, int id) {
        m_bundle.putInt("key_id" + index, id);
    }

    public int getKeyId(int index) {
        return m_bundle.getInt("key_id" + index);
    }

    public void setKeyName(int index, String name) {
        m_bundle.putString("key_name" + index, name);
    }

    public String getKeyName(int index) {
        return m_bundle.getString("key_name" + index);
    }

    public void setPub(int pub) {
        m_bundle.putInt("key_pub", pub);
    }

    public int getPub() {
        return m_bundle.getInt("key_pub");
    }

    /**
     * Writes the unindexed "key_note". The indexed overload below writes "key_note0", "key_note1"
     * and so on, and getNote does not read those keys.
     */
    public void setNote(String note) {
        m_bundle.putString("key_note", note);
    }

    public String getNote() {
        return m_bundle.getString("key_note");
    }

    /** The note of the channel at index in a list reply (key_note0, key_note1 ...). */
    public void setNote(int index, String note) {
        m_bundle.putString("key_note" + index, note);
    }

    public void setFailedReason(String reason) {
        m_bundle.putString("key_failed_reason", reason);
    }

    public String getFailedReason() {
        return m_bundle.getString("key_failed_reason");
    }

    /**
     * The byte result and the boolean result use separate keys, so reading one never sees a value
     * written through the other.
     */
    public void setResultByte(byte result) {
        m_bundle.putByte("key_result", result);
    }

    public void setResultBoolean(boolean result) {
        m_bundle.putBoolean("key_result_boolean", result);
    }

    public byte getResultByte() {
        return m_bundle.getByte("key_result");
    }

    public boolean getResultBoolean() {
        return m_bundle.getBoolean("key_result_boolean");
    }

    public int getTransferUid() {
        return m_bundle.getInt("key_transfer_uid");
    }

    public void setTransferUid(int uid) {
        m_bundle.putInt("key_transfer_uid", uid);
    }

    public int getUid() {
        return m_bundle.getInt("key_uid");
    }

    public void setUid(int uid) {
        m_bundle.putInt("key_uid", uid);
    }

    public int getMemberType(int index) {
        return m_bundle.getInt("member_type" + index);
    }

    public void setMemberType(int index, int type) {
        m_bundle.putInt("member_type" + index, type);
    }

    /**
     * Writes member_count as well as the types. setMemberUids and setMemberUidList write the same
     * count, so whichever setter runs last decides how many entries getMemberTypes and
     * getMemberUids read. Example: types for 3 members followed by uids for 5 leave member_count
     * at 5, and getMemberTypes then returns 5 values whose last 2 are 0 unless they were set
     * earlier.
     */
    public void setMemberTypes(LinkedList<Integer> memberTypes) {
        m_bundle.putInt("member_count", memberTypes.size());
        for (int i = 0; i < memberTypes.size(); i++) {
            m_bundle.putInt("member_type" + i, memberTypes.get(i));
        }
    }

    /**
     * Reads member_count entries. A message with no count gives an empty array, a missing
     * member_type key reads as 0, and a negative count makes the array allocation throw.
     */
    public int[] getMemberTypes() {
        int count = m_bundle.getInt("member_count");
        int[] memberTypes = new int[count];
        for (int i = 0; i < count; i++) {
            memberTypes[i] = m_bundle.getInt("member_type" + i);
        }
        return memberTypes;
    }

    /**
     * Uses the same count as getMemberTypes; a missing member_uid entry reads as 0.
     */
    public int[] getMemberUids() {
        int count = m_bundle.getInt("member_count");
        int[] memberUids = new int[count];
        for (int i = 0; i < count; i++) {
            memberUids[i] = m_bundle.getInt("member_uid" + i);
        }
        return memberUids;
    }

    /**
     * A null array throws on length before anything is written.
     */
    public void setMemberUids(int[] memberUids) {
        m_bundle.putInt("member_count", memberUids.length);
        for (int i = 0; i < memberUids.length; i++) {
            m_bundle.putInt("member_uid" + i, memberUids[i]);
        }
    }

    public void setMemberUidList(LinkedList<Integer> memberUids) {
        m_bundle.putInt("member_count", memberUids.size());
        for (int i = 0; i < memberUids.size(); i++) {
            m_bundle.putInt("member_uid" + i, memberUids.get(i));
        }
    }

    /**
     * Overwrites the count shared by both member lists and leaves their entries untouched.
     */
    public void setMemberCount(int memberCount) {
        m_bundle.putInt("member_count", memberCount);
    }

    public int getMemberCount() {
        return m_bundle.getInt("member_count", 0);
    }

    public void setChannelHeadUrl(int index, String url) {
        m_bundle.putString("channel_head_url" + index, url);
    }

    public String getChannelHeadUrl(int index) {
        return m_bundle.getString("channel_head_url" + index);
    }

    public void setChannelLink(int index, String link) {
        m_bundle.putString("channel_link" + index, link);
    }

    public String getChannelLink(int index) {
        return m_bundle.getString("channel_link" + index);
    }

    public void setUserRank(int index, int rank) {
        m_bundle.putInt("user_rank" + index, rank);
    }

    public int getUserRank(int index) {
        return m_bundle.getInt("user_rank" + index);
    }

    public void setMsgHintFlag(int index, int flag) {
        m_bundle.putInt("msg_hint_flag" + index, flag);
    }

    public int getMsgHintFlag(int index) {
        return m_bundle.getInt("msg_hint_flag" + index);
    }

    public void setInit(boolean value) {
        m_bundle.putBoolean("key_init", value);
    }

    public boolean getInit() {
        return m_bundle.getBoolean("key_init");
    }

    public void setHostId(int hostId) {
        m_bundle.putInt("key_host_id", hostId);
    }

    public int getHostId() {
        return m_bundle.getInt("key_host_id");
    }

    public boolean isMember() {
        return m_bundle.getBoolean("key_is_member");
    }

    public String getHostName() {
        return m_bundle.getString("key_host_name");
    }

    public void setGroupId(int groupId) {
        m_bundle.putInt("key_group_id", groupId);
    }

    public int getGroupId() {
        return m_bundle.getInt("key_group_id");
    }

    public String getGroupName() {
        return this.m_bundle.getString("key_group_name");
    }

    public boolean isFrozen(int index) {
        return this.m_bundle.getBoolean("frozen" + index);
    }

    public void setFrozen(int index, boolean value) {
        this.m_bundle.putBoolean("frozen" + index, value);
    }

    /**
     * Returns null for an index that was never set, so the colour array must be checked before
     * use; a missing frozen entry likewise reads as false.
     */
    public int[] getPhotoColor(int index) {
        return this.m_bundle.getIntArray("photo_color" + index);
    }

    public void setPhotoColor(int index, int[] values) {
        this.m_bundle.putIntArray("photo_color" + index, values);
    }

    public String getPhotoWord(int index) {
        return this.m_bundle.getString("photo_word" + index);
    }

    public void setPhotoWord(int index, String photoWord) {
        this.m_bundle.putString("photo_word" + index, photoWord);
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

    public void setAdminFlag(byte value) {
        m_bundle.putByte("s/adminFlag", value);
    }

    /**
     * Admin ids reuse the member uid keys and member_count, so setting them replaces any member
     * uid list and count already in the message.
     */
    public void setAdminIds(LinkedList<Integer> value) {
        setMemberUidList(value);
    }

    /**
     * s/count is a separate key from member_count, so setting one leaves the other unchanged.
     */
    public void setCount(int value) {
        m_bundle.putInt("s/count", value);
    }

    /**
     * The "s/" keys put a slash before the index; for example, index 2 writes "s/creatorId/2".
     */
    public void setCreatorId(int index, int value) {
        m_bundle.putInt("s/creatorId" + "/" + index, value);
    }

    public void setExtra(String value) {
        m_bundle.putString("s/extra", value);
    }

    public void setFullUpdate(boolean value) {
        m_bundle.putBoolean("s/fullUpdate", value);
    }

    public void setGroupIdAt(int index, int value) {
        m_bundle.putInt("s/groupId" + "/" + index, value);
    }

    public void setHeadExtraAt(int index, String value) {
        m_bundle.putString("s/headExtra" + "/" + index, value);
    }

    public void setHeadSizesAt(int index, int[] value) {
        m_bundle.putIntArray("s/headSizes" + "/" + index, value);
    }

    public void setIconColor(int index, int value) {
        m_bundle.putInt("s/iconColor" + "/" + index, value);
    }

    public void setLastMessage(int index, String value) {
        m_bundle.putString("s/lastMessage" + "/" + index, value);
    }

    public void setOwner(boolean value) {
        m_bundle.putBoolean("s/owner", value);
    }

    public void setPublicState(int index, int value) {
        m_bundle.putInt("s/publicState" + "/" + index, value);
    }

    public void setTimeStamp(int index, int value) {
        m_bundle.putInt("s/timeStamp" + "/" + index, value);
    }

    public void setTop(int index, boolean value) {
        m_bundle.putBoolean("s/top" + "/" + index, value);
    }

    public void setUnreadCount(int index, int value) {
        m_bundle.putInt("s/unreadCount" + "/" + index, value);
    }

    public void setVersion(int value) {
        m_bundle.putInt("s/version", value);
    }

    /** Sub 14: the channel's admins, the member list that setAdminIds or setMemberUidList wrote. */
    public int[] getAdminUids() {
        return getMemberUids();
    }

    /** The group a new channel is related to: the same field as getGroupId (createChannel). */
    public int getCategoryId() {
        return getGroupId();
    }

    /** The same field as getCount (setCount writes it). */
    public int getChannelCount() {
        return getCount();
    }

    public int getCount() {
        return m_bundle.getInt("s/count");
    }

    public int getIconColor(int index) {
        return m_bundle.getInt("s/iconColor" + "/" + index);
    }

    /** Sub 10: the channel's head colours, as the service sets them (setPhotoColor). */
    public int[] getKeyColors(int index) {
        return getPhotoColor(index);
    }

    /** Sub 10: the channel's description, as the service sets it (setNote). */
    public String getKeyDescription(int index) {
        return getNote();
    }

    /**
     * No setter in this class writes s/option, s/searchResult, s/keyDisabled or s/public. On a
     * message built by create these read 0 or false unless they come from a wrapped bundle or the
     * inherited generic setters.
     */
    public int getOption() {
        return m_bundle.getInt("s/option");
    }

    public byte getSearchResult() {
        return m_bundle.getByte("s/searchResult");
    }

    public boolean isKeyDisabled(int index) {
        return m_bundle.getBoolean("s/keyDisabled" + "/" + index);
    }

    public boolean isPublic() {
        return m_bundle.getBoolean("s/public");
    }

    /**
     * Writes "s/byte/" followed by the index, for example "s/byte/3". No getter in this class
     * reads these keys.
     */
    public void putByte(int index, byte value) {
        m_bundle.putByte("s/byte/" + index, value);
    }
}
