package com.taltevan.objmgr.channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The apps the user has and, for each app id, the ids of the chats it lists (app 103 holds the
 * chats whose foot bar is forced into its app state).
 */
public class AppListMgr extends ObservableManager {
    private final HashMap<Integer, List<Integer>> apps = new HashMap<Integer, List<Integer>>();

    public synchronized boolean hasApp(int appId) {
        return apps.containsKey(appId);
    }

    /** The chat ids app appId lists; empty when the app is missing. */
    public synchronized List<Integer> getApp(int appId) {
        List<Integer> ids = apps.get(appId);
        return ids == null ? new ArrayList<Integer>() : ids;
    }

    @Override
    public synchronized void reset() {
        apps.clear();
        super.reset();
    }
}
