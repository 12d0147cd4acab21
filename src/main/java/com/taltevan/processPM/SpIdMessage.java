/*
 * Adds id fields to sub-command messages: a single id to delete of each of two kinds, one added id
 * with its index, and a list of ids stored per index under "m_spID" with the count under "m_size".
 * ChannelMessage inherits these keys.
 */
package com.taltevan.processPM;

import android.os.Bundle;

public class SpIdMessage extends SubCmdMessage {
    SpIdMessage(int cmd) {
        super(cmd);
    }

    SpIdMessage(Bundle bundle) {
        super(bundle);
    }

    public void setDelSpId(int id) {
        m_bundle.putInt("m_delIDSp", id);
    }

    public int getDelSpId() {
        return m_bundle.getInt("m_delIDSp");
    }

    public void setDelFnId(int id) {
        m_bundle.putInt("m_delIDFn", id);
    }

    public int getDelFnId() {
        return m_bundle.getInt("m_delIDFn");
    }

    /**
     * Holds only one addition at a time: a second call overwrites both the index and the id of the
     * first.
     */
    public void setAddId(int index, int id) {
        m_bundle.putInt("m_addIDIndex", index);
        m_bundle.putInt("m_addIDSp", id);
    }

    public int getAddIndex() {
        return m_bundle.getInt("m_addIDIndex");
    }

    public int getAddSp() {
        return m_bundle.getInt("m_addIDSp");
    }

    public void setSize(int size) {
        m_bundle.putInt("m_size", size);
    }

    public int getSize() {
        return m_bundle.getInt("m_size");
    }

    public void setSpId(int index, int id) {
        m_bundle.putInt("m_spID" + index, id);
    }

    public int getSpId(int index) {
        return m_bundle.getInt("m_spID" + index);
    }
}
