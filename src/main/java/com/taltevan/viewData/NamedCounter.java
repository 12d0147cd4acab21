/*
 * Pairs a name that can be changed with a count that starts at 0 and goes up by one on each
 * increment call.
 */
package com.taltevan.viewData;

public class NamedCounter {
    private String name;
    private int count = 0;

    public NamedCounter(String key) {
        name = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String key) {
        name = key;
    }

    public int getCount() {
        return count;
    }

    public void increment() {
        ++count;
    }
}
