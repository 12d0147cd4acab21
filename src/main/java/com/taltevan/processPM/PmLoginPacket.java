/*
 * Builds and reads the login message, a Bundle-backed packet with the PM_LOGIN main command.
 * buildFromUser copies one user's texts, flags and enterprise list from a UserCategory into the
 * bundle and takes the password from the object manager's session info. fromService looks up the
 * current user through the CoService, and sendToService and pushToService hand the packet to
 * sendPM or sendPMForce. Single fields use short numeric keys, list entries use prefix-slash-index
 * keys such as 22/0, and extra fields use s/ names. Many setters are private, so those fields are
 * filled only by buildFromUser or arrive in a received Bundle.
 */
package com.taltevan.processPM;

import android.os.Bundle;

import com.taltevan.core.CoService;
import com.taltevan.objects.EnterpriseInfo;
import com.taltevan.objects.UserCategory;
import com.taltevan.objmgr.PmSessionInfo;

import java.util.LinkedList;

@SuppressWarnings("unused")
public class PmLoginPacket extends BaseMessage {

    private static PmLoginPacket buildFromUser(final UserCategory uc, final CoService cs) {
        // The password comes from the shared session info, not from the UserCategory, so it is
        // whatever that session holds when the packet is built.
        final PmSessionInfo pmSessionInfo = cs.getObjectManager().getPmSessionInfo();

        PmLoginPacket packet = create();
        packet.setFirstText(uc.getFirstText());
        packet.setAccount(uc.getSecondText());
        packet.setSubTitle(uc.getSubTitle());
        packet.setSubName(uc.getSubName());
        packet.setSubIndex(uc.getSubIndex());
        packet.setSubPath(uc.getSubPath());
        packet.setUserId(uc.getTwelveText());
        packet.setPassword(pmSessionInfo.getThirdText());
        packet.setThirteenText(uc.getTitle());
        // The flag byte and the open flag are single values under 36/ and 38/, not per-enterprise
        // entries.
        packet.setByteAt36(uc.getFlagByte());
        packet.setFlagAt38(uc.isOpen());

        // Each enterprise's six fields go under its position in this list; the second entry's
        // number goes to 22/1 and its text to 23/1.
        LinkedList<EnterpriseInfo> eis = uc.getEnterprises().values();

        int nSize = eis.size();
        // The count is written before the entries. Readers loop over index 0 to getEnterpriseCount()
        // - 1.
        packet.setEnterpriseCount(nSize);

        for (int i = 0; i < nSize; i++) {
            EnterpriseInfo ei = eis.get(i);
            packet.setTextAt23(i, ei.getTextAt23());
            packet.setNumAt22(i, ei.getNumAt22());

            packet.setTextAt27(i, ei.getTextAt27());
            packet.setNumAt29(i, ei.getNumAt29());
            packet.setByteAt33(i, ei.getByteAt33());
            packet.setByteAt34(i, ei.getByteAt34());
        }
        // The list is emptied only after the loop, because get(i) above reads from it; by then the
        // bundle already holds every value.
        eis.clear();
        return packet;
    }

    public static PmLoginPacket fromService(final CoService cs) {
        // When the session's userId is -1, no packet is built and null is returned, so callers
        // must check, as sendToService does.
        final int uid = cs.getUserSession().userId;

        if (uid == -1) {
            return null;
        }

        final UserCategory uc = cs.getObjectManager().getUser(uid);
        return buildFromUser(uc, cs);
    }

    public static void sendToService(final CoService cs) {
        PmLoginPacket loginPacket = fromService(cs);

        if (loginPacket != null) {
            cs.sendPM(loginPacket);
        }
    }

    public static void pushToService(final UserCategory uc, final CoService cs){
        // Unlike sendToService, this uses the given user directly, skips the userId -1 check and
        // sends with sendPMForce.
        cs.sendPMForce(buildFromUser(uc, cs));
    }

    public static PmLoginPacket create() {
        // Only the main command is set here; fields left unset read as null, 0 or false on the
        // receiving side unless a getter names its own default.
        return new PmLoginPacket(PM_LOGIN);
    }

    public static PmLoginPacket fromBundle(final Bundle bundle) {
        return new PmLoginPacket(bundle);
    }

    private PmLoginPacket(int mainCMD) {
        super(mainCMD);
    }

    public PmLoginPacket(Bundle bundle) {
        super(bundle);
    }

    private void setFirstText(String text) {
        m_bundle.putString("1", text);
    }

    public String getFirstText() {
        return m_bundle.getString("1");
    }

    public void setAccount(String text) {
        m_bundle.putString("2", text);
    }

    public String getAccount() {
        return m_bundle.getString("2");
    }

    public void setPassword(String text) {
        m_bundle.putString("3", text);
    }

    public String getPassword() {
        return m_bundle.getString("3");
    }

    public void setUserInputPassword(boolean bInput) {
        m_bundle.putBoolean("m_is_user_input_password", bInput);
    }

    /**
     * The mode bytes use plain numeric keys. Login mode and verify type read 0 when absent, mode C
     * reads 1.
     */
    public void setLoginMode(byte b) {
        m_bundle.putByte("17", b);
    }

    public byte getLoginMode() {
        return m_bundle.getByte("17");
    }

    public void setSerial(String serial) {
        m_bundle.putString("16", serial);
    }

    public String getSerial() {
        return m_bundle.getString("16");
    }

    public void setVerifyType(byte b) {
        m_bundle.putByte("18", b);
    }

    public byte getVerifyType() {
        return m_bundle.getByte("18");
    }

    public void setModeC(byte b) {
        m_bundle.putByte("19", b);
    }

    public byte getModeC() {
        return m_bundle.getByte("19", (byte) 1);
    }

    public boolean isUserInputPassword() {
        return m_bundle.getBoolean("m_is_user_input_password", false);
    }

    private void setSubIndex(int index) {
        m_bundle.putInt("4", index);
    }

    public int getSubIndex() {
        return m_bundle.getInt("4");
    }

    private void setSubName(String name) {
        m_bundle.putString("5", name);
    }

    public String getSubName() {
        return m_bundle.getString("5");
    }

    private void setSubTitle(String title) {
        m_bundle.putString("6", title);
    }

    public String getSubTitle() {
        return m_bundle.getString("6");
    }

    private void setSubPath(String path) {
        m_bundle.putString("24/", path);
    }

    public String getSubPath() {
        return m_bundle.getString("24/");
    }

    public void setClassName(String str) {
        m_bundle.putString("10", str);
    }

    public String getClassName() {
        return m_bundle.getString("10");
    }

    public void setFlagB(boolean b) {
        m_bundle.putBoolean("11", b);
    }

    public boolean isFlagB() {
        return m_bundle.getBoolean("11", false);
    }

    public void setUserId(String str) {
        m_bundle.putString("12", str);
    }

    public String getUserId() {
        return m_bundle.getString("12");
    }

    private void setThirteenText(String str) {
        m_bundle.putString("13", str);
    }

    public String getThirteenText() {
        return m_bundle.getString("13");
    }

    public void setPassType(int n) {
        m_bundle.putInt("14", n);
    }

    public int getPassType() {
        return m_bundle.getInt("14", 0);
    }

    public void setRelogin(boolean b) {
        m_bundle.putBoolean("15", b);
    }

    public boolean isRelogin() {
        return m_bundle.getBoolean("15", false);
    }

    private void setEnterpriseCount(int n) {
        // The enterprise count and its list keys end in a slash, and indexed keys put the index
        // after it, so entry 1 of 22/ is 22/1 and never matches a plain numeric key such as 2 or
        // 12.
        m_bundle.putInt("21/", n);
    }

    public int getEnterpriseCount() {
        // A bundle without this key reads as an empty enterprise list, since the default is 0.
        return m_bundle.getInt("21/");
    }

    private void setNumAt22(int i, int n) {
        m_bundle.putInt("22/" + i, n);
    }

    public int getNumAt22(int i) {
        return m_bundle.getInt("22/" + i);
    }

    private void setTextAt23(int i, String str) {
        m_bundle.putString("23/" + i, str);
    }

    public String getTextAt23(int i) {
        return m_bundle.getString("23/" + i);
    }

    public String getTextAt27(int i) {
        return m_bundle.getString("27/" + i);
    }

    private void setTextAt27(int i, String str) {
        m_bundle.putString("27/" + i, str);
    }

    public int getNumAt29(int i) {
        return m_bundle.getInt("29/" + i);
    }

    private void setNumAt29(int i, int n) {
        m_bundle.putInt("29/" + i, n);
    }

    private void setByteAt33(int i, byte p) {
        m_bundle.putByte("33/" + i, p);
    }

    public byte getByteAt33(int i) {
        // Returns 0 for an index past the stored count as well as for an unset entry.
        return m_bundle.getByte("33/" + i, (byte) 0);
    }

    private void setByteAt34(int i, byte p) {
        m_bundle.putByte("34/" + i, p);
    }

    public byte getByteAt34(int i) {
        return m_bundle.getByte("34/" + i, (byte) 0);
    }

    public void setByteAt36(byte p) {
        m_bundle.putByte("36/", p);
    }

    public byte getByteAt36() {
        return m_bundle.getByte("36/");
    }

    public void setFlagAt38(boolean b) {
        m_bundle.putBoolean("38/", b);
    }

    public boolean isFlagAt38() {
        return m_bundle.getBoolean("38/", false);
    }

    public void setAutoLogin(boolean b) {
        m_bundle.putBoolean("39/", b);
    }

    public boolean isAutoLogin() {
        return m_bundle.getBoolean("39/", false);
    }

    // ---- the fields that only these names carry ("s/" + name)

    public void setAutoFill(byte value) {
        m_bundle.putByte("s/autoFill", value);
    }

    public void setForceLogin(boolean value) {
        m_bundle.putBoolean("s/forceLogin", value);
    }

    public void setImageCode(String value) {
        m_bundle.putString("s/imageCode", value);
    }

    public void setImageCodeFlag(byte value) {
        m_bundle.putByte("s/imageCodeFlag", value);
    }

    public void setManual(boolean value) {
        m_bundle.putBoolean("s/manual", value);
    }

    public void setSilent(boolean value) {
        m_bundle.putBoolean("s/silent", value);
    }

    public byte getClientFlag() {
        // This class never writes s/clientFlag, so it reads 0 unless the bundle came in with it;
        // the same holds for s/key, s/onlineState, s/forceRefresh and s/rememberPassword.
        return m_bundle.getByte("s/clientFlag");
    }

    public String getKey() {
        return m_bundle.getString("s/key");
    }

    public byte getOnlineState() {
        return m_bundle.getByte("s/onlineState");
    }

    public String getVerifyCode() {
        // setImageCode and this getter share the key s/imageCode, so the verify code read back is
        // the image code that was set.
        return m_bundle.getString("s/imageCode");
    }

    public boolean isForceRefresh() {
        return m_bundle.getBoolean("s/forceRefresh");
    }

    public boolean isManualLogin() {
        // Reads the same s/manual entry that setManual writes.
        return m_bundle.getBoolean("s/manual");
    }

    public boolean isRememberPassword() {
        return m_bundle.getBoolean("s/rememberPassword");
    }
}
