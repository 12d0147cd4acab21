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
 * released, so every caller gets the same object for one key. Types: 0 friend, 1 and 16 group,
 * 4 web app, 5 and 8 channel, 16 enterprise group, 99 user, 100 contact record, 105 category.
 */
public class ObjectLoader {
    private final CoService service;
    private final HashMap<String, HashKeys> loaded = new HashMap<>();

    public ObjectLoader(CoService service) {
        this.service = service;
    }

    public HashKeys load(int type, int id) {
        String key = HashKeys.makeKey(type, id);
        HashKeys object = loaded.get(key);
        if (object == null) {
            object = create(type, id);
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

    /** Forgets the object; the next load makes a new one. */
    public void release(HashKeys object) {
        if (object != null) {
            loaded.remove(object.getKey());
        }
    }
}
