package com.taltevan.processPM;

import android.os.Bundle;

@SuppressWarnings("unused")
public class UserInfoPacket extends BaseMessage {
    /**
     * Passes 5 to the BaseMessage constructor. Unlike the sub-command packets, no sub-command is
     * set.
     */
    public static UserInfoPacket create() {
        return new UserInfoPacket(5);
    }

    public static UserInfoPacket fromBundle(final Bundle bundle) {
        return new UserInfoPacket(bundle);
    }

    private UserInfoPacket(int mainCMD) {
        super(mainCMD);
    }

    private UserInfoPacket(Bundle bundle) {
        super(bundle);
    }

    public void setUserName(String userName) {
        m_bundle.putString("m_userName", userName);
    }

    /**
     * Each getter in this class returns null when its field was never set.
     */
    public String getUserName() {
        return m_bundle.getString("m_userName");
    }

    public void setClassName(String className) {
        m_bundle.putString("m_className", className);
    }

    public String getClassName() {
        return m_bundle.getString("m_className");
    }

    public void setDigitId(String digitId) {
        m_bundle.putString("m_digitID", digitId);
    }

    public String getDigitId() {
        return m_bundle.getString("m_digitID");
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

    /** The account whose local data the service loads: the same field as setUserName. */
    public void setAccountId(String value) {
        setUserName(value);
    }
}
