/*
 * Carries group requests and answers between processes as command PM_NOR_GROUP, with the operation
 * in the sub-command that create stores. Every value is a key in the inherited m_bundle, and many
 * setters share a key with others of other names, so the last call to any of them decides what the
 * matching getter returns. For example, setName and setGroupName both fill "s/name", setCount and
 * setMemberCount fill the "s/count" that getItemCount reads, and setMemberId and setUid fill the
 * indexed "s/uid" that getIntItem reads. Indexed values use the key plus "/" and the index.
 */
package com.taltevan.processPM;

import android.os.Bundle;

public class NorGroupPacket extends SubCmdMessage {

    private NorGroupPacket(int cmd) {
        super(cmd);
    }

    private NorGroupPacket(Bundle bundle) {
        super(bundle);
    }

    public static NorGroupPacket create(int sub) {
        NorGroupPacket pm = new NorGroupPacket(PM_NOR_GROUP);
        pm.setSubCMD(sub);
        return pm;
    }

    public static NorGroupPacket fromBundle(Bundle bundle) {
        return new NorGroupPacket(bundle);
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...).
    // A new head (sub 10, as ChannelListBg reads it) is written under several names: the group
    // (setGroupId, setTargetId), the picture (setHeadPath, setImagePath: iconPath), its parts
    // (setHeadSizes, setColors: warningList) and its extra text (setHeadExtra, setText: reserveStr).

    /** An answer to an application to join a group (sub 8): 1 passes it, 0 rejects it. */
    public void setAuditOpt(byte value) {
        m_bundle.putByte("s/auditOpt", value);
    }

    /**
     * setColors, setGroupHeadData and setHeadSizes all store under "s/warningList", which
     * getWarningList reads.
     */
    public void setColors(int[] value) {
        m_bundle.putIntArray("s/warningList", value);
    }

    public void setCount(int value) {
        m_bundle.putInt("s/count", value);
    }

    /**
     * The indexed count, "s/count/" plus the index, is a separate key from the plain "s/count"
     * that setCount(int) writes.
     */
    public void setCount(int index, int value) {
        m_bundle.putInt("s/count" + "/" + index, value);
    }

    public void setDisplayName(String value) {
        m_bundle.putString("s/displayName", value);
    }

    /** The join check of a group to create (read as getCategoryId). */
    public void setEnterpriseId(int value) {
        m_bundle.putInt("s/categoryId", value);
    }

    /**
     * Unlike setEnterpriseId(int), this overload writes the indexed "s/enterpriseId" key that
     * getEnterpriseId(index) reads.
     */
    public void setEnterpriseId(int index, int value) {
        m_bundle.putInt("s/enterpriseId" + "/" + index, value);
    }

    public void setEnterpriseName(String value) {
        m_bundle.putString("s/enterpriseName", value);
    }

    public void setGroupHeadData(int[] value) {
        m_bundle.putIntArray("s/warningList", value);
    }

    /** The head picture file of a group to create (read as getIconPath). */
    public void setGroupID(String value) {
        m_bundle.putString("s/iconPath", value);
    }

    public void setGroupId(int value) {
        m_bundle.putInt("s/groupId", value);
    }

    public void setGroupName(String value) {
        m_bundle.putString("s/name", value);
    }

    /** Whether a group to create is open (read as getVerifyType). */
    public void setGroupType(int value) {
        m_bundle.putInt("s/verifyType", value);
    }

    /**
     * setHeadExtra, setHeadWord and setText all write "s/reserveStr", which getReserveStr reads.
     */
    public void setHeadExtra(String value) {
        m_bundle.putString("s/reserveStr", value);
    }

    /**
     * setHeadPath, setImagePath and setGroupID write the same "s/iconPath" key, so only the last
     * of them is kept.
     */
    public void setHeadPath(String value) {
        m_bundle.putString("s/iconPath", value);
    }

    public void setHeadSizes(int[] value) {
        m_bundle.putIntArray("s/warningList", value);
    }

    public void setHeadWord(String value) {
        m_bundle.putString("s/reserveStr", value);
    }

    public void setImagePath(String value) {
        m_bundle.putString("s/iconPath", value);
    }

    public void setMemberCount(int value) {
        m_bundle.putInt("s/count", value);
    }

    public void setMemberHashKey(int index, String value) {
        m_bundle.putString("s/memberHashKey" + "/" + index, value);
    }

    /** A member of a group to create (read as getIntItem). */
    public void setMemberId(int index, Integer value) {
        // The Integer is unboxed for putInt, so passing null throws NullPointerException.
        m_bundle.putInt("s/uid" + "/" + index, value);
    }

    public void setMemberType(int value) {
        m_bundle.putInt("s/memberType", value);
    }

    public void setName(String value) {
        m_bundle.putString("s/name", value);
    }

    /**
     * Read back as getIntroduction.
     */
    public void setNote(String value) {
        m_bundle.putString("s/note", value);
    }

    /** The application answered (sub 8). */
    public void setOptParam(int index, int value) {
        m_bundle.putInt("s/optParam" + "/" + index, value);
    }

    public void setReason(String value) {
        m_bundle.putString("s/reason", value);
    }

    /**
     * A byte, read back by getResult; getResultCode reads the separate "s/resultCode" key.
     */
    public void setResult(byte value) {
        m_bundle.putByte("s/result", value);
    }

    public void setSource(int value) {
        m_bundle.putInt("s/source", value);
    }

    public void setSuccess(boolean value) {
        m_bundle.putBoolean("s/success", value);
    }

    /**
     * Same key as setGroupId, read back by getGroupId.
     */
    public void setTargetId(int value) {
        m_bundle.putInt("s/groupId", value);
    }

    public void setText(String value) {
        m_bundle.putString("s/reserveStr", value);
    }

    public void setType(int value) {
        m_bundle.putInt("s/type", value);
    }

    public void setUid(int index, int value) {
        m_bundle.putInt("s/uid" + "/" + index, value);
    }

    /** The applicant answered (sub 8). */
    public void setUserId(int index, int value) {
        m_bundle.putInt("s/userId" + "/" + index, value);
    }

    public void setValue(int value) {
        m_bundle.putInt("s/value", value);
    }

    public byte getAuditOpt() {
        return m_bundle.getByte("s/auditOpt");
    }

    public int getCategoryId() {
        return m_bundle.getInt("s/categoryId");
    }

    public int getEditType() {
        return m_bundle.getInt("s/editType");
    }

    public int getEnterpriseId(int index) {
        return m_bundle.getInt("s/enterpriseId" + "/" + index);
    }

    public int getErrorCode() {
        return m_bundle.getInt("s/errorCode");
    }

    public String getErrorMessage() {
        return m_bundle.getString("s/errorMessage");
    }

    public int getGroupId() {
        return m_bundle.getInt("s/groupId");
    }

    public String getGroupName() {
        return m_bundle.getString("s/name");
    }

    /**
     * Reads the member hash key that setMemberHashKey wrote for this index, or null when there is
     * none.
     */
    public String getHashKey(int index) {
        return m_bundle.getString("s/memberHashKey" + "/" + index);
    }

    public String getHeadWord() {
        return m_bundle.getString("s/headWord");
    }

    public String getIconPath() {
        return m_bundle.getString("s/iconPath");
    }

    /**
     * Reads the indexed uid that setMemberId or setUid wrote, or 0 when there is none.
     */
    public int getIntItem(int index) {
        return m_bundle.getInt("s/uid" + "/" + index);
    }

    public String getIntroduction() {
        return m_bundle.getString("s/note");
    }

    public int getItemCount() {
        return m_bundle.getInt("s/count");
    }

    public String getName() {
        return m_bundle.getString("s/name");
    }

    public int getOptParam(int index) {
        return m_bundle.getInt("s/optParam" + "/" + index);
    }

    public String getReserveStr() {
        return m_bundle.getString("s/reserveStr");
    }

    public byte getResult() {
        return m_bundle.getByte("s/result");
    }

    public byte getResultCode() {
        return m_bundle.getByte("s/resultCode");
    }

    public int getSelectedGroupId() {
        return m_bundle.getInt("s/selectedGroupId");
    }

    public int getTransferEnabled() {
        return m_bundle.getInt("s/transferEnabled");
    }

    public int getType() {
        return m_bundle.getInt("s/type");
    }

    public int getUserId(int index) {
        return m_bundle.getInt("s/userId" + "/" + index);
    }

    public int getVerifyFlag() {
        return m_bundle.getInt("s/verifyFlag");
    }

    public int getVerifyMode(int index) {
        return m_bundle.getInt("s/verifyMode" + "/" + index);
    }

    public int getVerifyType() {
        return m_bundle.getInt("s/verifyType");
    }

    /**
     * Gives an empty array instead of null when none of the warningList setters ran, so callers
     * can loop without a null check.
     */
    public int[] getWarningList() {
        int[] ids = m_bundle.getIntArray("s/warningList");
        return ids == null ? new int[0] : ids;
    }

    public boolean isSuccess() {
        return m_bundle.getBoolean("s/success");
    }
}
