package com.taltevan.misc;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * A map that keeps its keys in order, so entries are read by key and by position. put() keeps an
 * existing key where it stands and appends a new one; keys() and values() are fresh lists in key
 * order (callers take keys() as a snapshot and remove from it while they update the map). Its
 * methods are synchronized: the network thread fills maps that the main thread reads.
 */
public class IndexedMap<K, V> {
    private final LinkedList<K> keys = new LinkedList<>();
    private final HashMap<K, V> map = new HashMap<>();

    public synchronized int size() {
        return keys.size();
    }

    public synchronized void clear() {
        keys.clear();
        map.clear();
    }

    public synchronized boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public synchronized boolean containsValue(V value) {
        return map.containsValue(value);
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        if (!map.containsKey(key)) {
            keys.add(key);
        }
        return map.put(key, value);
    }

    /** Puts the entry and moves its key to the end. */
    public synchronized V putLast(K key, V value) {
        if (map.containsKey(key)) {
            keys.remove(key);
        }
        keys.add(key);
        return map.put(key, value);
    }

    /** Puts the entry at position index (clamped to the ends), moving the key if present. */
    public synchronized V insert(K key, int index, V value) {
        if (map.containsKey(key)) {
            keys.remove(key);
        }
        keys.add(Math.max(0, Math.min(index, keys.size())), key);
        return map.put(key, value);
    }

    /** Adds the key with no value yet, unless it is present. */
    public synchronized void addKey(K key) {
        if (!map.containsKey(key)) {
            keys.add(key);
            map.put(key, null);
        }
    }

    public synchronized V remove(K key) {
        if (!map.containsKey(key)) {
            return null;
        }
        keys.remove(key);
        return map.remove(key);
    }

    public synchronized V removeAt(int index) {
        return map.remove(keys.remove(index));
    }

    public synchronized V removeFirst() {
        return keys.isEmpty() ? null : removeAt(0);
    }

    public synchronized V removeLast() {
        return keys.isEmpty() ? null : removeAt(keys.size() - 1);
    }

    public synchronized K keyAt(int index) {
        return keys.get(index);
    }

    /** The value at position index; null outside the list (a list's row tapped as it changes). */
    public synchronized V valueAt(int index) {
        return index < 0 || index >= keys.size() ? null : map.get(keys.get(index));
    }

    public synchronized int indexOfKey(K key) {
        return keys.indexOf(key);
    }

    public synchronized int indexOfValue(V value) {
        int index = 0;
        for (K key : keys) {
            V v = map.get(key);
            if (v == null ? value == null : v.equals(value)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public synchronized K firstKey() {
        return keys.isEmpty() ? null : keys.getFirst();
    }

    public synchronized K lastKey() {
        return keys.isEmpty() ? null : keys.getLast();
    }

    public synchronized V first() {
        return keys.isEmpty() ? null : map.get(keys.getFirst());
    }

    public synchronized V last() {
        return keys.isEmpty() ? null : map.get(keys.getLast());
    }

    /** A copy of the key order. */
    public synchronized LinkedList<K> keys() {
        return new LinkedList<>(keys);
    }

    public synchronized LinkedList<V> values() {
        LinkedList<V> list = new LinkedList<>();
        for (K key : keys) {
            list.add(map.get(key));
        }
        return list;
    }

    public synchronized IndexedMap<K, V> copy() {
        IndexedMap<K, V> result = new IndexedMap<>();
        result.keys.addAll(keys);
        result.map.putAll(map);
        return result;
    }

    /** Orders the entries by their values (stable). */
    public synchronized void sort(final Comparator<? super V> comparator) {
        Collections.sort(keys, new Comparator<K>() {
            @Override
            public int compare(K a, K b) {
                return comparator.compare(map.get(a), map.get(b));
            }
        });
    }
}
