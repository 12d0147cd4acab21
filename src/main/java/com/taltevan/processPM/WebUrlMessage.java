/*
 * Builds and reads a process message for the PM_WEB_URL command. create makes an outgoing message
 * and sets its sub-command, and fromBundle wraps a received bundle. Typed setters and getters then
 * put or read single values in the shared m_bundle under keys that start with "s/". Apart from the
 * indexed url pair, the keys the setters write are not the keys the getters read.
 */
package com.taltevan.processPM;

import android.os.Bundle;

public class WebUrlMessage extends SubCmdMessage {

    /**
     * Both constructors are private, so instances come only from create or fromBundle.
     */
    private WebUrlMessage(int cmd) {
        super(cmd);
    }

    private WebUrlMessage(Bundle bundle) {
        super(bundle);
    }

    public static WebUrlMessage create(int sub) {
        WebUrlMessage pm = new WebUrlMessage(PM_WEB_URL);
        // The command is fixed to PM_WEB_URL and the sub-command is stored on its own; for
        // example, create(3) gives command PM_WEB_URL with sub-command 3.
        pm.setSubCMD(sub);
        return pm;
    }

    public static WebUrlMessage fromBundle(Bundle bundle) {
        return new WebUrlMessage(bundle);
    }

    // ---- accessors used by the callers, one bundle key each ("s/" + field + "/" + index...)

    public void setAppId(int value) {
        m_bundle.putInt("s/appId", value);
    }

    public void setAppType(int value) {
        m_bundle.putInt("s/appType", value);
    }

    public void setApprovalFlag(int value) {
        m_bundle.putInt("s/approvalFlag", value);
    }

    public void setCount(byte value) {
        // The count is stored as a byte, so any reader must use a byte getter for this key.
        m_bundle.putByte("s/count", value);
    }

    public void setGroupId(int value) {
        m_bundle.putInt("s/groupId", value);
    }

    public void setRequestId(int value) {
        m_bundle.putInt("s/requestId", value);
    }

    public void setSuccess(boolean value) {
        m_bundle.putBoolean("s/success", value);
    }

    public void setTag(String value) {
        m_bundle.putString("s/tag", value);
    }

    public void setUrl(String value) {
        m_bundle.putString("s/url", value);
    }

    public void setUrlAt(int index, String value) {
        // Index 2 gives the key "s/url/2", so indexed entries never clash with the single "s/url"
        // set by setUrl; getUrlAt reads the same keys.
        m_bundle.putString("s/url" + "/" + index, value);
    }

    public int getFlagA() {
        // Bundle.getInt gives 0 for a missing key, so this and the other int getters read 0 when
        // nothing was put; the string getters give null instead.
        return m_bundle.getInt("s/flagA");
    }

    public int getFlagB() {
        return m_bundle.getInt("s/flagB");
    }

    public int getFlagC() {
        return m_bundle.getInt("s/flagC");
    }

    public String getFlagD() {
        return m_bundle.getString("s/flagD");
    }

    public String getObjId() {
        return m_bundle.getString("s/objId");
    }

    public int getOwnerId() {
        return m_bundle.getInt("s/ownerId");
    }

    public String getTarget() {
        return m_bundle.getString("s/target");
    }

    public int getText() {
        return m_bundle.getInt("s/text");
    }

    public String getToken() {
        return m_bundle.getString("s/token");
    }

    public int getType() {
        return m_bundle.getInt("s/type");
    }

    public String getUrlAt(int index) {
        return m_bundle.getString("s/url" + "/" + index);
    }
}
