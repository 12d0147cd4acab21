/*
 * An IndexedViewData with both key parts 0 that links into a tree. It has a parent id defaulting
 * to DEFAULT_INDEX, a list of child ids and an expanded flag. getSpecialType returns -2 at this
 * level.
 */
package com.taltevan.viewData;

import java.util.ArrayList;
import java.util.Hashtable;

public class SpecialViewData extends IndexedViewData {
    public static int DEFAULT_INDEX = -1000;
    private static Hashtable<Integer, Boolean> visibilityCache = new Hashtable<>();
    private ArrayList<Integer> childIds;
    private boolean expanded;

    private int parentId = DEFAULT_INDEX;

    /** The group this one sits in; DEFAULT_INDEX at the top. */
    public int getParentId() {
        return parentId;
    }

    public ArrayList<Integer> getChildIds() {
        return this.childIds;
    }

    public int getSpecialType() {
        return -2;
    }

    public void setExpanded(boolean expanded2) {
        this.expanded = expanded2;
    }

    protected SpecialViewData() {
        super(0, 0);
    }
}
