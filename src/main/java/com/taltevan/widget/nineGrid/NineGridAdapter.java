/*
 * Base for adapters that feed item views to a nine-grid view: it holds the media items, caps the
 * reported count at nine, and on refresh asks the attached view to rebuild its cells.
 */
package com.taltevan.widget.nineGrid;

import android.view.View;
import android.view.ViewGroup;

import com.taltevan.misc.IndexedMap;
import com.taltevan.viewData.mediadata.MediaItem;

public abstract class NineGridAdapter {
    protected  NineGridView  gridView = null;  //有可能为null

    protected IndexedMap<String, MediaItem> images = new IndexedMap<>();

    protected NineGridAdapter() {
    }

    public void attachView(NineGridView child) {
        gridView = child;
    }
    public int getCount() {
        // Twelve stored items report 9, so the grid builds cells only for positions 0 to 8.
        return images.size() <= 9 ? images.size() : 9;
    }

    public void refresh() {
        if(gridView != null) {
            gridView.updateChildren();
        }
    }

    public abstract View getView(int position, View convertView, ViewGroup parent);
}
