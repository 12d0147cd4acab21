/*
 * Caches response strings per request type, optionally per aid, in a file named "NsCacheData_"
 * plus the current user id. It keeps one wrapper and replaces it when the user changes.
 */
package com.taltevan.prefs;

import android.content.Context;

import com.taltevan.core.CoService;

public class NsCachePrefs extends BasePrefs {

    private static NsCachePrefs instance = null;

    /**
     * Sentinel meaning no wrapper has been built yet; the null check on instance covers first use
     * as well.
     */
    private static int cachedUserId = Integer.MIN_VALUE;

    private NsCachePrefs(Context context, int userId) {
        super(context, "NsCacheData_" + userId);
    }

    public static NsCachePrefs getInstance(CoService coService) {
        int userId = coService.getUserSession().userId;
        // Rebuilt when the session's user id differs, so each user's cache stays in its own file.
        if (null == instance || cachedUserId != userId) {
            instance = new NsCachePrefs(coService, userId);
            cachedUserId = userId;
        }
        return instance;
    }

    public void setCache(int requestType, String value) {
        // A null value is ignored and the old cache is kept; call removeCache to drop an entry.
        this.putString3(String.valueOf(requestType), value);
    }

    public String getCache(int requestType) {
        return this.getStringOrDefault(String.valueOf(requestType), null);
    }

    public void setCache(int requestType, int aid, String value) {
        // For requestType 3 and aid 12 the key is "3-12", which stays distinct from the plain "3"
        // key used by setCache(int, String).
        this.putString3(String.valueOf(requestType) + "-" + String.valueOf(aid), value);
    }

    public String getCache(int requestType, int aid) {
        return this.getStringOrDefault(String.valueOf(requestType) + "-" + String.valueOf(aid), null);
    }

    public void removeCache(int requestType) {
        this.remove2(String.valueOf(requestType));
    }

    public void removeCache(int requestType, int aid) {
        this.remove2(String.valueOf(requestType) + "-" + String.valueOf(aid));
    }

}
