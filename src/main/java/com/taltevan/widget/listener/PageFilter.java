package com.taltevan.widget.listener;

/**
 * Picks activities by class name, for the activity stack and the navigation entries. getType says
 * how the stack applies the filter; it is 0 unless a filter gives another.
 */
public abstract class PageFilter {
    public abstract boolean matches(String className);

    public int getType() {
        return 0;
    }
}
