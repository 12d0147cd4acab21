package com.taltevan.objmgr.channel;

/**
 * Base of the UI managers whose data is a cache of what the service last sent; clearCaches drops
 * it so the next request fetches it again.
 */
public class BaseManager extends ObservableManager {
    public void clearCaches() {
        reset();
    }
}
