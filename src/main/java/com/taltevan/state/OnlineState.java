package com.taltevan.state;

import com.taltevan.core.CoService;

/**
 * Logged in (2, then 3 once the lists are loaded): the heartbeat runs from the login on.
 */
public class OnlineState extends ProcessState {

    @Override
    public boolean handles(int state, int oldState) {
        return state == 2;
    }

    @Override
    public void onEnter(CoService service, int oldState) {
        service.getNetLoop().startHeartbeat();
    }
}
