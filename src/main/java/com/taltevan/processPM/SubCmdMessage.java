/*
 * Adds a sub-command, stored under "m_subID", to the base message, along with generic setters for
 * serializable, int, double and string values under any key. setSubCMD is package-private and is
 * called by the subclasses' create factories.
 */
package com.taltevan.processPM;

import android.os.Bundle;

import java.io.Serializable;

public class SubCmdMessage extends BaseMessage {
    final static String SPLITTER = ",";

    SubCmdMessage(int cmd) {
        super(cmd);
    }

    SubCmdMessage(Bundle bundle) {
        super(bundle);
    }

    void setSubCMD(int subID) {
        m_bundle.putInt("m_subID", subID);
    }

    /**
     * Returns 0 when no sub-command was written, as with a wrapped bundle that lacks "m_subID".
     */
    public int getSubCMD() {
        return m_bundle.getInt("m_subID");
    }

    public void setSerializable(String key, Serializable value) {
        m_bundle.putSerializable(key, value);
    }

    public Serializable getSerializable(String key) {
        return m_bundle.getSerializable(key);
    }

    public void setInt(String key, int value) {
        m_bundle.putInt(key, value);
    }

    @Override
    public int getInt(String key) {
        return m_bundle.getInt(key);
    }

    public void setDouble(String key, double value) {
        m_bundle.putDouble(key, value);
    }

    public double getDouble(String key) {
        return m_bundle.getDouble(key);
    }

    public void setString(String key, String value) {
        m_bundle.putString(key, value);
    }

    @Override
    public String getString(String key) {
        return m_bundle.getString(key);
    }

}
