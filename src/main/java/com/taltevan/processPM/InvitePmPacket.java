/*
 * Carries invite-permission data in a Bundle-backed message. create uses the PM_INVITE_PERMISSION
 * main command plus a sub-command, and fromBundle rewraps a received Bundle. A switch value and a
 * count are stored singly. Per-entry uid, function, in-list and blacklist values each go under
 * their own prefix with the decimal index appended directly. The s/ setters write a separate key
 * family joined by a slash, and nothing in this class reads it.
 */
package com.taltevan.processPM;

import android.os.Bundle;

@SuppressWarnings("unused")
public class InvitePmPacket extends SubCmdMessage {
    public InvitePmPacket(int mainCMD) {
        super(mainCMD);
    }

    public InvitePmPacket(Bundle bundle) {
        super(bundle);
    }

    public static InvitePmPacket fromBundle(final Bundle bundle) {
        return new InvitePmPacket(bundle);
    }

    public static InvitePmPacket create(int subCMD) {
        InvitePmPacket invitePmPacket = new InvitePmPacket(PM_INVITE_PERMISSION);
        invitePmPacket.setSubCMD(subCMD);
        return invitePmPacket;
    }

    public void setInvitePmSwitch(int switch1) {
        m_bundle.putInt("invite_pm_switch", switch1);
    }

    public int getInvitePmSwitch() {
        return m_bundle.getInt("invite_pm_switch");
    }

    public void setInvitePmNum(int num) {
        m_bundle.putInt("invite_pm_num", num);
    }

    public int getInvitePmNum() {
        // The count is stored on its own and nothing ties it to the indexed entries, so readers
        // must pick the index range themselves.
        return m_bundle.getInt("invite_pm_num");
    }

    public void setInvitePmUid(int index, int uid) {
        // Index 3 is stored as invite_pm_uid3; the in-list family cannot collide with it because
        // only digits follow each prefix.
        m_bundle.putInt("invite_pm_uid" + index, uid);
    }
    public int getInvitePmUid(int index) {
        return m_bundle.getInt("invite_pm_uid" + index);
    }

    public void setInvitePmFun(int index, int fun) {
        m_bundle.putInt("invite_pm_fun" + index, fun);
    }
    public int getInvitePmFun(int index) {
        return m_bundle.getInt("invite_pm_fun" + index);
    }
    public void setInvitePmUidInList(int index, int uidInList) {
        m_bundle.putInt("invite_pm_uid_in_list" + index, uidInList);
    }
    public int getInvitePmUidInList(int index) {
        return m_bundle.getInt("invite_pm_uid_in_list" + index);
    }
    public void setInvitePmBlackByUid(int index, int blackByUid) {
        m_bundle.putInt("invite_pm_black_by_uid" + index, blackByUid);
    }
    public int getInvitePmBlackByUid(int index) {
        return m_bundle.getInt("invite_pm_black_by_uid" + index);
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

    public void setContactStatus(int index, byte value) {
        // Keys here look like s/contactStatus/2 and form a family apart from the invite_pm_ keys,
        // so a value written by setUid(0, x) is not seen by getInvitePmUid(0).
        m_bundle.putByte("s/contactStatus" + "/" + index, value);
    }

    public void setFriendStatus(int index, byte value) {
        m_bundle.putByte("s/friendStatus" + "/" + index, value);
    }

    public void setPower(int index, byte value) {
        m_bundle.putByte("s/power" + "/" + index, value);
    }

    public void setSize(int value) {
        m_bundle.putInt("s/size", value);
    }

    public void setStatus(byte value) {
        m_bundle.putByte("s/status", value);
    }

    public void setUid(int index, int value) {
        m_bundle.putInt("s/uid" + "/" + index, value);
    }
}
