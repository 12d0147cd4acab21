package com.taltevan.state;

/**
 * No session (0) after a failed login or a logout.
 */
public class IdleState extends ProcessState {

    @Override
    public boolean handles(int state, int oldState) {
        return state == 0 && oldState < 2;
    }
}
