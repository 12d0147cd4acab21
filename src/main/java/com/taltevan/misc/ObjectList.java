package com.taltevan.misc;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of objects.
 */
public class ObjectList<T> extends ArrayList<T> {

    public T first() {
        return isEmpty() ? null : get(0);
    }

    /** A copy of the items. */
    public List<T> toList() {
        return new ArrayList<>(this);
    }
}
