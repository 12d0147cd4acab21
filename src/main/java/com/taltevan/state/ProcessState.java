package com.taltevan.state;

import com.taltevan.core.CoService;

/**
 * One stage of the service's login life, run by ProcessStateManager when the process state
 * enters a value this stage handles.
 */
public abstract class ProcessState {

    public abstract boolean handles(int state, int oldState);

    public void onEnter(CoService service, int oldState) {
    }
}
