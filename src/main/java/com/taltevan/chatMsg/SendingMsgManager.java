package com.taltevan.chatMsg;

import android.os.Handler;
import android.os.Looper;

import com.taltevan.core.CoService;
import com.taltevan.misc.TimeUtil;
import com.taltevan.protocol.SendChatProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tracks the normal chat messages sent through SendChatProtocol until the server confirms them
 * (MsgConfirmProtocol2). A message unconfirmed for 15 s is sent again; one older than 3 minutes
 * fails. The private chat counterpart is SafeSendingMsgManager.
 */
public class SendingMsgManager {
    private static final int RESEND_SECONDS = 15;
    private static final int FAIL_SECONDS = 3 * 60;

    private final CoService coService;
    private final Map<String, Entry> pending = new LinkedHashMap<>();
    /** Answers that came before their message was enqueued: it is sent first, so the server may be quicker. */
    private final Map<String, Runnable> early = new HashMap<>();
    /** Messages confirmed after they were sent again: the answers to their other sends come late and are dropped. */
    private final HashSet<String> confirmed = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (pollEntries()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private static class Entry {
        final String hashKey;
        final ChatMessage msg;
        long sentAt = System.currentTimeMillis();
        boolean resent = false;

        Entry(String hashKey, ChatMessage msg) {
            this.hashKey = hashKey;
            this.msg = msg;
        }
    }

    public SendingMsgManager(CoService coService) {
        this.coService = coService;
    }

    private static String key(String hashKey, int clientTime) {
        return hashKey + "&" + clientTime;
    }

    /** Starts waiting for the confirmation of a message just sent to hashKey. */
    public void enqueueSend(String hashKey, ChatMessage msg) {
        Runnable answer;
        synchronized (this) {
            boolean idle = pending.isEmpty();
            pending.put(key(hashKey, msg.getClientTime()), new Entry(hashKey, msg));
            confirmed.remove(key(hashKey, msg.getClientTime()));
            if (idle) {
                handler.postDelayed(poll, 1000);
            }
            answer = early.remove(key(hashKey, msg.getClientTime()));
        }
        if (answer != null) {
            answer.run();
        }
    }

    /**
     * The server's answer for the message sent to hashKey at clientTime: on success it takes the
     * server id and time and state 2, on failure state 3; either way it is saved and shown.
     */
    public void onSendResult(final String hashKey, final int clientTime, final int serverTime, final int reqMsgId,
                             final int serverId, final boolean success, final boolean sendListChanged) {
        Entry entry;
        synchronized (this) {
            entry = pending.remove(key(hashKey, clientTime));
            if (entry == null && confirmed.contains(key(hashKey, clientTime))) {
                return;
            } else if (entry == null) {
                early.put(key(hashKey, clientTime), new Runnable() {
                    @Override
                    public void run() {
                        onSendResult(hashKey, clientTime, serverTime, reqMsgId, serverId, success, sendListChanged);
                    }
                });
                return;
            } else if (entry.resent) {
                confirmed.add(key(hashKey, clientTime));
            }
        }
        ChatMessage msg = entry.msg;
        msg.setPendingId(success ? -1 : 0);
        msg.setCategory(sendListChanged ? 1 : 0);
        if (success) {
            msg.setPosition(serverId);
            msg.setTimestamp(serverTime);
        }
        coService.getChatMsgManager().updateState(msg, success ? 2 : 3, success ? 0 : -1);
    }

    /** Resends expired entries and fails stale ones; false once nothing is pending. */
    private boolean pollEntries() {
        ArrayList<Entry> resend = new ArrayList<>();
        ArrayList<Entry> failed = new ArrayList<>();
        synchronized (this) {
            long now = System.currentTimeMillis();
            for (Iterator<Entry> it = pending.values().iterator(); it.hasNext(); ) {
                Entry e = it.next();
                if (TimeUtil.getServerSeconds() - e.msg.getClientTime() > FAIL_SECONDS) {
                    it.remove();
                    failed.add(e);
                } else if (now - e.sentAt > RESEND_SECONDS * 1000L) {
                    e.sentAt = now;
                    e.resent = true;
                    resend.add(e);
                }
            }
        }
        for (Entry e : failed) {
            e.msg.setPendingId(0);
            coService.getChatMsgManager().updateState(e.msg, 3, -1);
        }
        for (Entry e : resend) {
            SendChatProtocol.sendMessage(coService, e.hashKey, e.msg);
        }
        synchronized (this) {
            return !pending.isEmpty();
        }
    }

    public synchronized void stop() {
        handler.removeCallbacks(poll);
        pending.clear();
        early.clear();
        confirmed.clear();
    }
}
