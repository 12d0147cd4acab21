package com.taltevan.chatMsg;

import com.taltevan.core.CoService;
import com.taltevan.processPM.PmRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages of one chat held by the service, keyed by fingerprint and kept in time order
 * (timestamp, then client time). Day keys group messages by date: "2024.01.15" is 20240115.
 */
public class ChatMsgList {
    private final Map<String, ChatMessage> byFingerprint = new LinkedHashMap<>();
    private final ArrayList<ChatMessage> ordered = new ArrayList<>();

    private static final Comparator<ChatMessage> TIME_ORDER = new Comparator<ChatMessage>() {
        @Override
        public int compare(ChatMessage a, ChatMessage b) {
            if (a.getTimestamp() != b.getTimestamp()) {
                return a.getTimestamp() < b.getTimestamp() ? -1 : 1;
            }
            return a.getClientTime() < b.getClientTime() ? -1 : (a.getClientTime() == b.getClientTime() ? 0 : 1);
        }
    };

    /** Adds or replaces the message with the same fingerprint. */
    public synchronized void add(ChatMessage msg) {
        if (msg == null) {
            return;
        }
        ChatMessage old = byFingerprint.put(msg.getFingerprint(), msg);
        if (old != null) {
            ordered.remove(old);
        }
        int pos = Collections.binarySearch(ordered, msg, TIME_ORDER);
        ordered.add(pos < 0 ? -pos - 1 : pos + 1, msg);
    }

    public synchronized void addAll(ChatMsgList other) {
        if (other == null || other == this) {
            return;
        }
        for (ChatMessage msg : other.snapshot()) {
            add(msg);
        }
    }

    private synchronized List<ChatMessage> snapshot() {
        return new ArrayList<>(ordered);
    }

    public synchronized void clear() {
        byFingerprint.clear();
        ordered.clear();
    }

    public synchronized int size() {
        return ordered.size();
    }

    public synchronized boolean containsFp(String fingerprint) {
        return fingerprint != null && byFingerprint.containsKey(fingerprint);
    }

    public synchronized ChatMessage getByFingerprint(String fingerprint) {
        return fingerprint == null ? null : byFingerprint.get(fingerprint);
    }

    /** Finds a message by its server id. */
    public synchronized ChatMessage getById(int id) {
        for (ChatMessage msg : ordered) {
            if (msg.getPosition() == id) {
                return msg;
            }
        }
        return null;
    }

    public synchronized ChatMessage removeByFp(String fingerprint) {
        ChatMessage msg = fingerprint == null ? null : byFingerprint.remove(fingerprint);
        if (msg != null) {
            ordered.remove(msg);
        }
        return msg;
    }

    public synchronized ChatMessage getOldest() {
        return ordered.isEmpty() ? null : ordered.get(0);
    }

    public synchronized ChatMessage getNewest() {
        return ordered.isEmpty() ? null : ordered.get(ordered.size() - 1);
    }

    /** The server ids of the messages, oldest first. */
    public synchronized List<Integer> getIds() {
        List<Integer> ids = new ArrayList<>();
        for (ChatMessage msg : ordered) {
            ids.add(msg.getPosition());
        }
        return ids;
    }

    /** The newest message's time, used to order chats; 0 when empty. */
    public synchronized int getSortKey() {
        ChatMessage newest = getNewest();
        return newest == null ? 0 : newest.getTimestamp();
    }

    /** The messages by fingerprint, oldest first. */
    public synchronized Map<String, ChatMessage> getMessages() {
        Map<String, ChatMessage> map = new LinkedHashMap<>();
        for (ChatMessage msg : ordered) {
            map.put(msg.getFingerprint(), msg);
        }
        return map;
    }

    public synchronized String dump() {
        StringBuilder sb = new StringBuilder("size=").append(ordered.size());
        for (ChatMessage msg : ordered) {
            sb.append(", ").append(msg.getPosition()).append('/').append(msg.getFingerprint());
        }
        return sb.toString();
    }

    /**
     * Puts every message into one PmRequest (sub 4, insert) for the chat hashKey, one group per day;
     * null when the list is empty.
     */
    public synchronized PmRequest toPm(String hashKey) {
        if (ordered.isEmpty()) {
            return null;
        }
        PmRequest pm = PmRequest.createWithSubCmd(4);
        pm.setHashKey(hashKey);
        int group = 0;
        int i = 0;
        while (i < ordered.size()) {
            int day = ordered.get(i).getDayKey();
            pm.setGroupTotal(group++, day);
            int n = 0;
            while (i < ordered.size() && ordered.get(i).getDayKey() == day) {
                pm.setFromChatMessage(n++, ordered.get(i++));
            }
            pm.setGroupMsgCount(n);
        }
        pm.resetGroupIndex();
        return pm;
    }

    /** Sends the list to the UI as the messages of hashKey. */
    public void updateHashKey(String hashKey, boolean jumpTarget, boolean roamUp) {
        PmRequest pm = toPm(hashKey);
        CoService service = CoService.getInstance();
        if (pm != null && service != null) {
            pm.setJumpTarget(jumpTarget);
            pm.setRoamUp(roamUp);
            service.sendPM(pm);
        }
    }

    /** "yyyy.MM.dd" to its day key, e.g. "2024.01.15" to 20240115; -1 when it does not parse. */
    public static int toDayKey(String date) {
        if (date == null) {
            return -1;
        }
        String[] parts = date.trim().split("\\.");
        if (parts.length != 3) {
            return -1;
        }
        try {
            return Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The "yyyy.MM.dd" label of a day key; "" for keys that are no date. */
    public static String getTypeName(int dayKey) {
        int year = dayKey / 10000;
        int month = dayKey / 100 % 100;
        int day = dayKey % 100;
        if (dayKey < 0 || month < 1 || month > 12 || day < 1 || day > 31) {
            return "";
        }
        return String.format(java.util.Locale.US, "%04d.%02d.%02d", year, month, day);
    }
}
