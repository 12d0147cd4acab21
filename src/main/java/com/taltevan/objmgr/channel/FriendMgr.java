/*
 * Keeps the given MainApp and otherwise adds nothing to ObservableManager's keyed listeners.
 */
package com.taltevan.objmgr.channel;

public class FriendMgr extends ObservableManager {
    private final com.taltevan.core.MainApp app;

    public FriendMgr(com.taltevan.core.MainApp app) {
        this.app = app;
    }
}
