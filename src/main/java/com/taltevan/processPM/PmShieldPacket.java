/*
 * Holds shield-related data in an SpIdMessage subclass. create passes 26 to the superclass and
 * sets a sub-command, and createWithText and createWithFlag call create(6) and put a value in slot
 * 0. fromBundle rewraps a received Bundle. Most fields are lists flattened into a short prefix
 * plus an index, alongside single keys such as result and count and the bare status, type and
 * switch entries. Setters and getters pair only by key, so a reader must use the index the writer
 * used; nothing checks an index against count.
 */
package com.taltevan.processPM;

import android.os.Bundle;

@SuppressWarnings("unused")
public class PmShieldPacket extends SpIdMessage {

    public static PmShieldPacket create(final int subCMD) {
        // The 26 goes through the private constructor to SpIdMessage; the sub-command is stored
        // afterwards by setSubCMD.
        PmShieldPacket pmShieldPacket = new PmShieldPacket(26);
        pmShieldPacket.setSubCMD(subCMD);
        return pmShieldPacket;
    }

    /**
     * Indexed setters append the decimal index to these prefixes with no separator, so nameKey at
     * index 2 becomes "/42". uidKey ends in "/", so that uid slots from 10 on don't take other
     * prefixes' keys ("/1" + 10 would be tokenKey's slot 0). A reader must use the same prefix and
     * index the writer used.
     */
    private static final String uidKey = "/1/";
    /**
     * statusKey, typeKey and switchKey are stored bare, with no index appended, by setStatus,
     * setType and setSwitch.
     */
    private static final String statusKey = "/2";
    private static final String typeKey = "/3";
    private static final String nameKey = "/4";
    private static final String switchKey = "/5";
    private static final String positionKey = "/6";
    private static final String descKey = "/7";
    private static final String levelKey = "/8";
    private static final String passwordKey = "/9";
    private static final String valueKey = "/10";
    private static final String tokenKey = "/11";
    private static final String timeKey = "/12";
    private static final String flagKey = "/13";
    private static final String urlKey = "/14";
    private static final String countKey = "/15";
    private static final String indexKey = "/16";

    private PmShieldPacket(final int subCMD) {
        super(subCMD);
    }

    private PmShieldPacket(final Bundle bundle) {
        super(bundle);
    }

    public static PmShieldPacket fromBundle(final Bundle bundle) {
        return new PmShieldPacket(bundle);
    }

    public static PmShieldPacket createWithText(String value) {
        PmShieldPacket ret = PmShieldPacket.create(6);
        ret.setValueAt(0, value);
        return ret;
    }

    public static PmShieldPacket createWithFlag(boolean flag, String value, int fid) {
        PmShieldPacket ret = PmShieldPacket.create(6);
        // setSwitch is private, so the switch entry is written only here or arrives in a received
        // Bundle.
        ret.setSwitch(flag);
        ret.setValueAt(0, value);
        // The fid goes into slot 0 only when flag is true; with flag false, getFid(0) reads 0
        // unless it is set later.
        if (flag) {
            ret.setFid(0, fid);
        }
        return ret;
    }

    public void setResult(byte result) {
        m_bundle.putByte("result", result);
    }

    public byte getResult() {
        return m_bundle.getByte("result");
    }

    public void setCount(int count) {
        // count is a separate key from the indexed countKey entries that setCountAt writes.
        m_bundle.putInt("count", count);
    }

    public int getCount() {
        return m_bundle.getInt("count");
    }

    public void setFid(int index, int fid) {
        // Keys are fid0, fid1 and so on; the from_id entry written by setFromId is a different
        // one.
        m_bundle.putInt("fid" + index, fid);
    }

    public int getFid(int index) {
        return m_bundle.getInt("fid" + index);
    }

    public int getShieldType(int index) {
        // No method here writes shield_type keys, so a missing entry reads 0.
        return m_bundle.getInt("shield_type" + index);
    }

    public void setType(int type) {
        m_bundle.putInt(typeKey, type);
    }

    public int getType() {
        return m_bundle.getInt(typeKey);
    }

    public String getNameAt(int i) {
        // An unset slot returns null, which is also what a caller sees for any index past those
        // written.
        return m_bundle.getString(PmShieldPacket.nameKey + i);
    }

    public void setNameAt(int i, String name) {
        m_bundle.putString(PmShieldPacket.nameKey + i, name);
    }

    public void setCountAt(int index, int count) {
        m_bundle.putInt(PmShieldPacket.countKey + index, count);
    }

    public int getCountAt(int index) {
        return m_bundle.getInt(PmShieldPacket.countKey + index);
    }

    public void setIndexAt(int index, int value) {
        m_bundle.putInt(PmShieldPacket.indexKey + index, value);
    }

    public int getIndexAt(int index) {
        return m_bundle.getInt(PmShieldPacket.indexKey + index);
    }

    public int getUidAt(int i) {
        return m_bundle.getInt(PmShieldPacket.uidKey + i);
    }

    public void setUidAt(int index, int uid) {
        m_bundle.putInt(PmShieldPacket.uidKey + index, uid);
    }

    public String getValueAt(int i) {
        return m_bundle.getString(PmShieldPacket.valueKey + i);
    }

    public void setValueAt(int index, String value) {
        // createWithText and createWithFlag both fill slot 0 through this method; a later call
        // with index 0 overwrites that text.
        m_bundle.putString(PmShieldPacket.valueKey + index, value);
    }

    public String getPasswordAt(int i) {
        return m_bundle.getString(PmShieldPacket.passwordKey + i);
    }

    public void setPasswordAt(int index, String password) {
        m_bundle.putString(PmShieldPacket.passwordKey + index, password);
    }

    public String getTokenAt(int i) {
        return m_bundle.getString(PmShieldPacket.tokenKey + i);
    }

    public void setTokenAt(int index, String token) {
        m_bundle.putString(PmShieldPacket.tokenKey + index, token);
    }

    public String getDescAt(int i) {
        return m_bundle.getString(PmShieldPacket.descKey + i);
    }

    public void setDescAt(int index, String desc) {
        m_bundle.putString(PmShieldPacket.descKey + index, desc);
    }

    public int getPositionAt(int i) {
        return m_bundle.getInt(PmShieldPacket.positionKey + i);
    }

    public void setPositionAt(int index, int position) {
        m_bundle.putInt(PmShieldPacket.positionKey + index, position);
    }

    public byte getLevelAt(int i) {
        // Levels are bytes and read 0 when the slot is unset.
        return m_bundle.getByte(PmShieldPacket.levelKey + i);
    }

    public void setLevelAt(int index, byte level) {
        m_bundle.putByte(PmShieldPacket.levelKey + index, level);
    }

    public void setStatus(int value) {
        // Status is an int under the bare /2 key and is separate from the byte stored by
        // setResult.
        m_bundle.putInt(PmShieldPacket.statusKey, value);
    }

    public int getStatus() {
        return m_bundle.getInt(PmShieldPacket.statusKey);
    }

    private void setSwitch(boolean value) {
        m_bundle.putBoolean(PmShieldPacket.switchKey, value);
    }

    public boolean isSwitch() {
        return m_bundle.getBoolean(PmShieldPacket.switchKey);
    }

    public void setFlagAt(int index, boolean action) {
        m_bundle.putBoolean(PmShieldPacket.flagKey + index, action);
    }

    public boolean isFlagAt(int index) {
        return m_bundle.getBoolean(PmShieldPacket.flagKey + index);
    }

    public void setUrlAt(int index, String url) {
        m_bundle.putString(PmShieldPacket.urlKey + index, url);
    }

    public String getUrlAt(int index) {
        return m_bundle.getString(PmShieldPacket.urlKey + index);
    }

    public void setFromId(int fid) {
        m_bundle.putInt("from_id", fid);
    }

    public void setDescription(String desc) {
        // description is one string, while setDescAt keeps a per-index list under /7.
        m_bundle.putString("description", desc);
    }

    public String getDescription() {
        return m_bundle.getString("description");
    }

    public void setHeadUrl(int index, String url) {
        m_bundle.putString("head_url" + index, url);
    }

    public String getHeadUrl(int index) {
        return m_bundle.getString("head_url" + index);
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

    public void setFriendUid(int index, int value) {
        // These s/ keys join field and index with a slash, as in s/toUid/3, and are unrelated to
        // the /1/ uid entries, so setToUid(0, x) is not read by getUidAt(0).
        m_bundle.putInt("s/friendUid" + "/" + index, value);
    }

    public void setMessage(int index, String value) {
        m_bundle.putString("s/message" + "/" + index, value);
    }

    public void setToUid(int index, int value) {
        m_bundle.putInt("s/toUid" + "/" + index, value);
    }

    public int getUserIdAt(int index) {
        // Nothing here writes s/userId entries, so this reads 0 unless the received bundle has
        // them.
        return m_bundle.getInt("s/userId" + "/" + index);
    }
}
