/*
 * Handles process state 1, logging in, whatever the previous state was.
 */
package com.taltevan.state;

/**
 * Logging in (1).
 */
public class LoginState extends ProcessState {

    @Override
    public boolean handles(int state, int oldState) {
        return state == 1;
    }
}
