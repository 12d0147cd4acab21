package com.taltevan.objmgr;

/**
 * When the user logs in: the time of this login and of the one before, and whether this is the
 * first login on the device. start() moves the current time to the previous one.
 */
public class LoginInfo {
    private int loginTime = 0;
    private int lastLoginTime = 0;
    private boolean firstLogin = true;

    /** A login happened at time (seconds). */
    public void start(int time) {
        if (loginTime != 0) {
            lastLoginTime = loginTime;
            firstLogin = false;
        }
        loginTime = time;
    }

    public int getLoginTime() {
        return loginTime;
    }

    public int getLastLoginTime() {
        return lastLoginTime;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }
}
