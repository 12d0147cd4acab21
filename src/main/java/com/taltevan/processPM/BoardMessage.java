package com.taltevan.processPM;

import android.os.Bundle;

public class BoardMessage extends SubCmdMessage {

    private BoardMessage(int cmd) {
        super(cmd);
    }

    private BoardMessage(Bundle bundle) {
        super(bundle);
    }

    public static BoardMessage create(int sub) {
        BoardMessage pm = new BoardMessage(32);
        pm.setSubCMD(sub);
        return pm;
    }

    public static BoardMessage fromBundle(Bundle bundle) {
        return new BoardMessage(bundle);
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

    public void setCount(int value) {
        m_bundle.putInt("s/count", value);
    }

    public void setFirstCount(int value) {
        m_bundle.putInt("s/firstCount", value);
    }

    public void setGroupCount(int value) {
        m_bundle.putInt("s/groupCount", value);
    }

    public void setIntAt(int i0, int value) {
        m_bundle.putInt("s/int" + "/" + i0, value);
    }

    public void setMessage(String value) {
        m_bundle.putString("s/message", value);
    }

    public void setNameAt(int i0, String value) {
        m_bundle.putString("s/name" + "/" + i0, value);
    }

    public void setOwnerIdAt(int i0, int value) {
        m_bundle.putInt("s/ownerId" + "/" + i0, value);
    }

    public void setSelectedAt(int i0, boolean value) {
        m_bundle.putBoolean("s/selected" + "/" + i0, value);
    }

    public void setSuccess(boolean value) {
        m_bundle.putBoolean("s/success", value);
    }

    public void setUrlAt(int i0, String value) {
        m_bundle.putString("s/url" + "/" + i0, value);
    }

    public String getFingerprint() {
        return m_bundle.getString("s/fingerprint");
    }

    public boolean getFlagArg(int i0) {
        return m_bundle.getBoolean("s/flagArg" + "/" + i0);
    }

    public int getGroupId() {
        return m_bundle.getInt("s/groupId");
    }

    public int getIntArg(int i0) {
        return m_bundle.getInt("s/intArg" + "/" + i0);
    }

    public String getResultText() {
        return m_bundle.getString("s/resultText");
    }

    public String getStringArg(int i0) {
        return m_bundle.getString("s/stringArg" + "/" + i0);
    }

    public String getTip() {
        return m_bundle.getString("s/tip");
    }

    public String getUrl() {
        return m_bundle.getString("s/url");
    }

    public boolean isSuccess() {
        return m_bundle.getBoolean("s/success");
    }

    public void setVisitorId(int i0, int value) {
        m_bundle.putInt("s/visitorId" + "/" + i0, value);
    }

    public void setIntArg(int i0, int value) {
        m_bundle.putInt("s/intArg" + "/" + i0, value);
    }

    public void setStringArg(int i0, String value) {
        m_bundle.putString("s/stringArg" + "/" + i0, value);
    }

    // A list of board members or images: count, then per index id, section, kind, name, url.

    public int getCount() {
        return m_bundle.getInt("s/count");
    }

    public int getIntAt(int i0) {
        return m_bundle.getInt("s/int" + "/" + i0);
    }

    public String getNameAt(int i0) {
        return m_bundle.getString("s/name" + "/" + i0);
    }

    public String getUrlAt(int i0) {
        return m_bundle.getString("s/url" + "/" + i0);
    }

    public void setItemIdAt(int i0, int value) {
        m_bundle.putInt("s/itemId" + "/" + i0, value);
    }

    public int getItemIdAt(int i0) {
        return m_bundle.getInt("s/itemId" + "/" + i0);
    }

    public void setSectionAt(int i0, int value) {
        m_bundle.putInt("s/section" + "/" + i0, value);
    }

    public int getSectionAt(int i0) {
        return m_bundle.getInt("s/section" + "/" + i0);
    }

    public void setKindAt(int i0, int value) {
        m_bundle.putInt("s/kind" + "/" + i0, value);
    }

    public int getKindAt(int i0) {
        return m_bundle.getInt("s/kind" + "/" + i0);
    }

    public void setEnabledAt(int i0, boolean value) {
        m_bundle.putBoolean("s/enabled" + "/" + i0, value);
    }

    public boolean getEnabledAt(int i0) {
        return m_bundle.getBoolean("s/enabled" + "/" + i0);
    }
}
