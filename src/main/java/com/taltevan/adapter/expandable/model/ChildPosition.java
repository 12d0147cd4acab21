package com.taltevan.adapter.expandable.model;

/**
 * One group of an expandable list: its children by position and whether it starts expanded.
 */
public interface ChildPosition<T> {
    int getChildSize();

    T getChildByPosition(int childPosition);

    boolean isInitiallyExpanded();
}
