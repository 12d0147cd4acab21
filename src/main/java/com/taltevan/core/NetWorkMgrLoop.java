/*
 * Registers itself as the connection's listener, so received frames pass from onPacket to the
 * CCProtocolHandler built on the same connection. startHeartbeat arms a 30 s timer, and each beat
 * checks the link, sends a heartbeat and arms the next timer, so the heartbeat runs only while
 * each beat re-arms it. onClosed cancels that timer, resets the handler and sets the process state
 * to 0; it runs from the connection, from a failed beat and from stop.
 */
package com.taltevan.core;

import com.taltevan.misc.TaltevanLog;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.ConnectionManager;
import com.taltevan.net.NetWorkStateMgr;
import com.taltevan.net.TimeoutListener;
import com.taltevan.protocol.BaseProtocol;
import com.taltevan.protocol.HeartbeatProtocol;

/**
 * The network loop: registers the protocols, dispatches received frames to them on the network
 * thread, and keeps a logged-in connection alive with a heartbeat (0x408) every 30 s; three
 * unanswered heartbeats, or a dropped connection, end the session (process state 0).
 */
public class NetWorkMgrLoop implements ConnectionManager.Listener {
    /**
     * Used both as the id of the heartbeat protocol in the handler and as the timer key.
     */
    private static final int HEARTBEAT_ID = 0x408;
    private static final long HEARTBEAT_MS = 30000;

    private final NetWorkStateMgr netStateManager;
    private final ConnectionManager connection;
    private final CCProtocolHandler handler;

    public NetWorkMgrLoop(NetWorkStateMgr netStateManager, ConnectionManager connection) {
        this.netStateManager = netStateManager;
        this.connection = connection;
        this.handler = new CCProtocolHandler(connection);
        // From here on the connection calls onPacket and onClosed on this object.
        connection.setListener(this);
    }

    public void register(BaseProtocol protocol) {
        handler.register(protocol);
    }

    public NetWorkMgrLoop getHandlerHolder() {
        return this;
    }

    public CCProtocolHandler getHandler() {
        return handler;
    }

    /** Starts the heartbeat once the login has been accepted. */
    public void startHeartbeat() {
        // The cast throws ClassCastException if the protocol registered under HEARTBEAT_ID is not
        // a HeartbeatProtocol.
        HeartbeatProtocol heartbeat = (HeartbeatProtocol) handler.getCCProtocol(HEARTBEAT_ID);
        if (heartbeat != null) {
            heartbeat.resetPending();
        }
        // Armed even when no heartbeat protocol is found; beat then returns without re-arming.
        scheduleHeartbeat();
    }

    private void scheduleHeartbeat() {
        // The key pair (HEARTBEAT_ID, null) must match the one onClosed cancels.
        connection.getTimerManager().start(HEARTBEAT_ID, null, HEARTBEAT_MS, new TimeoutListener() {
            @Override
            public void onTimeout(String key, long id) {
                beat();
            }
        });
    }

    private void beat() {
        HeartbeatProtocol heartbeat = (HeartbeatProtocol) handler.getCCProtocol(HEARTBEAT_ID);
        // Returning here arms no next timer, so the heartbeat stays off until startHeartbeat is
        // called again.
        if (heartbeat == null || connection.getState() != ConnectionManager.STATE_CONNECTED) {
            return;
        }
        if (heartbeat.isNetworkDown() || !netStateManager.isConnected()) {
            TaltevanLog.error("NetWorkMgrLoop: network down, closing the connection");
            connection.close();
            // Called directly, so the session ends here without waiting for the connection's own
            // callback.
            onClosed();
            return;
        }
        heartbeat.send();
        scheduleHeartbeat();
    }

    @Override
    public void onPacket(int cmd, int seq, byte[] body) {
        handler.dispatch(cmd, seq, body);
    }

    /** The connection ended: the session ends with it. */
    @Override
    public void onClosed() {
        connection.getTimerManager().cancel(HEARTBEAT_ID, null);
        handler.reset();
        CoService service = connection.getService();
        if (service != null) {
            service.getProcessStateManager().setState(0);
        }
    }

    public void stop() {
        // Stops every timer of the connection, not only the heartbeat.
        connection.getTimerManager().stop();
        connection.close();
        onClosed();
    }
}
