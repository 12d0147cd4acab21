package com.zallarix.audio.manager;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the client of the maker's real-time audio SDK, under its obfuscated name (see j).
 * The native voice engine is not rebuilt: no sound is captured, sent or played. The client keeps
 * its state and answers as the engine does: binding tells the service listener it is connected,
 * a started call on a logged-in engine is authenticated at once (AUTH_SUCCESS for its channel),
 * and a recorded call leaves its (empty) file, as nothing is heard.
 */
public class c {

    private j.a serviceListener;
    private boolean bound;
    private j.b events;
    private g config;
    private final Map<String, String> settings = new HashMap<String, String>();
    private boolean micEnabled = true;
    private int activeChannel = -1;
    private File recordFile;

    public void a(j.a listener) {
        this.serviceListener = listener;
    }

    /** Binds the engine service. */
    public void a(Context context) {
        bound = true;
        if (serviceListener != null) {
            serviceListener.a();
        }
    }

    public void a(String key, String value) {
        settings.put(key, value);
    }

    public void a(boolean enableMic, int channelId) {
        micEnabled = enableMic;
    }

    /** Logs the engine in with its config; events go to the callback. */
    public void a(j.b callback, g config) {
        this.events = callback;
        this.config = config;
    }

    /** Starts or resumes a call; 0 when started, -1 when the engine isn't bound and logged in. */
    public int a(e callInfo) {
        if (!bound || events == null || config == null) {
            return -1;
        }
        activeChannel = callInfo.g();
        events.a(activeChannel, VoiceTypesDef.AUTH_RESULT.AUTH_SUCCESS.value());
        return 0;
    }

    /** Pauses the call on a channel, or stops it for a reason; 0 when a call was going. */
    public int a(int channelOrReason) {
        if (activeChannel == -1) {
            return -1;
        }
        activeChannel = -1;
        return 0;
    }

    /** Logs the engine out. */
    public int a() {
        activeChannel = -1;
        events = null;
        config = null;
        return 0;
    }

    /**
     * Ends the recording of the call on a channel; 0 when one was kept in its file. The app calls it
     * as RealTimeAudioEngine.getVolume(channelId), whose one caller (RealTimeVoiceMgr.saveCallRecord)
     * keeps the record when it returns 0.
     */
    public int b(int channelId) {
        int kept = recordFile == null ? -1 : 0;
        recordFile = null;
        return kept;
    }

    /**
     * Records the call on a channel into the file at path (format 5); 0 when a call is going to
     * record. Nothing is captured, so the file is made and stays empty. The app calls it as
     * RealTimeAudioEngine.sendExtraInfo(recordPath, channelId), from RealTimeVoiceMgr's Record
     * (sub-command 32) and startRtvCall, with the record's path only.
     */
    public int a(int channelId, String path, int format) {
        if (activeChannel == -1) {
            return -1;
        }
        recordFile = new File(path);
        try {
            recordFile.getParentFile().mkdirs();
            recordFile.createNewFile();
        } catch (IOException e) {
            recordFile = null;
            return -1;
        }
        return 0;
    }
}
