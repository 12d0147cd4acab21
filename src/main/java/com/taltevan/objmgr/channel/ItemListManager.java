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
    private final IndexedMap<Integer, T> items = new IndexedMap<>();
    private final IndexedMap<Integer, ListViewData> lists = new IndexedMap<>();
    private final IndexedMap<Integer, int[]> states = new IndexedMap<>();

    protected abstract T createItem(int key);

    protected abstract void recycleItem(T item);

    protected abstract ListViewData createListItem(int key);

    public T getOrCreateItem(int key) {
        T item = items.get(key);
        if (item == null) {
            item = createItem(key);
            items.put(key, item);
        } else {
            recycleItem(item);
        }
        return item;
    }

    public T getItem(int key) {
        return items.get(key);
    }

    public void ensureListItem(int key) {
        if (!lists.containsKey(key)) {
            lists.put(key, createListItem(key));
        }
    }

    public boolean hasCategory(int key) {
        return lists.containsKey(key);
    }

    public ListViewData getListItem(int key) {
        return lists.get(key);
    }

    public void addGroup(int key) {
        ensureListItem(key);
    }

    public void insertGroup(int index, int key) {
        if (!lists.containsKey(key)) {
            lists.insert(key, Math.min(Math.max(index, 0), lists.size()), createListItem(key));
        }
    }

    public void removeGroup(int key) {
        lists.remove(key);
        states.remove(key);
    }

    public int getGroupCount() {
        return lists.size();
    }

    public ListViewData getGroupAt(int index) {
        return lists.valueAt(index);
    }

    /** The entry joins the list with id listId (made when missing). */
    @SuppressWarnings("unchecked")
    public void insertEntry(int entryId, int listId) {
        ensureListItem(listId);
        lists.get(listId).putItem(entryId, getOrCreateItem(entryId));
    }

    @SuppressWarnings("unchecked")
    public void insertEntryAt(int listId, int index, int entryId) {
        ensureListItem(listId);
        ListViewData list = lists.get(listId);
        list.removeItem(entryId);
        list.insertItem(Math.min(index, list.getCount()), entryId, getOrCreateItem(entryId));
    }

    /** The entry leaves every list. */
    public void removeEntry(int entryId) {
        for (int i = 0; i < lists.size(); i++) {
            lists.valueAt(i).removeItem(entryId);
        }
    }

    /** The list with id listId holds exactly these entries, in this order. */
    public void setGroupEntries(int listId, List<Integer> entryIds) {
        ensureListItem(listId);
        lists.get(listId).clearItems();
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

    public int[] getSpState(int key) {
        return states.get(key);
    }

    /** Drops the lists and items, so the next data builds them again. */
    public void reload() {
        lists.clear();
        items.clear();
        states.clear();
    }

    @Override
    public void reset() {
        reload();
    }
}
