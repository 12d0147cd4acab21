package com.taltevan.objects;

import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;

/**
 * One letter of a member list's index: the letter, its position, and the members filed under
 * it (id to name), sorted by name.
 */
public class NameIndex {
    private final String name;
    private final int index;
    private final IndexedMap<Integer, String> entries = new IndexedMap<>();

    public NameIndex(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    /** The bucket's position among the letter buckets. */
    public int getKey() {
        return index;
    }

    public int getIndex() {
        return index;
    }

    public void put(int id, String memberName) {
        entries.put(id, memberName);
    }

    public void sortEntries() {
        entries.sort(new ItemComparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.compareToIgnoreCase(b);
            }
        });
    }

    public int size() {
        return entries.size();
    }

    public IndexedMap<Integer, String> getEntries() {
        return entries;
    }
}
