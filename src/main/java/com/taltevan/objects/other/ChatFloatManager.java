package com.taltevan.objects.other;

import com.taltevan.core.MainApp;
import com.taltevan.viewData.MsgViewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Messages made on this device and shown in a chat before the service has them, by chat key.
 * On refresh the chat reloads from the service, whose copies replace them.
 */
public class ChatFloatManager {
    private final HashMap<String, List<MsgViewData>> messages = new HashMap<>();

    public ChatFloatManager(MainApp app) {
    }

    public void add(String hashKey, MsgViewData msg) {
        List<MsgViewData> list = messages.get(hashKey);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(hashKey, list);
        }
        list.add(msg);
    }

    public List<MsgViewData> get(String hashKey) {
        List<MsgViewData> list = messages.get(hashKey);
        return list == null ? new ArrayList<MsgViewData>() : list;
    }

    public void refresh() {
        messages.clear();
    }

    public void clear() {
        messages.clear();
    }
}
