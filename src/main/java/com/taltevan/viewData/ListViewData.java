/*
 * A list of items of any type held in an IndexedMap keyed by Integer, so each item can be reached
 * by key or by position. Each method that changes the items ends with notifyChanged. notifyChanged
 * is empty and package-private, so only same-package subclasses can give it behavior. Reads and
 * the expanded, icon and max size values never call it.
 */
package com.taltevan.viewData;

import com.taltevan.misc.IndexedMap;

public class ListViewData<T> extends BaseViewData {
    IndexedMap<Integer, T> items = null;
    private int maxSize = -1;

    ListViewData(int level, int seqNo) {
        super(level, seqNo);
        this.items = new IndexedMap<>();
    }

    ListViewData(String key) {
        super(key);
        this.items = new IndexedMap<>();
    }

    public void insertItem(int index, int key, T item) {
        // IndexedMap.insert takes the key first and the position second, the reverse of this
        // method's parameter order.
        this.items.insert(Integer.valueOf(key), index, item);
        notifyChanged();
    }

    public void putItem(int key, T item) {
        this.items.put(Integer.valueOf(key), item);
        notifyChanged();
    }

    public void replaceItem(int key, T item) {
        // Makes the same put call as putItem. Only the name differs.
        this.items.put(Integer.valueOf(key), item);
        notifyChanged();
    }

    public T removeItem(int key) {
        T toRemove = this.items.remove(Integer.valueOf(key));
        // Notifies even when the key was absent and null is returned.
        notifyChanged();
        return toRemove;
    }

    public void clearItems() {
        this.items.clear();
        notifyChanged();
    }

    public int getCount() {
        return this.items.size();
    }

    public boolean hasItem(int key) {
        return this.items.containsKey(Integer.valueOf(key));
    }

    public T getItemAt(int index) {
        return this.items.valueAt(index);
    }

    public T getItemByKey(int key) {
        return this.items.get(Integer.valueOf(key));
    }

    private boolean expanded = false;
    private int icon = 0;

    public int getIcon() {
        return this.icon;
    }

    public void setIcon(int iconId) {
        this.icon = iconId;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setExpanded(boolean flag) {
        this.expanded = flag;
    }

    /** Position of a key among the items, or -1. */
    public int indexOfKey(int key) {
        return this.items.indexOfKey(Integer.valueOf(key));
    }

    /** Puts the item first, whether or not it was in the list. */
    public void moveToTop(int key, T item) {
        // Removing first ensures the insert at position 0 starts from a map without this key.
        this.items.remove(Integer.valueOf(key));
        this.items.insert(Integer.valueOf(key), 0, item);
        notifyChanged();
    }

    public void setMaxSize(int maxSize2) {
        this.maxSize = maxSize2;
    }

    void notifyChanged() {
    }

    public int getMaxSize() {
        return this.maxSize;
    }
}
