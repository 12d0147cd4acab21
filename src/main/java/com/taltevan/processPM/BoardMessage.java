/*
 * Wraps a Bundle for command 32 with a sub-command: create(sub) starts an outgoing message,
 * fromBundle wraps a received one, and each accessor maps one field onto one bundle key. Single
 * values sit under "s/<field>", and list entries sit under "s/<field>/<index>" with a count beside
 * them. Entries are read by looping an index from 0 up to getCount() and calling each per-index
 * getter with that same index.
 */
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
        // The command code is fixed here; only the sub-command varies between messages.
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

    /**
     * Index 2 writes "s/int/2", the key getIntAt(2) reads.
     */
    public void setIntAt(int index, int value) {
        m_bundle.putInt("s/int" + "/" + index, value);
    }

    public void setMessage(String value) {
        m_bundle.putString("s/message", value);
    }

    public void setNameAt(int index, String value) {
        m_bundle.putString("s/name" + "/" + index, value);
    }

    public void setOwnerIdAt(int index, int value) {
        m_bundle.putInt("s/ownerId" + "/" + index, value);
    }

    public void setSelectedAt(int index, boolean value) {
        m_bundle.putBoolean("s/selected" + "/" + index, value);
    }

    public void setSuccess(boolean value) {
        m_bundle.putBoolean("s/success", value);
    }

    public void setUrlAt(int index, String value) {
        m_bundle.putString("s/url" + "/" + index, value);
    }

    /**
     * Getters on keys this class never writes return what the sender put there, or the Bundle
     * default (null, false or 0) when it put nothing.
     */
    public String getFingerprint() {
        return m_bundle.getString("s/fingerprint");
    }

    public boolean getFlagArg(int index) {
        return m_bundle.getBoolean("s/flagArg" + "/" + index);
    }

    public int getGroupId() {
        return m_bundle.getInt("s/groupId");
    }

    public int getIntArg(int index) {
        return m_bundle.getInt("s/intArg" + "/" + index);
    }

    public String getResultText() {
        return m_bundle.getString("s/resultText");
    }

    public String getStringArg(int index) {
        return m_bundle.getString("s/stringArg" + "/" + index);
    }

    public String getTip() {
        return m_bundle.getString("s/tip");
    }

    /**
     * Reads the unindexed "s/url"; the entries setUrlAt writes sit under "s/url/<index>" and come
     * back through getUrlAt.
     */
    public String getUrl() {
        return m_bundle.getString("s/url");
    }

    public boolean isSuccess() {
        return m_bundle.getBoolean("s/success");
    }

    public void setVisitorId(int index, int value) {
        m_bundle.putInt("s/visitorId" + "/" + index, value);
    }

    /**
     * Shares the "s/intArg/<index>" keys with getIntArg, which are separate from the
     * "s/int/<index>" list entries.
     */
    public void setIntArg(int index, int value) {
        m_bundle.putInt("s/intArg" + "/" + index, value);
    }

    public void setStringArg(int index, String value) {
        m_bundle.putString("s/stringArg" + "/" + index, value);
    }

    // A list of board members or images: count, then per index id, section, kind, name, url.

    public int getCount() {
        // An unset count reads as 0, so there are no entries to loop over.
        return m_bundle.getInt("s/count");
    }

    public int getIntAt(int index) {
        return m_bundle.getInt("s/int" + "/" + index);
    }

    public String getNameAt(int index) {
        return m_bundle.getString("s/name" + "/" + index);
    }

    public String getUrlAt(int index) {
        return m_bundle.getString("s/url" + "/" + index);
    }

    /**
     * Item ids are indexed like the other per-entry fields, so entry i's id, section, kind, name
     * and url all use index i.
     */
    public void setItemIdAt(int index, int value) {
        m_bundle.putInt("s/itemId" + "/" + index, value);
    }

    public int getItemIdAt(int index) {
        return m_bundle.getInt("s/itemId" + "/" + index);
    }

    public void setSectionAt(int index, int value) {
        m_bundle.putInt("s/section" + "/" + index, value);
    }

    public int getSectionAt(int index) {
        return m_bundle.getInt("s/section" + "/" + index);
    }

    public void setKindAt(int index, int value) {
        m_bundle.putInt("s/kind" + "/" + index, value);
    }

    public int getKindAt(int index) {
        return m_bundle.getInt("s/kind" + "/" + index);
    }

    public void setEnabledAt(int index, boolean value) {
        m_bundle.putBoolean("s/enabled" + "/" + index, value);
    }

    /**
     * A missing entry reads as false, the same as one set disabled.
     */
    public boolean getEnabledAt(int index) {
        return m_bundle.getBoolean("s/enabled" + "/" + index);
    }
}
