/*
 * Wraps a bundle as a command-54 message with a sub-command carrying two bytes, a result and a
 * level; its constructors are public, so it can also be built without create, in which case no
 * sub-command is set.
 */
package com.taltevan.processPM;

import android.os.Bundle;

public class ResultLevelMessage extends SubCmdMessage {

    public static ResultLevelMessage create(int sub) {
        ResultLevelMessage message = new ResultLevelMessage(54);
        message.setSubCMD(sub);
        return message;
    }

    public static ResultLevelMessage fromBundle(Bundle b) {
        return new ResultLevelMessage(b);
    }

    public ResultLevelMessage(int cmd) {
        super(cmd);
    }

    public ResultLevelMessage(Bundle b) {
        super(b);
    }

    public void setResult(byte result) {
        m_bundle.putByte("result", result);
    }

    /**
     * Returns 0 when unset.
     */
    public byte getResult() {
        return m_bundle.getByte("result");
    }

    public void setLevel(byte level) {
        m_bundle.putByte("level", level);
    }

    public byte getLevel() {
        return m_bundle.getByte("level");
    }
}
