/*
 * Builds and reads PM_CC_SETTING (25) messages whose fields live under short numbered keys such as
 * "/2/" or "/13", plus a few named "s/" keys. create starts a message for a sub-command, and wrap
 * reads a bundle from elsewhere. setIntList and getIntList store an int list as a count under
 * "/0/" and one entry per index under "/1/" followed by the index. Every other flag, number or
 * text has its own key, and reading a key that was never written gives the Bundle default of
 * false, 0 or null, except for getValue11.
 */
package com.taltevan.processPM;

import android.os.Bundle;

public class SettingMessage extends SubCmdMessage {
    /**
     * Keys up to "/12/" end in a slash and the later ones do not. Because of this, the indexed
     * keys "/1/" + n never equal another field key; for example, entry 3 is "/1/3" while TEXT_13
     * is "/13".
     */
    static private final String EMPTY = "/0/";
    static private final String HEAD_INT = "/1/";
    static private final String TEXT_2 = "/2/";
    static private final String TEXT_3 = "/3/";
    static private final String TEXT_4 = "/4/";
    static private final String TEXT_5 = "/5/";
    static private final String TEXT_6 = "/6/";
    static private final String TEXT_7 = "/7/";
    static private final String TEXT_9 = "/9/";
    static private final String TEXT_10 = "/10/";
    static private final String TEXT_11 = "/11/";
    static private final String TEXT_12 = "/12/";
    static private final String TEXT_13 = "/13";
    static private final String TEXT_14 = "/14";
    static private final String TEXT_15 = "/15";
    static private final String NUM_16 = "/16";
    static private final String TEXT_17 = "/17";
    static private final String TEXT_18 = "/18";
    static private final String TEXT_19 = "/19";
    static private final String TEXT_20 = "/20";
    static private final String TEXT_23 = "/23";

    static public SettingMessage create(int subCmd) {
        SettingMessage msg = new SettingMessage(PM_CC_SETTING);
        msg.setSubCMD(subCmd);
        return msg;
    }

    static public SettingMessage wrap(Bundle bundle) {
        return new SettingMessage(bundle);
    }

    private SettingMessage(Bundle bundle) {
        super(bundle);
    }

    private SettingMessage(int cmd) {
        super(cmd);
    }

    /**
     * A null list is stored as count 0, so getIntList then returns an empty array. Entries left
     * over from a longer earlier list stay in the bundle but are not read, because the count
     * bounds the loop. Example: {7, 9} writes count 2, "/1/0" = 7 and "/1/1" = 9.
     */
    public void setIntList(int[] value) {
        if (value == null) {
            value = new int[0];
        }
        setCount(value.length);
        for (int n = 0; n < value.length; n++) {
            setIndexedInt(n, value[n]);
        }
    }

    /**
     * A negative or missing count gives an empty array instead of a failed allocation.
     */
    public int[] getIntList() {
        int count = getCount();
        if (count < 0) {
            count = 0;
        }
        int[] value = new int[count];
        for (int n = 0; n < value.length; n++) {
            value[n] = getIndexedInt(n);
        }
        return value;
    }

    private void setCount(int value) {
        m_bundle.putInt(EMPTY, value);
    }

    private int getCount() {
        return m_bundle.getInt(EMPTY);
    }

    private void setIndexedInt(int index, int value) {
        m_bundle.putInt(HEAD_INT + index, value);
    }

    private int getIndexedInt(int index) {
        return m_bundle.getInt(HEAD_INT + index);
    }

    public void setFlag2(boolean b) {
        m_bundle.putBoolean(TEXT_2, b);
    }

    public boolean getFlag2() {
        return m_bundle.getBoolean(TEXT_2);
    }

    public void setFlag12(boolean b) {
        m_bundle.putBoolean(TEXT_12, b);
    }

    public boolean getFlag12() {
        return m_bundle.getBoolean(TEXT_12);
    }

    public void setFlag9(boolean b) {
        m_bundle.putBoolean(TEXT_9, b);
    }

    public boolean getFlag9() {
        return m_bundle.getBoolean(TEXT_9);
    }

    public void setFlag10(boolean b) {
        m_bundle.putBoolean(TEXT_10, b);
    }

    public boolean getFlag10() {
        return m_bundle.getBoolean(TEXT_10);
    }

    public void setValue20(int value) {
        m_bundle.putInt(TEXT_20, value);
    }

    public int getValue20() {
        return m_bundle.getInt(TEXT_20);
    }

    public void setValue23(int value) {
        m_bundle.putInt(TEXT_23, value);
    }

    public int getValue23() {
        return m_bundle.getInt(TEXT_23);
    }

    public void setFlag3(boolean b) {
        m_bundle.putBoolean(TEXT_3, b);
    }

    public boolean getFlag3() {
        return m_bundle.getBoolean(TEXT_3);
    }

    public void setSchoolDepartment(int value) {
        m_bundle.putInt(TEXT_4, value);
    }

    public int getSchoolDepartment() {
        return m_bundle.getInt(TEXT_4);
    }

    public void setChatSetting(boolean b) {
        m_bundle.putBoolean(TEXT_5, b);
    }

    public boolean getChatSetting() {
        return m_bundle.getBoolean(TEXT_5);
    }

    public void setReceiveFriendInvite(boolean b) {
        m_bundle.putBoolean(TEXT_6, b);
    }

    public boolean getReceiveFriendInvite() {
        return m_bundle.getBoolean(TEXT_6);
    }

    public void setReceiveGroupInvite(boolean b) {
        m_bundle.putBoolean(TEXT_7, b);
    }

    public boolean getReceiveGroupInvite() {
        return m_bundle.getBoolean(TEXT_7);
    }

    public void setValue13(int value) {
        m_bundle.putInt(TEXT_13, value);
    }

    public int getValue13() {
        return m_bundle.getInt(TEXT_13);
    }

    public void setFlag14(boolean b) {
        m_bundle.putBoolean(TEXT_14, b);
    }

    public boolean getFlag14() {
        return m_bundle.getBoolean(TEXT_14);
    }

    /**
     * Has no setter: nothing in this class writes "/17", so this reads false unless the wrapped
     * bundle holds that key.
     */
    public boolean getFollowCharm() {
        return m_bundle.getBoolean(TEXT_17);
    }

    public void setText15(String text) {
        m_bundle.putString(TEXT_15, text);
    }

    public String getText15() {
        return m_bundle.getString(TEXT_15);
    }

    public void setValue11(int value) {
        m_bundle.putInt(TEXT_11, value);
    }

    /** A burn-after-reading time: the same field as setValue11. */
    public void setDuration(int value) {
        setValue11(value);
    }

    /**
     * Defaults to 30 when neither setValue11 nor setDuration wrote the key, unlike the other int
     * getters here, which default to 0.
     */
    public int getValue11() {
        return m_bundle.getInt(TEXT_11, 30);
    }

    public void setFlag16(boolean bool) {
        this.m_bundle.putBoolean(NUM_16, bool);
    }

    public String getUrl19() {
        return this.m_bundle.getString(TEXT_19);
    }

    public void setUrl19(String url) {
        this.m_bundle.putString(TEXT_19, url);
    }

    public void setRankName(String text) {
        m_bundle.putString(TEXT_18, text);
    }

    public String getRankName() {
        return m_bundle.getString(TEXT_18);
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

    public void setContent(String value) {
        m_bundle.putString("s/content", value);
    }

    public void setHashKey(String value) {
        m_bundle.putString("s/hashKey", value);
    }

    public void setTarget(int value) {
        m_bundle.putInt("s/target", value);
    }

    /**
     * Apart from getHashKey, these "s/" getters have no matching setter here, so they return 0 or
     * null unless the wrapped bundle carries their keys.
     */
    public int getFeedbackSupport() {
        return m_bundle.getInt("s/feedbackSupport");
    }

    public String getHashKey() {
        return m_bundle.getString("s/hashKey");
    }

    public String getImageName() {
        return m_bundle.getString("s/imageName");
    }

    public String getWallpaperUrl() {
        return m_bundle.getString("s/wallpaperUrl");
    }
}
