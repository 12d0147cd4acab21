package com.taltevan.objmgr.channel;

/**
 * Hub the message screens listen on for "notify_msg_clear": clearAll (logout, account switch)
 * resets it and tells them their messages are gone.
 */
public class MessageMgr extends ObservableManager {
    public void clearAll() {
        reset();
        notifyObservers("notify_msg_clear");
    }
}
