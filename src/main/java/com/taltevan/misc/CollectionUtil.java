/*
 * Null-safe emptiness check: a null collection counts as empty.
 */
package com.taltevan.misc;

import java.util.Collection;

public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
