/*
 * Carries a group list for command 4 as indexed bundle fields. Each group's name, id, size, rank,
 * enterprise and flags sit under a field prefix with the index appended, so one index ties a
 * group's values together. forSubCmd builds an outgoing message and fromBundle wraps a received
 * one. A second set of "s/" setters writes category and member fields with a "/" before the index.
 * No count is tied to the indexed fields, and a missing index reads as null, 0 or false.
 */
package com.taltevan.processPM;

import android.os.Bundle;

public class GroupListPM extends SpIdMessage {
    private GroupListPM(int cmd) {
        super(cmd);
    }

    private GroupListPM(Bundle bundle) {
        super(bundle);
    }

    /**
     * Only the sub-command is set; the group fields are added afterwards through the setters that
     * take an index.
     */
    public static GroupListPM forSubCmd(int subCMD) {
        GroupListPM pm = new GroupListPM(4);
        pm.setSubCMD(subCMD);
        return pm;
    }
    public static GroupListPM fromBundle(Bundle bundle) {
        return new GroupListPM(bundle);
    }

    /**
     * The key is the field name with the index appended directly, so index 3 gives "groupName3"; a
     * setter and its getter must use the same index.
     */
    public String getGroupName(int index) {
        return m_bundle.getString("groupName" + index);
    }

    public void setGroupName(int index, String name) {
        m_bundle.putString("groupName" + index, name);
    }

    public int getGroupId(int index) {
        return m_bundle.getInt("groupID" + index);
    }

    public void setGroupId(int index, int groupId) {
        m_bundle.putInt("groupID" + index, groupId);
    }

    public void setGroupUserRank(int index, int rank) {
        m_bundle.putInt("groupUserRank" + index, rank);
    }

    public int getGroupUserRank(int index) {
        return m_bundle.getInt("groupUserRank" + index);
    }

    public int getGroupSize(int index) {
        return m_bundle.getInt("groupSize" + index);
    }

    public void setGroupSize(int index, int size) {
        m_bundle.putInt("groupSize" + index, size);
    }

    /**
     * Holds a single value, not one per index, unlike the group fields around it.
     */
    public int getNorGroupSpSize() {
        return m_bundle.getInt("norGroupSpSize");
    }

    public void setNorGroupSpSize(int size) {
        m_bundle.putInt("norGroupSpSize", size);
    }

    public int getEnterpriseId(int index) {
        return m_bundle.getInt("enterpriseId" + index);
    }

    public void setEnterpriseId(int index, int enterpriseId) {
        m_bundle.putInt("enterpriseId" + index, enterpriseId);
    }

    public String getEnterpriseName(int index) {
        return m_bundle.getString("enterpriseName" + index);
    }

    public void setEnterpriseName(int index, String enterpriseName) {
        m_bundle.putString("enterpriseName" + index, enterpriseName);
    }

    public void setNorGroupInitialized(boolean initialized) {
        m_bundle.putBoolean("m_isInitNorGroup", initialized);
    }

    public boolean isNorGroupInitialized() {
        return m_bundle.getBoolean("m_isInitNorGroup");
    }

    public int getMsgHintFlag(int index) {
        return m_bundle.getInt("MsgHintFlag" + index);
    }

    public void setMsgHintFlag(int index, int flag) {
        m_bundle.putInt("MsgHintFlag" + index, flag);
    }

    /**
     * The short prefixes "1/" to "6/" each hold one per-index field: selected, muted, hidden,
     * label, note and rank. The label at index 2 is stored under "4/2".
     */
    public boolean isSelectedAt(int index) {
        return m_bundle.getBoolean("1/" + index);
    }
    
    public void setSelectedAt(int index, boolean selected) {
        m_bundle.putBoolean("1/" + index, selected);
    }
    
    
    public boolean isMutedAt(int index) {
        return m_bundle.getBoolean("2/" + index);
    }
    
    public void setMutedAt(int index, boolean muted) {
        m_bundle.putBoolean("2/" + index, muted);
    }

    public void setHiddenAt(int index, boolean hidden) {
        m_bundle.putBoolean("3/" + index, hidden);
    }

    public void setLabelAt(int index, String label) {
        m_bundle.putString("4/" + index, label);
    }

    public String getLabelAt(int index) {
        return m_bundle.getString("4/" + index);
    }

    public void setNoteAt(int index, String note) {
        m_bundle.putString("5/" + index, note);
    }

    public String getNoteAt(int index) {
        return m_bundle.getString("5/" + index);
    }
    
    /**
     * This rank list under "6/" is separate from setGroupUserRank under "groupUserRank"; writing
     * one does not change the other.
     */
    public void setRankAt(int index, int rank) {
        m_bundle.putInt("6/" + index, rank);
    }
    
    public int getRankAt(int index) {
        return m_bundle.getInt("6/" + index);
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

    public void setCategoryCount(int value) {
        m_bundle.putInt("s/categoryCount", value);
    }

    public void setCategoryId(int index, int value) {
        m_bundle.putInt("s/categoryId" + "/" + index, value);
    }

    public void setCategoryName(int index, String value) {
        m_bundle.putString("s/categoryName" + "/" + index, value);
    }

    /**
     * Member count is itself indexed, so it holds one value per index rather than a single total.
     */
    public void setMemberCount(int index, int value) {
        m_bundle.putInt("s/memberCount" + "/" + index, value);
    }

    public void setMemberGender(int index, int value) {
        m_bundle.putInt("s/memberGender" + "/" + index, value);
    }

    public void setMemberHashKey(int index, String value) {
        m_bundle.putString("s/memberHashKey" + "/" + index, value);
    }

    public void setMemberIconUrl(int index, String value) {
        m_bundle.putString("s/memberIconUrl" + "/" + index, value);
    }

    /**
     * The member fields at one index describe one member: id, name, role, score and the rest must
     * be written with the same index for a reader to match them.
     */
    public void setMemberId(int index, int value) {
        m_bundle.putInt("s/memberId" + "/" + index, value);
    }

    public void setMemberName(int index, String value) {
        m_bundle.putString("s/memberName" + "/" + index, value);
    }

    public void setMemberRemark(int index, String value) {
        m_bundle.putString("s/memberRemark" + "/" + index, value);
    }

    public void setMemberRole(int index, int value) {
        m_bundle.putInt("s/memberRole" + "/" + index, value);
    }

    public void setMemberScore(int index, int value) {
        m_bundle.putInt("s/memberScore" + "/" + index, value);
    }

    public void setMemberSignature(int index, String value) {
        m_bundle.putString("s/memberSignature" + "/" + index, value);
    }

    public void setMemberStatus(int index, int value) {
        m_bundle.putInt("s/memberStatus" + "/" + index, value);
    }

    public void setOwner(boolean value) {
        m_bundle.putBoolean("s/owner", value);
    }
}
