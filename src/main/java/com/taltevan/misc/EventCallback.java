package com.taltevan.misc;

/**
 * Told of a named event (such as an activity's "onDestroy") with its arguments.
 */
public interface EventCallback {
    void onEvent(Object... args);
}
