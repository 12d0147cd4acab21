package com.zallarix.audio.manager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the client of the maker's real-time audio SDK, under its obfuscated name (see j).
 * The native voice engine is not rebuilt: no sound is captured, sent or played. The client keeps
 * its state and answers as the engine does: binding tells the service listener it is connected,
 * a started call on a logged-in engine is authenticated at once (AUTH_SUCCESS for its channel),
 * and the volume is the given floor, as nothing is heard.
 */
public class c {

    private j.a serviceListener;
    private boolean bound;
    private j.b events;
    private g config;
    private final Map<String, String> settings = new HashMap<String, String>();
    private boolean micEnabled = true;
    private int activeChannel = -1;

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

    /** The current volume: nothing is captured, so the floor. */
    public int b(int minVolume) {
        return minVolume;
    }

    /** Sends extra information to the call's peers; 0 when a call is going to carry it. */
    public int a(int msgType, String json, int target) {
        return activeChannel == -1 ? -1 : 0;
    }
}
