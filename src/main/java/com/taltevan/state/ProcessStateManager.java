package com.taltevan.state;

import com.taltevan.core.CoService;
import com.taltevan.processPM.StateMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The service's process state: 0 no session, 1 logging in, 2 logged in and loading the lists,
 * 3 online with the lists loaded. Each change runs the registered stages that handle it and is
 * sent to the UI as StateMessage (PM 12).
 */
public class ProcessStateManager {
    private final CoService service;
    private final List<ProcessState> states = new ArrayList<>();
    private int state = 0;

    public ProcessStateManager(CoService service) {
        this.service = service;
    }

    public void register(ProcessState processState) {
        states.add(processState);
    }

    public synchronized int getState() {
        return state;
    }

    public void setState(int newState) {
        int old;
        synchronized (this) {
            old = state;
            state = newState;
        }
        if (old == newState) {
            return;
        }
        for (ProcessState processState : states) {
            if (processState.handles(newState, old)) {
                processState.onEnter(service, old);
            }
        }
        service.sendPM(StateMessage.createWithState(newState));
    }
}
