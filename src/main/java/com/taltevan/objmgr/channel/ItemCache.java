/*
 * Wraps a Hashtable of placeholder items keyed by int: getItem returns the stored item or null,
 * and clearCache empties the table.
 */
package com.taltevan.objmgr.channel;

import com.taltevan.viewData.PlaceholderItem;

import java.util.Hashtable;

public class ItemCache {

	private Hashtable<Integer, PlaceholderItem> items = null;
	
	public ItemCache() {
		items = new Hashtable<Integer, PlaceholderItem>();
	}
	
	public PlaceholderItem getItem(int key) {
		if (items==null) {
			return null;
		}
		return items.get(key);
	}
	
	public void clearCache() {
		items.clear();
	}
	
}
