package com.taltevan.adapter.expandable;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a group header row. A tap on the header expands or collapses the group unless the
 * holder is not expandable or is fixed.
 */
public class ExpandableGroupHolder extends RecyclerView.ViewHolder {
    public ExpandableGroupHolder(@NonNull View itemView) {
        super(itemView);
    }

    public boolean isExpandable() {
        return true;
    }

    public boolean isFixed() {
        return false;
    }

    /** Called after a tap changed the group's state; subclasses update their arrow. */
    public void onExpandChanged(boolean expand) {
    }
}
