package com.zallarix.audio.manager;

/**
 * Stand-in for the call info of the maker's real-time audio SDK, under its obfuscated name (see
 * j); EngineParams fills it. Getters: c() network type, e() user id, f() room key, g() channel,
 * h() room type, i() room source, j() server address, k() server port.
 */
public class e {

    protected int codecVersion;
    protected int voiceType;
    protected int netType;
    protected int peerUid;
    protected String userId;
    protected String roomKey;
    protected int channelId;
    protected int roomType;
    protected int roomSource;
    protected String serverIp;
    protected int serverPort;

    public int c() {
        return netType;
    }

    public String e() {
        return userId;
    }

    public String f() {
        return roomKey;
    }

    public int g() {
        return channelId;
    }

    public int h() {
        return roomType;
    }

    public int i() {
        return roomSource;
    }

    public String j() {
        return serverIp;
    }

    public int k() {
        return serverPort;
    }
}
