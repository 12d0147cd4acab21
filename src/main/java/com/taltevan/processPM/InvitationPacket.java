/*
 * Holds invitation results in a Bundle-backed message. create builds it with the
 * PM_INVITATION_CODE main command and a sub-command, and fromBundle rewraps a received Bundle. The
 * first group of accessors stores ints and a string under plain keys. The second group delegates
 * to them, so both names read and write the same entries. Unset ints read as 0 and an unset code
 * reads as null.
 */
package com.taltevan.processPM;

import android.os.Bundle;

@SuppressWarnings("unused")
public class InvitationPacket extends SubCmdMessage {
    public InvitationPacket(int mainCMD) {
        super(mainCMD);
    }

    public InvitationPacket(Bundle bundle) {
        super(bundle);
    }

    public static InvitationPacket fromBundle(final Bundle bundle) {
        return new InvitationPacket(bundle);
    }

    public static InvitationPacket create(int subCMD) {
        InvitationPacket invitationPacket = new InvitationPacket(PM_INVITATION_CODE);
        invitationPacket.setSubCMD(subCMD);
        return invitationPacket;
    }

    public void setInvitationResult(int invitationResult) {
        m_bundle.putInt("invitation_result", invitationResult);
    }

    public int getInvitationResult() {
        return m_bundle.getInt("invitation_result");
    }

    public void setInvitationCode(String invitationCode) {
        m_bundle.putString("invitation_code", invitationCode);
    }

    public String getInvitationCode() {
        return m_bundle.getString("invitation_code");
    }

    public void setInvitationNum(int invitationNum) {
        m_bundle.putInt("invitation_num", invitationNum);
    }

    public int getInvitationNum() {
        return m_bundle.getInt("invitation_num");
    }

    public void setRemainingNum(int remainingNum) {
        m_bundle.putInt("remaining_num", remainingNum);
    }

    public int getRemainingNum() {
        return m_bundle.getInt("remaining_num");
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

    public void setInvitationNumber(int value) {
        setInvitationNum(value);
    }

    public void setRemainCount(int value) {
        setRemainingNum(value);
    }

    public void setResult(byte value) {
        // The byte is widened to int with its sign, so setResult((byte) -1) makes getErrorCode
        // return -1.
        setInvitationResult(value);
    }

    public int getErrorCode() {
        return getInvitationResult();
    }

    public int getInviteCode() {
        // No method here writes s/inviteCode, so this returns 0 unless the received Bundle carries
        // it.
        return m_bundle.getInt("s/inviteCode");
    }

    /** How many were invited; getInviteLevel is how many more may be. */
    public int getInviteCount() {
        return getInvitationNum();
    }

    public int getInviteLevel() {
        return getRemainingNum();
    }
}
