package com.taltevan.adapter.expandable;

/**
 * Hook told about each child row the adapter binds.
 */
public class ExpandableItemBinder {
    public interface Listener {
        void onChildBound(BaseViewHolder holder, int groupPosition, int childPosition, Object child);
    }
}
