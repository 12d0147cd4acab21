/*
 * Holds a list of GroupViewData items that also serves as the child source of an expandable list.
 * A child at a given position is looked up through getGroup, the child count is the item count,
 * and the list starts expanded.
 */
package com.taltevan.viewData;

import com.taltevan.adapter.expandable.model.ChildPosition;

public class GroupListViewData extends ListViewData<GroupViewData> implements ChildPosition {

    @Override
    public Object getChildByPosition(int childPosition) {
        return getGroup(childPosition);
    }

    public GroupListViewData(int itemCount) {
        super(105, itemCount);
    }

    @Override
    public int getChildSize() {
        // Valid child positions run from 0 to getCount() - 1.
        return getCount();
    }

    /**
     * Returns the item as a GroupViewData, so anything that is not a GroupViewData throws ClassCastException.
     */
    public GroupViewData getGroup(int childPosition) {
        return getItemAt(childPosition);
    }

    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }

    public int getItemType(int position) {
        // Returns where the position sits in the sequence of item keys, not the key or the item
        // itself.
        return items.keys().indexOf(position);
    }
}
