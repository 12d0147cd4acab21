package com.taltevan.objmgr.channel;

import com.taltevan.misc.IndexedMap;
import com.taltevan.viewData.ListViewData;

import java.util.List;

/**
 * Base of the UI list managers made of lists (groups, sp lists) holding items by id. Items are
 * made once by createItem and reused; a list is made by createListItem when its id first shows.
 * recycleItem puts an item back in its first state when it comes into use again.
 */
public abstract class ItemListManager<T> extends ObservableManager {
    /** The items by id (subclasses read it directly). */
    protected final IndexedMap<Integer, T> itemMap = new IndexedMap<>();
    /** The lists by id, in display order (subclasses read it directly). */
    protected final IndexedMap<Integer, ListViewData> groups = new IndexedMap<>();
    private final IndexedMap<Integer, int[]> states = new IndexedMap<>();

    protected abstract T createItem(int key);

    protected abstract void recycleItem(T item);

    protected abstract ListViewData createListItem(int key);

    public T getOrCreateItem(int key) {
        T item = itemMap.get(key);
        if (item == null) {
            item = createItem(key);
            itemMap.put(key, item);
        } else {
            recycleItem(item);
        }
        return item;
    }

    public T getItem(int key) {
        return itemMap.get(key);
    }

    public void ensureListItem(int key) {
        if (!groups.containsKey(key)) {
            groups.put(key, createListItem(key));
        }
    }

    public boolean hasCategory(int key) {
        return groups.containsKey(key);
    }

    public ListViewData getListItem(int key) {
        return groups.get(key);
    }

    public void addGroup(int key) {
        ensureListItem(key);
    }

    public void insertGroup(int index, int key) {
        if (!groups.containsKey(key)) {
            groups.insert(key, Math.min(Math.max(index, 0), groups.size()), createListItem(key));
        }
    }

    public void removeGroup(int key) {
        groups.remove(key);
        states.remove(key);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public ListViewData getGroupAt(int index) {
        return groups.valueAt(index);
    }

    /** The entry joins the list with id listId (made when missing). */
    @SuppressWarnings("unchecked")
    public void insertEntry(int entryId, int listId) {
        ensureListItem(listId);
        groups.get(listId).putItem(entryId, getOrCreateItem(entryId));
    }

    @SuppressWarnings("unchecked")
    public void insertEntryAt(int listId, int index, int entryId) {
        ensureListItem(listId);
        ListViewData list = groups.get(listId);
        list.removeItem(entryId);
        list.insertItem(Math.min(index, list.getCount()), entryId, getOrCreateItem(entryId));
    }

    /** The entry leaves every list. */
    public void removeEntry(int entryId) {
        for (int i = 0; i < groups.size(); i++) {
            groups.valueAt(i).removeItem(entryId);
        }
    }

    /** The list with id listId holds exactly these entries, in this order. */
    public void setGroupEntries(int listId, List<Integer> entryIds) {
        ensureListItem(listId);
        groups.get(listId).clearItems();
        if (entryIds != null) {
            for (Integer id : entryIds) {
                insertEntry(id, listId);
            }
        }
    }

    /** The server's status of the list with id key. */
    public void setSpStatus(int key, int status) {
        states.put(key, new int[]{status, 0, 0});
    }

    /** The server's flag and noise setting of the list with id key. */
    public void updateSpItem(int key, int flag, int noise) {
        int[] s = states.get(key);
        states.put(key, new int[]{s == null ? 0 : s[0], flag, noise});
    }

    /** The lists at positions from and to change places (negative or missing positions: none). */
    public void swapGroups(int from, int to) {
        if (from < 0 || to < 0 || from >= groups.size() || to >= groups.size() || from == to) {
            return;
        }
        List<Integer> keys = new java.util.ArrayList<>(groups.keys());
        List<ListViewData> values = new java.util.ArrayList<>(groups.values());
        java.util.Collections.swap(keys, from, to);
        java.util.Collections.swap(values, from, to);
        groups.clear();
        for (int i = 0; i < keys.size(); i++) {
            groups.put(keys.get(i), values.get(i));
        }
    }

    /** Empties the lists; the items stay for reuse. */
    public void clear() {
        groups.clear();
    }

    /** Drops the lists and items, so the next data builds them again. */
    public void reload() {
        groups.clear();
        itemMap.clear();
        states.clear();
    }

    @Override
    public void reset() {
        reload();
    }
}
