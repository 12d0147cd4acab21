/*
 * Wraps a bundle as a PM_STATE message holding one int under "_state"; unlike the SubCmdMessage
 * factories elsewhere in this package, these set no sub-command.
 */
package com.taltevan.processPM;

import android.os.Bundle;

public class StateMessage extends SubCmdMessage {

    /**
     * Leaves "_state" unset, so getState returns 0.
     */
    public static StateMessage create() {
        return new StateMessage(PM_STATE);
    }

    public static StateMessage createWithState(int state) {
        StateMessage stateMessage = new StateMessage(PM_STATE);
        stateMessage.setState(state);
        return stateMessage;
    }

    public static StateMessage fromBundle(Bundle b) {
        return new StateMessage(b);
    }

    private StateMessage(int cmd) {
        super(cmd);
    }

    private StateMessage(Bundle b) {
        super(b);
    }

    private void setState(int state) {
        m_bundle.putInt("_state", state);
    }

    public int getState() {
        return m_bundle.getInt("_state");
    }
}
