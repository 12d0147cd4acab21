/*
 * Keeps objects in a two-level map, by kind and then by key. put makes a kind's inner map on first
 * use. get and remove return null for an unknown kind or key. Every method synchronizes on the
 * store, so calls never interleave.
 */
package com.taltevan.objects;

import java.util.HashMap;

/**
 * Objects kept by kind and key (for example the images being sent, kind 2, by their key).
 */
public class ObjectStore {
	private final HashMap<Integer, HashMap<String, Object>> kinds = new HashMap<Integer, HashMap<String, Object>>();

	public synchronized void put(int kind, String key, Object obj) {
		HashMap<String, Object> map = kinds.get(kind);
		if (map == null) {
			map = new HashMap<String, Object>();
			kinds.put(kind, map);
		}
		map.put(key, obj);
	}

	public synchronized Object get(int kind, String key) {
		HashMap<String, Object> map = kinds.get(kind);
		return map == null ? null : map.get(key);
	}

	public synchronized Object remove(int kind, String key) {
		HashMap<String, Object> map = kinds.get(kind);
		return map == null ? null : map.remove(key);
	}

	public synchronized void clear() {
		kinds.clear();
	}
}
