package com.taltevan.objmgr.channel;

import com.taltevan.misc.IndexedMap;
import com.taltevan.viewData.ListViewData;

/**
 * Base of the UI managers that show items under headers (group members by role, group settings
 * by section). Headers and items are made by the subclass on first use and kept by id; an item
 * handed out again is passed through bindItem first.
 */
public abstract class GroupedListManager extends ObservableManager {
    private final IndexedMap<Integer, ListViewData> groups = new IndexedMap<>();
    protected final IndexedMap<Integer, Object> items = new IndexedMap<>();

    protected abstract Object createItem(int id);

    protected abstract void bindItem(Object item);

    protected abstract ListViewData createHeader(int id);

    /** The header with this id, made when missing. */
    public ListViewData getGroup(int id) {
        ListViewData group = groups.get(id);
        if (group == null) {
            group = createHeader(id);
            groups.put(id, group);
        }
        return group;
    }

    public ListViewData getGroupAt(int index) {
        return groups.valueAt(index);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public void removeGroup(int id) {
        groups.remove(id);
    }

    /** The item with this id, made when missing. */
    public Object getItem(int id) {
        Object item = items.get(id);
        if (item == null) {
            item = createItem(id);
            items.put(id, item);
        } else {
            bindItem(item);
        }
        return item;
    }

    /** Empties the headers; the items are kept for reuse. */
    public void clearData() {
        for (int i = 0; i < groups.size(); i++) {
            groups.valueAt(i).clearItems();
        }
        groups.clear();
    }

    public void clearAll() {
        clearData();
        items.clear();
    }

    @Override
    public void reset() {
        clearAll();
    }
}
