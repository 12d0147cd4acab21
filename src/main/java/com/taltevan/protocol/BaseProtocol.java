package com.taltevan.protocol;

import com.taltevan.core.CoService;
import com.taltevan.net.CCProtocolHandler;
import com.taltevan.net.PacketReader;
import com.taltevan.net.PacketWriter;

/**
 * One server command (frame layout in net/PacketWriter). The network loop keeps one instance per
 * command id: a request sets its fields, calls send(), and onSend writes them into the body; a
 * reply or push with this id reaches onRespond(seq, reader) on the network thread.
 */
public abstract class BaseProtocol {
    protected CoService m_service;
    protected CCProtocolHandler mProtocolHandler;
    private final int cmdId;

    /** 0 no request out, 1 waiting for the reply, 2 reply arrived. */
    private int replyState = 0;

    public BaseProtocol(int cmdId, CoService service) {
        this.cmdId = cmdId;
        this.m_service = service;
    }

    public int getCmdId() {
        return cmdId;
    }

    public void setProtocolHandler(CCProtocolHandler handler) {
        this.mProtocolHandler = handler;
    }

    /** Writes the body; false means nothing is sent. */
    protected boolean onSend(PacketWriter writer) {
        return false;
    }

    protected void onRespond(PacketReader reader) {
    }

    /** seq is the tag the request was sent with (0 for a push); the result is only logged. */
    protected boolean onRespond(int seq, PacketReader reader) {
        onRespond(reader);
        return true;
    }

    /** Writes the body of a request with the given sub-command (-1: none). */
    public boolean writeBody(int sub, PacketWriter writer) {
        return onSend(writer);
    }

    /** Called by the network loop for each frame with this command id. */
    public boolean handleReply(int seq, PacketReader reader) {
        try {
            return onRespond(seq, reader);
        } finally {
            synchronized (this) {
                replyState = 2;
                notifyAll();
            }
        }
    }

    public void send() {
        sendPacket(-1, false, 0);
    }

    /** Sends a request; without a tag the connection numbers it. */
    protected boolean sendPacket(int sub, boolean tagged, int tag) {
        if (mProtocolHandler == null) {
            return false;
        }
        synchronized (this) {
            replyState = 1;
        }
        boolean sent = mProtocolHandler.send(this, sub, tagged, tag);
        if (!sent) {
            synchronized (this) {
                replyState = 0;
            }
        }
        return sent;
    }

    /**
     * Blocks until the reply to the last request arrives or ms pass; true if it arrived. Must not
     * run on the network thread.
     */
    public synchronized boolean WaitForReply(long ms) {
        long deadline = System.currentTimeMillis() + ms;
        while (replyState == 1) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return replyState == 2;
    }
}
