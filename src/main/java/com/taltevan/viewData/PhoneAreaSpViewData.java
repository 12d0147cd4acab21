/*
 * Holds a titled linked list of strings that doubles as an expandable-list group. Its children are
 * the list's own elements, looked up by index, and the group starts expanded.
 */
package com.taltevan.viewData;

import com.taltevan.adapter.expandable.model.ChildPosition;

import java.util.LinkedList;

public class PhoneAreaSpViewData extends LinkedList<String> implements ChildPosition<String> {

    private String mTitle;

    public PhoneAreaSpViewData(String title){
        this.mTitle = title;
    }

    public String getTitle(){
        return mTitle;
    }

    @Override
    public int getChildSize() {
        return this.size();
    }

    @Override
    public String getChildByPosition(int childPosition) {
        // A childPosition out of range throws IndexOutOfBoundsException from LinkedList.get.
        return this.get(childPosition);
    }

    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }
}
