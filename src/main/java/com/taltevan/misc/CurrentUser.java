package com.taltevan.misc;

/**
 * The signed-in user's id, set by LoginHelper.prepare() once the user's data is loaded.
 */
public class CurrentUser {
    public static int uid = 0;
}
