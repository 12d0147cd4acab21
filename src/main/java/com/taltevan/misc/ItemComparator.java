package com.taltevan.misc;

import java.util.Comparator;

/**
 * Orders the items of an IndexedMap or ObjectList.
 */
public interface ItemComparator<T> extends Comparator<T> {
}
