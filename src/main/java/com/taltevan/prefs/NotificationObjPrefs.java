/*
 * Saves integer values for notification-related objects under "obj_"+key in a per-user file,
 * "notification_obj_msg_" plus the session's user id. The static methods read the current user
 * from the CoService and go through one cached wrapper.
 */
package com.taltevan.prefs;

import android.content.Context;

import com.taltevan.core.CoService;

/**
 * 通知框中相关对象信息存储
 */
public class NotificationObjPrefs extends BasePrefs {

    private static NotificationObjPrefs instance = null;

    /**
     * Holds the uid the cached wrapper was built for, which getInstance compares against.
     */
    private int notificationId = 0;

    private NotificationObjPrefs(Context context, int uid) {
        super(context, "notification_obj_msg_" + uid);
        this.notificationId = uid;
    }

    private static NotificationObjPrefs getInstance(Context context, int uid) {
        // The wrapper is rebuilt whenever the session's user id differs from the cached one.
        if (null == NotificationObjPrefs.instance || instance.notificationId != uid) {
            NotificationObjPrefs.instance = new NotificationObjPrefs(context, uid);
        }
        return NotificationObjPrefs.instance;
    }

    public static void setObj(CoService coService, String key, int value) {
        NotificationObjPrefs
                .getInstance(coService, coService.getUserSession().userId)
                .putObjValue(key, value);
    }

    public static int getObj(CoService coService, String key) {
        return NotificationObjPrefs
                .getInstance(coService, coService.getUserSession().userId)
                .getObjValue(key);
    }

    private void putObjValue(String key, int value) {
        this.putInt3("obj_" + key, value);
    }

    private int getObjValue(String key) {
        // getInt returns -1 for a key that was never written.
        return this.getInt("obj_" + key);
    }
}
