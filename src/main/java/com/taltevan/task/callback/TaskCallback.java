package com.taltevan.task.callback;

/**
 * Visits the tasks of a manager; true stops the walk.
 */
public interface TaskCallback<T> {
    boolean visit(T item);
}
