/*
 * Extends ImageViewData with friend and blacklist flags, a digit id, an avatar id, a section name
 * and a map of ViewDataItem objects keyed by int. getOrCreateItem builds missing items with this
 * object's height as their group id. The lookups answer a missing item with null, or with the
 * group's own text. sharesAnyItem tests whether two groups hold a common key.
 */
package com.taltevan.viewData;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taltevan.misc.IndexedMap;
import com.taltevan.objects.HashKeys;

import java.util.Iterator;
import java.util.LinkedList;

public class ViewDataGroup extends ImageViewData {
    IndexedMap<Integer, ViewDataItem> items;
    private String name = "";
    private String sectionName = "";

    public ViewDataGroup(int level, int seqNo) {
        super(level, seqNo);
        initItems();
    }

    public ViewDataGroup(String key) {
        super(key);
        initItems();
    }

    private void initItems() {
        this.items = new IndexedMap<>();
    }

    /** The name, which the detail screens set as the text. */
    public String getName() {
        return getText();
    }

    private String digitId = "";

    private int avatarId = 0;
    private boolean blacklisted = false;
    /**
     * Defaults to true, so a new object is not a stranger until setFriend(false) is called.
     */
    private boolean friend = true;

    public void setAvatarId(int value) {
        this.avatarId = value;
    }

    /** Not on the user's friend list; set from the contact's friend state. */
    public boolean isStranger() {
        return !this.friend;
    }

    public void setFriend(boolean flag) {
        this.friend = flag;
    }

    public boolean isBlacklisted() {
        return this.blacklisted;
    }

    public void setBlacklisted(boolean flag) {
        this.blacklisted = flag;
    }

    public String getDigitId() {
        return this.digitId;
    }

    public void setDigitId(String value) {
        this.digitId = value;
    }

    public void setSectionName(String value) {
        this.sectionName = value;
    }

    @Nullable
    public ViewDataItem getItem(int level) {
        return this.items.get(Integer.valueOf(level));
    }

    @NonNull
    public ViewDataItem getOrCreateItem(int seqNo) {
        ViewDataItem item = this.items.get(Integer.valueOf(seqNo));
        if (item == null) {
            // A new item takes height, the second part of this object's key, as its group id and
            // seqNo as its position.
            item = new ViewDataItem(height, seqNo);
        }
        // The put runs for found and newly built items alike.
        this.items.put(Integer.valueOf(seqNo), item);
        return item;
    }

    /** The item kept for a group, found by the group's hash key. */
    @Nullable
    public ViewDataItem getRelatedItem(String groupKey) {
        // A null key returns null without parsing. Otherwise HashKeys.getId extracts the id part
        // for the lookup.
        return groupKey == null ? null : getItem(HashKeys.getId(groupKey));
    }

    public boolean removeItem(int level) {
        return this.items.remove(Integer.valueOf(level)) != null;
    }

    @NonNull
    public IndexedMap<Integer, ViewDataItem> getItems() {
        return this.items.copy();
    }

    @NonNull
    public LinkedList<Integer> getKeys() {
        return this.items.keys();
    }

    @NonNull
    public LinkedList<ViewDataItem> getValues() {
        return this.items.values();
    }

    public boolean hasItem(int id) {
        return this.items.containsKey(Integer.valueOf(id));
    }

    public int getSize() {
        return this.items.size();
    }

    @Nullable
    public String getItemText(int id) {
        ViewDataItem item = this.items.get(Integer.valueOf(id));
        if (item == null) {
            return null;
        }
        // Returns the URL held in the item's ItemInfo, through ViewDataItem.getKeyText.
        return item.getKeyText();
    }

    public boolean sharesAnyItem(ViewDataGroup other) {
        // Stops at the first key of this group that the other group also holds. A null other
        // group, or an empty one on either side, gives false.
        if (other != null) {
            IndexedMap<Integer, ViewDataItem> otherItems = other.items;
            Iterator<Integer> it = this.items.keys().iterator();
            while (it.hasNext()) {
                if (otherItems.containsKey(Integer.valueOf(it.next().intValue()))) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getItemName(int id) {
        ViewDataItem item = this.items.get(Integer.valueOf(id));
        if (item == null) {
            // A missing item falls back to the group's own text. A present item returns its label
            // even when the label is null.
            return getText();
        }
        return item.getLabel();
    }
}
