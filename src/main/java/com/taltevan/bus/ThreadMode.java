package com.taltevan.bus;

/**
 * Thread on which EventBus calls a subscriber.
 */
public enum ThreadMode {
    MainThread
}
