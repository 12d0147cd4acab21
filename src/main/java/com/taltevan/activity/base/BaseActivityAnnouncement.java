package com.taltevan.activity.base;

import com.taltevan.activity.BaseActivity;

/**
 * Base of the login screen: a plain BaseActivity; the screen overrides its hooks.
 */
public abstract class BaseActivityAnnouncement extends BaseActivity {
}
