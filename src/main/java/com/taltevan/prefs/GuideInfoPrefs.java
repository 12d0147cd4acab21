/*
 * Tracks version strings by type for the current user in a file named "sp_app_guide_info" plus the
 * session's user id, with one extra key for an update version.
 */
package com.taltevan.prefs;

import android.content.Context;

import com.taltevan.core.CoService;

public class GuideInfoPrefs extends BasePrefs {
    private GuideInfoPrefs(Context context, int userSessionId) {
        super(context, "sp_app_guide_info" + userSessionId);
    }

    /**
     * The CoService is passed as the Context, and its current session's userId selects the file; a
     * new wrapper is made on each call.
     */
    public static GuideInfoPrefs getInstance(CoService coService) {
        int userSessionId = coService.getUserSession().userId;
        return new GuideInfoPrefs(coService, userSessionId);
    }

    public void setVersion(int type, String version) {
        this.putString3("version_" + type, version);
    }

    public String getVersion(int type) {
        return this.getStringOrDefault("version_" + type, null);
    }

    public void setUpdateVersion(String version) {
        // A fixed key kept apart from the "version_"+type keys, so removeVersion never touches it.
        this.putString3("update_version_", version);
    }

    public String getUpdateVersion() {
        return this.getStringOrDefault("update_version_", null);
    }

    public void removeVersion(int type) {
        this.remove2("version_" + type);
    }

    public void removeUpdateVersion() {
        this.remove2("update_version_");
    }
}
