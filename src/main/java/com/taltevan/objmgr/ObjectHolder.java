/*
 * Keeps EnterprisePrivilege objects by integer id in an IndexedMap, other objects in an
 * ObjectStore under a kind and string key, and a few state flags. getOrCreateItem fills the map on
 * demand, isIdle scans it for busy entries, and clear() empties both containers.
 */
package com.taltevan.objmgr;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taltevan.misc.IndexedMap;
import com.taltevan.objects.EnterprisePrivilege;
import com.taltevan.objects.ObjectStore;
import com.taltevan.widget.ccenum.BooleanExtended;

/**
 * 按id保存{@link EnterprisePrivilege}对象
 *
 */
public class ObjectHolder
{
    @SuppressWarnings({"UnusedDeclaration"})
    private static final String TAG = ObjectHolder.class.getSimpleName();

    /**
     * Starts as UNDEFINE rather than a plain true or false, and keeps that value until
     * setOfflineFileLimit supplies one.
     */
    private BooleanExtended offlineFileLimit = BooleanExtended.UNDEFINE;
    private boolean active = false;

    // key -- id, value -- 指定id对应的对象
    private IndexedMap<Integer, EnterprisePrivilege> items = new IndexedMap<>();
    private ObjectStore store = new ObjectStore();

    private boolean enabled = true;

    /**
     * Resets active and empties both containers; offlineFileLimit and enabled keep their values.
     */
    public void clear()
    {
        active = false;
        items.clear();
        store.clear();
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean b)
    {
        active = b;
    }

    public boolean isIdle()
    {
        // Returns false at the first busy entry. An empty map counts as idle, so this is true
        // right after clear().
        for (EnterprisePrivilege pin : items.values()) {
            if (pin.isBusy())
                return false;
        }

        return true;
    }

    @NonNull
    public IndexedMap<Integer, EnterprisePrivilege> getEnterprisePrivileges()
    {
        // Hands out the result of items.copy() instead of the field itself.
        return items.copy();
    }

    public EnterprisePrivilege getOrCreateItem(int objectId)
    {
        // The lookup runs before the create. Repeated calls with one id, e.g. 7 and then 7 again,
        // return the object made on the first call rather than replacing it.
        EnterprisePrivilege item = getEnterprisePrivilege(objectId);
        if (item == null) {
            item = new EnterprisePrivilege(objectId);
            items.put(objectId, item);
        }
        return item;
    }

    @Nullable
    public EnterprisePrivilege getEnterprisePrivilege(int objectId)
    {
        return items.get(objectId);
    }

    public BooleanExtended getOfflineFileLimit()
    {
        return offlineFileLimit;
    }

    public void setOfflineFileLimit(BooleanExtended offlineFileLimit)
    {
        this.offlineFileLimit = offlineFileLimit;
    }

    /** Keeps obj under (kind, key) until clear(); kind 2 holds the images being sent. */
    public void put(int kind, String key, Object obj)
    {
        store.put(kind, key, obj);
    }

    public Object get(int kind, String key)
    {
        return store.get(kind, key);
    }

    /**
     * KeyDb holds no state of its own; each getKey call reads the current value through CoService.
     */
    private final KeyDb keyDb = new KeyDb();

    public KeyDb getKeyDb()
    {
        return keyDb;
    }

    /**
     * The safe-chat shared keys ("exponent&value") LoginProtocol stores per user id in the
     * user-data preferences.
     */
    public static class KeyDb
    {
        public String getKey(int uid)
        {
            return com.taltevan.core.CoService.getInstance().getUidLookup().getUserDataPrefs().getSafeChatSameKey(uid);
        }
    }
}
