package com.taltevan.objmgr;

import com.taltevan.core.CoService;
import com.taltevan.objects.ChannelObject;
import com.taltevan.objects.ContactInfo2;
import com.taltevan.objects.ContactRecord;
import com.taltevan.objects.Group;
import com.taltevan.objects.GroupCategory;
import com.taltevan.objects.HashKeys;
import com.taltevan.objects.ObjectItem;
import com.taltevan.objects.UserCategory;

import java.util.HashMap;

/**
 * Makes the object of a type and id the first time it is asked for, and keeps it until it is
 * released, so every caller gets the same object for one key. A released object comes back as it
 * was on the next load, while the same user's data is open (the managers drop objects they are
 * done with and load them again by key). Types: 0 friend, 1 and 16 group,
 * 4 web app, 5 and 8 channel, 16 enterprise group, 99 user, 100 contact record, 105 category.
 */
public class ObjectLoader {
    private final CoService service;
    private final HashMap<String, HashKeys> loaded = new HashMap<>();
    private final HashMap<String, HashKeys> released = new HashMap<>();
    private String releasedUser = "";

    public ObjectLoader(CoService service) {
        this.service = service;
    }

    public HashKeys load(int type, int id) {
        String key = HashKeys.makeKey(type, id);
        HashKeys object = loaded.get(key);
        if (object == null) {
            object = released().remove(key);
            if (object == null) {
                object = create(type, id);
            }
            if (object != null) {
                loaded.put(key, object);
            }
        }
        return object;
    }

    private HashKeys create(int type, int id) {
        switch (type) {
            case 0:
                return new ContactInfo2(service, id);
            case 1:
                return new Group(service, 1, id);
            case 16:
                return new Group(service, 16, id);
            case 4:
                return new ObjectItem(service, id);
            case 5:
            case 8:
                return new ChannelObject(service, id);
            case 99:
                return new UserCategory(service, id);
            case 100:
                return new ContactRecord(service, id);
            case 105:
                return new GroupCategory(service, id);
            default:
                return null;
        }
    }

    public boolean isLoaded(String key) {
        return loaded.containsKey(key);
    }

    public void release(HashKeys object) {
        if (object != null) {
            loaded.remove(object.getKey());
            released().put(object.getKey(), object);
        }
    }

    /** The released objects of the user whose data is open; another user's are forgotten. */
    private HashMap<String, HashKeys> released() {
        String user = service.getDataManager().getUserId();
        if (!user.equals(releasedUser)) {
            released.clear();
            releasedUser = user;
        }
        return released;
    }
}
