package com.zallarix.audio.manager;

/**
 * Stand-in for the call parameters of the maker's real-time audio SDK (see j): the call info e
 * under its own name, with its setters.
 */
public class EngineParams extends e {

    public void setCodecVersion(int codecVersion) {
        this.codecVersion = codecVersion;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public void setPeerUid(int peerUid) {
        this.peerUid = peerUid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRoomKey(String roomKey) {
        this.roomKey = roomKey;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public void setRoomSource(int roomSource) {
        this.roomSource = roomSource;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }
}
