package com.taltevan.misc;

import com.taltevan.core.CoService;

import java.util.LinkedHashSet;

/**
 * Chats whose summary changed, refreshed together once (each once, however often it was added).
 */
public class ChatRefreshBatch {
    private final LinkedHashSet<String> keys = new LinkedHashSet<>();

    public void add(String key) {
        keys.add(key);
    }

    public void commit(CoService service) {
        for (String key : keys) {
            service.refreshObject(service.getObjectManager().getChatObject(key));
        }
        keys.clear();
    }
}
