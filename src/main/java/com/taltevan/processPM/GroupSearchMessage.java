/*
 * Builds and reads PM_CHANNEL_GROUP (53) messages for group searches, with each field stored as
 * one key in the bundle inherited from SubCmdMessage. create starts a message for a sub-command,
 * and wrap reads a bundle from elsewhere. Search hits are stored per index as "own_id0",
 * "own_name0", "verify_type0" and so on, with their number under "size". Channel and group ids
 * share one key.
 */
package com.taltevan.processPM;

import android.os.Bundle;

/**
 * 搜索群组PM
 */
public class GroupSearchMessage extends SubCmdMessage {
    public void setGroupId(int gid) {
        m_bundle.putInt("key_group_id", gid);
    }

    public int getGroupId() {
        return m_bundle.getInt("key_group_id");
    }

    public void setGroupName(String name) {
        m_bundle.putString("key_group_name", name);
    }

    public String getGroupName() {
        return m_bundle.getString("key_group_name");
    }

    public void setId(int id) {
        m_bundle.putInt("key_id", id);
    }

    public int getId() {
        return m_bundle.getInt("key_id");
    }

    /**
     * Hit entries have no separator before the index; for example, index 10 writes "own_id10".
     * Readers loop up to getSize, and a missing entry reads as 0 or null.
     */
    public void setOwnId(int index, int id) {
        m_bundle.putInt("own_id" + index, id);
    }

    public int getOwnId(int index) {
        return m_bundle.getInt("own_id" + index);
    }

    public void setOwnName(int index, String name) {
        m_bundle.putString("own_name" + index, name);
    }

    public String getOwnName(int index) {
        return m_bundle.getString("own_name" + index);
    }

    public void setOwnUrl(int index, String url) {
        m_bundle.putString("own_url" + index, url);
    }

    public String getOwnUrl(int index) {
        return m_bundle.getString("own_url" + index);
    }

    public void setSize(int size) {
        m_bundle.putInt("size", size);
    }

    public int getSize() {
        return m_bundle.getInt("size");
    }

    /**
     * Returns false when no result was written, so a reply without key_result reads as failure.
     */
    public boolean getResult() {
        return m_bundle.getBoolean("key_result");
    }

    public void setResult(boolean result) {
        m_bundle.putBoolean("key_result", result);
    }

    public int getVerifyType(int index) {
        return m_bundle.getInt("verify_type" + index);
    }

    public void setVerifyType(int index, int verifyType) {
        m_bundle.putInt("verify_type" + index, verifyType);
    }

    public int getSearchType() {
        return m_bundle.getInt("search_type");
    }

    public void setSearchType(int type) {
        m_bundle.putInt("search_type", type);
    }

    public String getSearchStr() {
        return m_bundle.getString("search_str");
    }

    public void setSearchStr(String str) {
        m_bundle.putString("search_str", str);
    }

    public void setErrMsg(String errMsg) {
        m_bundle.putString("err_msg", errMsg);
    }

    public String getErrMsg() {
        return m_bundle.getString("err_msg");
    }

    static public GroupSearchMessage create(int subCmd) {
        GroupSearchMessage msg = new GroupSearchMessage(PM_CHANNEL_GROUP);
        msg.setSubCMD(subCmd);
        return msg;
    }

    static public GroupSearchMessage wrap(Bundle bundle) {
        return new GroupSearchMessage(bundle);
    }

    private GroupSearchMessage(int cmd) {
        super(cmd);
    }

    private GroupSearchMessage(Bundle bundle) {
        super(bundle);
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

    public void setChannelId(int value) {
        // Writes the same key as setGroupId, so getGroupId and getParentGroupId return this value,
        // and each of the two setters overwrites the other.
        m_bundle.putInt("key_group_id", value);
    }

    /** The group related to the channel asked about (replies 27/28 carry it as the group id). */
    public int getParentGroupId() {
        return getGroupId();
    }

    /** The same field as getResult. */
    public boolean isSuccess() {
        return getResult();
    }
}
