package com.taltevan.net;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;

/**
 * Network figures of the current voice call: where it runs, how long, and the packets sent and
 * received as the audio engine reports them; reporting is on from the first report of a call.
 */
public class VoiceStatsTracker {
    private final CoService service;
    private String serverIp;
    private int serverPort;
    private String userId;
    private String roomKey;
    private int netType;
    private int channelId;
    private int roomType;
    private int roomSource;
    private int duration;
    private int sentPackets;
    private int receivedPackets;
    private String lastStats;
    private boolean reporting;

    public VoiceStatsTracker(CoService service) {
        this.service = service;
    }

    public void setCallInfo(String serverIp, int serverPort, String userId, String roomKey, int netType,
                            int channelId, int roomSource, int roomType) {
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.userId = userId;
        this.roomKey = roomKey;
        this.netType = netType;
        this.channelId = channelId;
        this.roomSource = roomSource;
        this.roomType = roomType;
        this.duration = 0;
        this.sentPackets = 0;
        this.receivedPackets = 0;
    }

    public boolean isReporting() {
        return reporting;
    }

    public void setReporting(boolean reporting) {
        this.reporting = reporting;
    }

    public void setDuration(int seconds) {
        this.duration = seconds;
    }

    /** A report arrived: the call is being measured. */
    public void refresh() {
        reporting = true;
    }

    public void updatePackCount(int sent, int received, String stats) {
        this.sentPackets = sent;
        this.receivedPackets = received;
        this.lastStats = stats;
        TaltevanLog.debug("rtv stats " + serverIp + ":" + serverPort + " room=" + roomKey + " channel=" + channelId
                + " net=" + netType + " t=" + duration + " sent=" + sent + " recv=" + received + " " + stats);
    }
}
