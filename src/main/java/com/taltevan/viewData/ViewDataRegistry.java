/*
 * Holds StickerViewData objects in an IndexedMap keyed by string, with counted, positional and
 * key-based access and a sort that reorders them by pixel width.
 */
package com.taltevan.viewData;

import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;

public class ViewDataRegistry {
    private IndexedMap<String, StickerViewData> viewDatas = null;
    private boolean enabled = true;

    public ViewDataRegistry() {
        this.viewDatas = new IndexedMap<>();
    }

    public void addViewData(String key, StickerViewData viewData) {
        this.viewDatas.put(key, viewData);
    }

    public int getCount() {
        return this.viewDatas == null ? 0 : this.viewDatas.size();
    }

    public StickerViewData getViewDataAt(int position) {
        // Positions at or past the count give null. Negative positions are passed straight to
        // valueAt.
        if (position >= getCount()) {
            return null;
        }
        return this.viewDatas.valueAt(position);
    }

    public int indexOfKey(String key) {
        return this.viewDatas.indexOfKey(key);
    }

    public void sortByOrder() {
        this.viewDatas.sort(new ItemComparator<StickerViewData>() {
            @Override
            public int compare(StickerViewData lhs, StickerViewData rhs) {
                // Ascending by pixel width. For example, widths 40 and 20 put 20 first, and
                // entries never given a width keep -1 and sort ahead of them.
                return lhs.getPixelWidth() - rhs.getPixelWidth();
            }
        });
    }
}
