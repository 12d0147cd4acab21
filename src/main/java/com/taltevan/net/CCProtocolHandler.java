package com.taltevan.net;

import android.util.SparseArray;

import com.taltevan.misc.TaltevanLog;
import com.taltevan.protocol.BaseProtocol;

/**
 * Keeps the one protocol instance per command id, frames requests onto the connection and hands
 * each received frame to its protocol.
 */
public class CCProtocolHandler {
    private final SparseArray<BaseProtocol> protocols = new SparseArray<>();
    private final ConnectionManager connection;
    private int seq = 0;
    /** 0 not logged in, 1 logged in (set by the login reply). */
    private volatile int curState = 0;
    private volatile boolean finishLogin = false;

    public CCProtocolHandler(ConnectionManager connection) {
        this.connection = connection;
    }

    public synchronized void register(BaseProtocol protocol) {
        protocols.put(protocol.getCmdId(), protocol);
        protocol.setProtocolHandler(this);
    }

    public synchronized BaseProtocol getCCProtocol(int id) {
        return protocols.get(id);
    }

    public void setCurState(int state) {
        curState = state;
    }

    public int getCurState() {
        return curState;
    }

    public void setIsFinishLogin(boolean finished) {
        finishLogin = finished;
    }

    /** Frames and queues a request; false if the body is empty by choice or there is no link. */
    public boolean send(BaseProtocol protocol, int sub, boolean tagged, int tag) {
        int number;
        synchronized (this) {
            seq = seq == Integer.MAX_VALUE ? 1 : seq + 1;
            number = tagged ? tag : seq;
        }
        PacketWriter writer = new PacketWriter(protocol.getCmdId(), number);
        if (!protocol.writeBody(sub, writer)) {
            return false;
        }
        return connection.write(writer.getBytes());
    }

    /** A received frame, on the network thread. */
    public void dispatch(int cmd, int seq, byte[] body) {
        BaseProtocol protocol = getCCProtocol(cmd);
        if (protocol == null) {
            TaltevanLog.warn("CCProtocolHandler: no protocol for command " + cmd);
            return;
        }
        try {
            if (!protocol.handleReply(seq, new PacketReader(body))) {
                TaltevanLog.debug("CCProtocolHandler: command " + cmd + " reply not handled");
            }
        } catch (RuntimeException e) {
            TaltevanLog.error("CCProtocolHandler", e);
        }
    }

    /** The connection ended: not logged in any more. */
    public void reset() {
        curState = 0;
        finishLogin = false;
    }
}
