/*
 * Decides once per key whether a guide bubble should be shown for the current user. It reads the
 * stored answer through PrefsHelper, caches it in memory, and records when a guide has been shown.
 * setUid must be called with a value of 0 or more first; until then both calls log and do nothing.
 */
package com.taltevan.objmgr.channel;

import android.content.Context;

import com.taltevan.misc.TaltevanLog;
import com.taltevan.storage.PrefsHelper;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class GuideBubbleMgr {

    private int uid;

    /**
     * Not keyed by uid, so clearCache is needed after setUid switches to another user.
     */
    private Hashtable<String,Boolean> guideCache;

    private final List<String> excludedKeys = Arrays.asList("snap_chat_red_pot",
            "video_call", "short_video", "1/", "2/", "3/", "4/", "5/", "6/",
            "guide_enterprise_status", "guide_ban_chat0");

    public GuideBubbleMgr() {
        this.uid = -1;
        guideCache = new Hashtable<>();
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean shouldShowGuide(Context context, String key) {
        if (uid < 0) {
            TaltevanLog.error("debugTest", "FunctionGuideMgr(isNeedShowGuideBubble) :uid not init ");
            return false;
        }

        Boolean result = guideCache.get(key);
        if (result != null) {
            return result;
        }

        // Excluded keys are checked after the cache but are never cached themselves, so they
        // always give false.
        if(excludedKeys != null && excludedKeys.contains(key)) {
            return false;
        }

        result = PrefsHelper.getInstance(context).needShowGuide(key, uid);
        guideCache.put(key, result);
        return result;
    }

    public void setGuideShown(Context context, String guideHash) {
        if (uid < 0) {
            TaltevanLog.error("debugTest", "FunctionGuideMgr(setShownGuideBubble) :uid not init ");
            return;
        }

        // Only a key already read as true by shouldShowGuide is written. The cache flips to false
        // before the store is updated.
        Boolean result = guideCache.get(guideHash);
        if (result == null) {
            TaltevanLog.error("debugTest", "FunctionGuideMgr(setShownGuideBubble) :no init quit operation ");
            return;
        }

        if (!result) {
            TaltevanLog.error("debugTest", "FunctionGuideMgr(setShownGuideBubble) :guide ever");
            return;
        }

        guideCache.put(guideHash, false);
        PrefsHelper.getInstance(context).markGuideShown(guideHash, uid);
    }

    public void clearCache() {
        guideCache.clear();
    }

}
