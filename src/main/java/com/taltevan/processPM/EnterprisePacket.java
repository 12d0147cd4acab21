/*
 * Wraps a Bundle-backed message for enterprise data. create builds an outgoing packet with main
 * command 30 and a sub-command, createWithKey also stores a hash key, and fromBundle rewraps a
 * received Bundle. Every field is a typed entry in the inherited m_bundle, so writer and reader
 * must agree on the key strings. Lists are flattened into keys with an index appended, and a count
 * key sits beside each list; no index is checked against its count, so reading past it gives null
 * or 0.
 */
package com.taltevan.processPM;

import android.os.Bundle;

@SuppressWarnings("unused")
public class EnterprisePacket extends SubCmdMessage {

    public static EnterprisePacket createWithKey(final int subCMD, final String hashKey) {
        EnterprisePacket packet = create(subCMD);
        packet.setHashKey(hashKey);
        return packet;
    }

    public static EnterprisePacket create(final int subCMD) {
        EnterprisePacket packet = new EnterprisePacket(30);
        packet.setSubCMD(subCMD);
        return packet;
    }

    public static EnterprisePacket fromBundle(final Bundle bundle) {
        return new EnterprisePacket(bundle);
    }


    private EnterprisePacket(int mainCMD) {
        super(mainCMD);
    }

    public EnterprisePacket(Bundle bundle) {
        super(bundle);
    }

    private void setHashKey(String hashKey) {
        m_bundle.putString("m_hk", hashKey);
    }

    public void setEnterpriseId(int enterpriseId) {
        m_bundle.putInt("enterprise_id", enterpriseId);
    }

    public int getEnterpriseId() {
        // Returns 2, not 0, when no enterprise id was stored.
        return m_bundle.getInt("enterprise_id", 2);
    }

    public void setStaffInvite(int i, boolean b) {
        m_bundle.putBoolean("staff_invite" + i, b);
    }

    public boolean isStaffInvite(int i) {
        return m_bundle.getBoolean("staff_invite" + i, false);
    }

    public void setUrlKeySize(int size) {
        m_bundle.putInt("urlKeySize", size);
    }

    public int getUrlKeySize() {
        return m_bundle.getInt("urlKeySize", 0);
    }

    public void setUrlKey(int i, String url) {
        m_bundle.putString("urlKey" + i, url);
    }

    public String getUrlKey(int i) {
        return m_bundle.getString("urlKey" + i);
    }

    public void setUrlKeySizePerKey(int i, int size) {
        m_bundle.putInt("urlKeySizePerKey" + i, size);
    }

    public int getUrlKeySizePerKey(int i) {
        return m_bundle.getInt("urlKeySizePerKey" + i, 0);
    }

    public void setUrlPerKey(int i, int j, String url) {
        // The slash keeps the two indexes apart: (1, 12) gives urlPerKey1/12 while (11, 2) gives
        // urlPerKey11/2.
        m_bundle.putString("urlPerKey" + i + "/" + j, url);
    }

    public String getUrlPerKey(int i, int j) {
        return m_bundle.getString("urlPerKey" + i + "/" + j);
    }
}
