/*
 * Rebinds the visible rows of an attached expandable list each time scrolling comes to rest.
 * attach installs the scroll listener and remembers the list. rebindVisible walks the on-screen
 * child views, converts each flat position into group or child coordinates, and hands the view to
 * onLoadGroup or onLoadChild.
 */
package com.taltevan.misc;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * Rebinds the rows an expandable list shows once scrolling stops, so their avatars (loaded while
 * the list was moving) appear. Subclasses bind a row again and map an object key to its
 * {group, child} position.
 */
public abstract class AvatarLoader<T> {
    protected final Context context;
    private ExpandableListView listView = null;

    public AvatarLoader(Context context) {
        this.context = context;
    }

    protected abstract int[] getPositions(T key);

    protected abstract void onLoadGroup(View container, int position);

    protected abstract void onLoadChild(View view, int groupPosition, int childPosition);

    public void attach(ExpandableListView list) {
        listView = list;
        // This replaces any scroll listener already set on the list.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    rebindVisible();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void rebindVisible() {
        if (listView == null) {
            return;
        }
        int first = listView.getFirstVisiblePosition();
        for (int i = 0; i < listView.getChildCount(); i++) {
            // Child views are indexed from 0, so first + i gives the flat position of the i-th
            // visible view.
            long packed = listView.getExpandableListPosition(first + i);
            int type = ExpandableListView.getPackedPositionType(packed);
            int group = ExpandableListView.getPackedPositionGroup(packed);
            // Positions of the null type, such as headers or footers, match neither branch and are
            // skipped.
            if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                onLoadGroup(listView.getChildAt(i), group);
            } else if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                onLoadChild(listView.getChildAt(i), group, ExpandableListView.getPackedPositionChild(packed));
            }
        }
    }
}
