package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the real IM server: chat messages. Sending (SendChat 1056, acknowledged on
 * 1064), delivery (1063, at once or at the next login), history pages, read state, recall,
 * typing, the recent-chat list, media addresses, message search and private (end-to-end) chat.
 */
final class Chat {
    static final int RECALL_SECONDS = 120;

    private Chat() {
    }

    /** SendChat sub-commands by chat type; the rest of each body follows the raw content. */
    private static int chatTypeOf(int sub) {
        switch (sub) {
            case 0: case 5: case 8: case 16: case 17: case 18: case 20: case 21: case 22:
            case 27: case 28: case 31: case 32: case 33: case 13: case 25:
                return 0;
            case 1: case 23: case 24: case 29: case 30: case 34:
                return 1;
            case 36: case 37: case 39: case 40: case 41:
                return 8;
            default:
                return -1;
        }
    }

    static void register(StubServer srv) {
        Store st = srv.store;
        srv.on(1056, (s, seq, in) -> send(srv, s, seq, in));
        // MsgConfirm sub 1: the app confirms a delivered message (i8 cat, i32 chat, i32 id); one a
        // device of the user confirmed no longer waits for the user's next login
        srv.on(1063, (s, seq, in) -> {
            in.b();
            in.b();
            in.i();
            List<Store.Msg> waiting = st.offline.get(s.uid);
            if (waiting != null) {
                waiting.remove(st.messageById.get(in.i()));
            }
        });
        // History pages: friends 1578 sub 2, groups 1830 sub 1, channels 1822 sub 3 (sub 0: newest)
        srv.on(1578, (s, seq, in) -> {
            int sub = in.b();
            in.b();
            int friend = in.i();
            s.reply(1578, seq, new Wire.Out().b(sub).raw(history(st, s.uid, 0, friend, in).bytes()));
        });
        srv.on(1830, (s, seq, in) -> {
            int sub = in.b();
            int gid = in.i();
            in.b();
            s.reply(1830, seq, new Wire.Out().b(sub).raw(history(st, s.uid, 1, gid, in).bytes()));
        });
        srv.on(1822, (s, seq, in) -> {
            int sub = in.b();
            int cid = in.i();
            in.b();
            s.reply(1822, seq, new Wire.Out().b(sub).raw(history(st, s.uid, 8, cid, sub == 0 ? new Wire.In(new byte[0]) : in).bytes()));
        });
        // Recall (ReadyDeal sub 0): i8 chat type, i32 chat id, i32 server id
        srv.on(1065, (s, seq, in) -> {
            in.b();
            int type = in.b();
            int chatId = in.i();
            int id = in.i();
            Store.Msg m = st.messageById.get(id);
            Store.Room room = m == null || m.chatType == 0 ? null : st.room(m.chatType, m.target);
            boolean mine = m != null && m.sender == s.uid && Store.now() - m.time <= RECALL_SECONDS;
            boolean ok = m != null && !m.recalled && m.chatIdFor(s.uid) == chatId && (mine || (room != null && room.manages(s.uid)));
            s.reply(1065, seq, new Wire.Out().b(0).b(ok ? 0 : 1).b(type).i(chatId).i(id));
            if (!ok) {
                return;
            }
            m.recalled = true;
            m.recallTime = Store.now();
            for (List<Store.Msg> waiting : st.offline.values()) {
                waiting.remove(m);
            }
            for (int uid : participants(st, m)) {
                Wire.Out o = new Wire.Out().b(1).b(m.chatType).i(m.chatIdFor(uid)).i(id).i(s.uid);
                if (uid == s.uid) {
                    srv.pushOthers(s, 1065, o);
                } else {
                    srv.push(uid, 1065, o);
                }
            }
        });
        // RecallChat: i32 since -> i32 count, i32 newest recall time
        srv.on(1066, (s, seq, in) -> {
            int since = in.i();
            int count = 0;
            int newest = 0;
            for (Store.Msg m : st.messages) {
                if (m.recalled && m.recallTime > since && participants(st, m).contains(s.uid)) {
                    count++;
                    newest = Math.max(newest, m.recallTime);
                }
            }
            s.reply(1066, seq, new Wire.Out().i(count).i(newest));
        });
        // DelChat sub 0: i32 since -> i32 messages taken back since, i32 server time
        srv.on(1814, (s, seq, in) -> {
            in.b();
            int since = in.i();
            int count = 0;
            for (Store.Msg m : st.messages) {
                if (m.recalled && m.recallTime > since && participants(st, m).contains(s.uid)) {
                    count++;
                }
            }
            s.reply(1814, seq, new Wire.Out().b(0).i(count).i(Store.now()));
        });
        // ReadStatus: 0 one message read, 1 the chat read up to a message (i32 peer, i32 id); a private
        // message's (no message kept here) is relayed to the peer, with the reader as its peer
        srv.on(2073, (s, seq, in) -> {
            int sub = in.b();
            int peer = in.i();
            int id = in.i();
            Store.Msg m = st.messageById.get(id);
            if (m == null && st.user(peer) != null) {
                srv.push(peer, 2073, new Wire.Out().b(sub).i(s.uid).i(id));
            }
            if (m == null || !participants(st, m).contains(s.uid)) {
                return;
            }
            if (sub == 0) {
                m.readBy.add(s.uid);
            } else {
                int chatId = m.chatIdFor(s.uid);
                for (Store.Msg x : st.chat(m.chatType, s.uid, chatId)) {
                    if (x.id <= m.id) {
                        x.readBy.add(s.uid);
                    }
                }
                srv.pushOthers(s, 533, new Wire.Out().b(m.chatType).i(chatId).i(m.time));
            }
        });
        // MsgAck: a private message was seen (i32 peer, i32 id, i32 client time)
        srv.on(1062, (s, seq, in) -> {
            in.i();
            Store.Msg m = st.messageById.get(in.i());
            if (m != null && participants(st, m).contains(s.uid)) {
                m.readBy.add(s.uid);
            }
        });
        // AtMsg: the mentions in a chat were read (i8 type, i32 id, u16 n, [i32 server id])
        srv.on(1068, (s, seq, in) -> {
            in.b();
            in.i();
            int n = in.u16();
            for (int i = 0; i < n; i++) {
                Store.Msg m = st.messageById.get(in.i());
                if (m != null && participants(st, m).contains(s.uid)) {
                    m.readBy.add(s.uid);
                }
            }
        });
        // ChatFingerprint: who has not read / has read a message
        srv.on(2101, (s, seq, in) -> {
            int type = in.b();
            int target = in.i();
            int id = in.i();
            Store.Msg m = st.messageById.get(id);
            List<Integer> unread = new ArrayList<>();
            List<Integer> read = new ArrayList<>();
            if (m != null && participants(st, m).contains(s.uid)) {
                for (int uid : participants(st, m)) {
                    if (uid != m.sender) {
                        (m.readBy.contains(uid) ? read : unread).add(uid);
                    }
                }
            }
            Wire.Out o = new Wire.Out().b(type).i(target).i(id).s16(unread.size());
            for (int uid : unread) {
                o.i(uid);
            }
            o.s16(read.size());
            for (int uid : read) {
                o.i(uid);
            }
            s.reply(2101, seq, o);
        });
        // InputState: i32 peer; the peer is told this user is typing
        srv.on(1059, (s, seq, in) -> {
            int peer = in.i();
            if (st.user(peer) != null && peer != s.uid) {
                srv.push(peer, 1059, new Wire.Out().i(s.uid));
            }
        });
        srv.on(1574, (s, seq, in) -> s.reply(1574, seq, lastRecords(st, s.uid, in)));
        srv.on(1432, (s, seq, in) -> mediaUrls(st, s, seq, in));
        srv.on(2103, (s, seq, in) -> pictures(st, s, seq, in));
        srv.on(0x860, (s, seq, in) -> search(st, s, seq, in));
        Private.register(srv);
    }

    /** SendChat: store, acknowledge (1064) and deliver. */
    private static void send(StubServer srv, Session s, int seq, Wire.In in) {
        Store st = srv.store;
        int sub = in.b();
        s.reply(1056, seq, new Wire.Out().b(sub));
        if (sub == 35) {
            System.err.println("stub server: exception report of " + s.uid + ": " + in.str());
            return;
        }
        int type = chatTypeOf(sub);
        if (type < 0) {
            return;
        }
        int receiver;
        int clientTime;
        byte[] content;
        if (sub == 13 || sub == 25) {
            clientTime = in.i();
            content = in.raw(in.u16());
            if (sub == 13) {
                in.i();
            }
            receiver = in.i();
        } else {
            receiver = in.i();
            clientTime = in.i();
            content = in.raw(in.u16());
        }
        Store.Msg m = new Store.Msg();
        m.chatType = type;
        m.sender = s.uid;
        m.target = receiver;
        m.clientTime = clientTime;
        m.content = content;
        if (sub == 0) {
            in.b(); // sec code
            in.i(); // send time
            m.readOnly = in.b();
            m.seconds = in.s16();
        }
        if (sub == 16 || sub == 23 || sub == 37 || sub == 20 || sub == 24 || sub == 39 || sub == 31 || sub == 34 || sub == 40) {
            in.b();
            for (String item : in.str().split("\\|")) {
                int comma = item.indexOf(',');
                if (comma > 0 && comma < item.length() - 1) {
                    String name = item.substring(0, comma);
                    String url = item.substring(comma + 1);
                    m.media.add(new String[]{name, url});
                    st.mediaUrls.put(baseName(name), url);
                    st.mediaUrls.put(baseName(url.substring(url.lastIndexOf('/') + 1)), url);
                }
            }
        }
        String fileCodec = null;
        if (sub == 27 || sub == 29 || sub == 41) {
            in.i();
            in.i();
            fileCodec = in.str();
        }
        String refusal = refusal(st, m);
        Wire.Out ack = new Wire.Out().b(m.category()).i(receiver).i(clientTime).i(clientTime);
        if (refusal != null) {
            s.push(1064, ack.b(1).str(refusal));
            return;
        }
        m.id = st.nextId();
        m.time = Store.now();
        m.readBy.add(s.uid);
        st.messages.add(m);
        st.messageById.put(m.id, m);
        Wire.Out sent = ack.b(0).i(m.id).text(Json.obj("servertime", m.time));
        if (!srv.fileIdFirst) {
            s.push(1064, sent);
        }
        if (fileCodec != null) {
            Misc.offerFile(srv, s, m, fileCodec);
        }
        if (srv.fileIdFirst) {
            s.push(1064, sent);
        }
        deliver(srv, s, m);
    }

    /** Why a message may not go out, or null. */
    private static String refusal(Store st, Store.Msg m) {
        if (m.chatType == 0) {
            return st.user(m.target) == null ? "This user does not exist" : null;
        }
        Store.Room r = st.room(m.chatType, m.target);
        if (r == null || !r.members.contains(m.sender)) {
            return m.chatType == 1 ? "You are not a member of this group" : "You are not a member of this channel";
        }
        if (r.banned.contains(m.sender) || (r.muted && !r.manages(m.sender))) {
            return "You may not speak here now";
        }
        return null;
    }

    /** Everyone a message belongs to. */
    static Set<Integer> participants(Store st, Store.Msg m) {
        if (m.chatType == 0) {
            return new LinkedHashSet<>(java.util.Arrays.asList(m.sender, m.target));
        }
        Store.Room r = st.room(m.chatType, m.target);
        Set<Integer> out = r == null ? new LinkedHashSet<Integer>() : new LinkedHashSet<>(r.members);
        out.add(m.sender);
        return out;
    }

    /**
     * To every participant now, and at their next login until a device of theirs confirms it
     * (MsgConfirm 1063); the sender's other devices too, and the sender's next login unless this app (the phone,
     * which keeps its own line) sent it: a PC's line, or one from none of the sessions, reaches the phone.
     */
    static void deliver(StubServer srv, Session from, Store.Msg m) {
        Store st = srv.store;
        for (int uid : participants(st, m)) {
            List<Session> devices = srv.sessionsOf(uid);
            if (uid == m.sender) {
                devices.remove(from);
            }
            if (uid != m.sender || from == null || from.pc) {
                st.offline.computeIfAbsent(uid, k -> new ArrayList<>()).add(m);
            }
            Store.Room r = m.chatType == 0 ? null : st.room(m.chatType, m.target);
            if (r != null && uid != m.sender && r.msgFlags.getOrDefault(uid, 0) == 2) {
                continue; // the user blocked this group's or channel's messages
            }
            for (Session d : devices) {
                pushMessage(d, m);
                // MessageStatus 1556 (i8 0 kept, i8 key type, i32 id, i32 newest time): the chat takes its place in the recent list
                d.push(1556, new Wire.Out().b(0).b(m.chatType).i(m.chatIdFor(uid)).i(m.time));
            }
        }
    }

    static void pushMessage(Session s, Store.Msg m) {
        String key = m.chatType + "/" + m.chatIdFor(s.uid);
        for (String[] media : m.media) {
            boolean voice = media[0].endsWith(".amr") || media[0].endsWith(".aac") || media[0].endsWith(".mp3");
            s.push(1396, new Wire.Out().b(voice ? 1 : 0).str(key).str(media[1]));
        }
        s.push(1063, new Wire.Out().b(0).b(m.category()).i(m.sender).i(m.target).i(m.id).i(m.time).i(m.clientTime).blob(m.content).b(m.readOnly).s16(m.seconds));
    }

    /**
     * A page of a chat: (after the chat id and flag) i32 earliest time, i32 delete time,
     * i32 start, i16 count, i8 direction (0 older, 1 newer), i32 n, [i32 id the app has].
     * A start server id pages from there (ids below it, or above it); 0 pages from the earliest time.
     */
    private static Wire.Out history(Store st, int uid, int type, int chatId, Wire.In in) {
        int earliest = in.i();
        int deleteTime = in.i();
        int start = in.i();
        int want = in.s16();
        int direction = in.b();
        Set<Integer> have = new HashSet<>();
        for (int i = 0, n = Math.min(in.i(), in.left() / 4); i < n; i++) {
            have.add(in.i());
        }
        if (want <= 0) {
            want = 20;
        }
        Store.Room r = type == 0 ? null : st.room(type, chatId);
        List<Store.Msg> page = new ArrayList<>();
        if (type == 0 || (r != null && r.members.contains(uid))) {
            List<Store.Msg> all = st.chat(type, uid, chatId);
            if (direction != 1) {
                Collections.reverse(all);
            }
            for (Store.Msg m : all) {
                boolean inRange = start > 0 ? (direction == 1 ? m.id > start : m.id < start)
                        : earliest <= 0 || (direction == 1 ? m.time > earliest : m.time < earliest);
                if (inRange && m.time > deleteTime && !have.contains(m.id) && page.size() < want) {
                    page.add(m);
                }
            }
            if (direction != 1) {
                Collections.reverse(page);
            }
        }
        Wire.Out o = new Wire.Out().i(chatId).s16(page.size());
        for (Store.Msg m : page) {
            o.i(m.sender).i(m.id).i(m.time).i(m.clientTime).blob(m.content);
        }
        return o;
    }

    /** RecentRecord: the newest message of chats (0 friends, 3 groups, 5 channels). */
    private static Wire.Out lastRecords(Store st, int uid, Wire.In in) {
        int action = in.b();
        int type = action == 3 ? 1 : action == 5 ? 8 : 0;
        int n = in.s16();
        Wire.Out body = new Wire.Out();
        int count = 0;
        for (int i = 0; i < n; i++) {
            int id = in.i();
            List<Store.Msg> chat = st.chat(type, uid, id);
            if (type != 0 && (st.room(type, id) == null || !st.room(type, id).members.contains(uid))) {
                continue;
            }
            Store.Msg last = chat.isEmpty() ? null : chat.get(chat.size() - 1);
            String text = last == null ? "" : summary(last.content);
            int sender = last == null ? 0 : last.sender;
            int time = last == null ? 0 : last.time;
            body.i(id).str(text).i(sender);
            if (type == 0) {
                body.i(time);
            } else {
                Store.User u = st.user(sender);
                Store.Room r = st.room(type, id);
                body.str(u == null ? "" : u.nick).i(time).b(r.topSwitch);
            }
            count++;
        }
        return new Wire.Out().b(action).varint(count).raw(body.bytes());
    }

    /** The chats of a user, newest first: LoginQuery sub 13 (u16 n, [i8 type, i32 id, i32 newest time]). */
    static Wire.Out recentList(Store st, int uid, int start, int count) {
        Map<String, Integer> times = recentKeys(st, uid);
        List<String> keys = new ArrayList<>(times.keySet());
        List<String> page = keys.subList(Math.min(start, keys.size()), Math.min(keys.size(), start + (count <= 0 ? 20 : count)));
        Wire.Out o = new Wire.Out().b(13).s16(page.size());
        for (String key : page) {
            String[] p = key.split("/");
            o.b(Integer.parseInt(p[0])).i(Integer.parseInt(p[1])).i(times.get(key));
        }
        return o;
    }

    /** The chats of a user, newest first (pins first, 0 for a pin with no message), with their newest message's time. */
    private static Map<String, Integer> recentKeys(Store st, int uid) {
        Map<String, Integer> newest = new LinkedHashMap<>();
        for (int i = st.messages.size() - 1; i >= 0; i--) {
            Store.Msg m = st.messages.get(i);
            if (m.recalled || !participants(st, m).contains(uid)) {
                continue;
            }
            newest.putIfAbsent(m.chatType + "/" + m.chatIdFor(uid), m.time);
        }
        for (Map.Entry<String, Integer> r : st.user(uid).removed.entrySet()) {
            if (newest.containsKey(r.getKey()) && newest.get(r.getKey()) <= r.getValue()) {
                newest.remove(r.getKey());
            }
        }
        Map<String, Integer> keys = new LinkedHashMap<>();
        for (String key : chatPins(st, uid)) {
            keys.put(key, newest.getOrDefault(key, 0));
        }
        keys.putAll(newest);
        return keys;
    }

    /** The chats list's pins: a private chat's (type 10) is the phone's private list's, which keeps it. */
    private static List<String> chatPins(Store st, int uid) {
        List<String> pins = new ArrayList<>(st.user(uid).pinned);
        pins.removeIf(key -> key.startsWith("10/"));
        return pins;
    }

    /** After login: the recent friends (918 sub 1), the recent chats (1150 sub 13) and the pinned ones (1563 sub 2). */
    static void pushRecentList(StubServer srv, Session s) {
        List<Integer> friends = new ArrayList<>();
        for (String key : recentKeys(srv.store, s.uid).keySet()) {
            if (key.startsWith("0/")) {
                friends.add(Integer.parseInt(key.substring(2)));
            }
        }
        Wire.Out o = new Wire.Out().b(1).s16(friends.size());
        for (int f : friends) {
            o.i(f);
        }
        s.push(918, o);
        s.push(1150, recentList(srv.store, s.uid, 0, 50));
        List<String> pinned = chatPins(srv.store, s.uid);
        Wire.Out pins = new Wire.Out().b(2).b(pinned.size());
        for (String key : pinned) {
            pins.b(Integer.parseInt(key.split("/")[0])).i(Integer.parseInt(key.split("/")[1]));
        }
        s.push(1563, pins);
    }

    static void pushWaitingPrivate(StubServer srv, Session s) {
        Private.pushWaiting(srv, s, 2186);
    }

    /** PhotoVoiceUrl: the address of a photo or voice of a chat by its name. */
    private static void mediaUrls(Store st, Session s, int seq, Wire.In in) {
        int sub = in.b();
        int first = in.i();
        if (sub == 0 || sub == 2) {
            String name = in.str();
            int second = in.i();
            int peer = first == s.uid ? second : first;
            String url = st.mediaUrls.get(baseName(name));
            Wire.Out o = new Wire.Out().b(sub).i(peer).b(url == null ? 0 : 1);
            if (url != null) {
                o.i(0).str(url);
            }
            s.reply(1432, seq, o);
            return;
        }
        int second = in.i();
        String name = in.str();
        int type = sub == 7 || sub == 8 ? 1 : 8;
        int chat = st.room(type, first) != null ? first : second;
        String url = st.mediaUrls.get(baseName(name));
        Wire.Out o = new Wire.Out().b(sub).b(url == null ? 0 : 1);
        if (url != null) {
            o.i(chat).i(0).str(url);
        }
        s.reply(1432, seq, o);
    }

    /** PicInfo: the pictures of a chat as JSON [[id, "thumb,big", w, h, time], ...]. */
    private static void pictures(Store st, Session s, int seq, Wire.In in) {
        int sub = in.b();
        int type = in.b();
        int target = in.i();
        int num = in.s16();
        int chatSeq = in.i();
        int picIdx = in.i();
        int direction = in.b();
        List<String> items = new ArrayList<>();
        for (Store.Msg m : st.chat(type, s.uid, target)) {
            for (String[] media : m.media) {
                if (!media[0].matches(".*\\.(amr|aac|mp3|mp4)$")) {
                    items.add(Json.arr(java.util.Arrays.asList(m.id, media[1] + "," + media[1], 0, 0, m.time)));
                }
            }
        }
        if (num > 0 && items.size() > num) {
            items = items.subList(items.size() - num, items.size());
        }
        s.reply(2103, seq, new Wire.Out().b(sub).b(type).i(target).varint(items.size()).i(chatSeq).i(picIdx).b(direction)
                .str("").str("[" + String.join(",", items) + "]"));
    }

    /** Search of chat messages by text, newest first, older than the start seq (0: all): JSON per message, content in Base64. */
    private static void search(Store st, Session s, int seq, Wire.In in) {
        in.b();
        in.i();
        in.b();
        int type = in.b();
        int target = in.i();
        String key = in.str().toLowerCase();
        int start = Math.max(0, in.i());
        int count = in.s16();
        List<Store.Msg> found = new ArrayList<>();
        for (int i = st.messages.size() - 1; i >= 0; i--) {
            Store.Msg m = st.messages.get(i);
            if (!m.recalled && m.chatType == type && participants(st, m).contains(s.uid) && (start <= 0 || m.id < start)
                    && (target <= 0 || m.chatIdFor(s.uid) == target) && summary(m.content).toLowerCase().contains(key)) {
                found.add(m);
            }
        }
        List<Store.Msg> page = found.subList(0, Math.min(found.size(), count <= 0 ? 20 : count));
        Wire.Out o = new Wire.Out().b(type).i(found.size()).s16(page.size());
        for (Store.Msg m : page) {
            String content = Base64.getEncoder().encodeToString(m.content);
            o.str(type == 0 ? Json.obj("sid", m.sender, "rid", m.target, "servertime", m.time, "st", m.clientTime, "chat_seq", m.id, "content", content, "flag", 0)
                    : Json.obj("uid", m.sender, type == 8 ? "bcstid" : "gid", m.target, "servertime", m.time, "st", m.clientTime,
                    "chat_seq", m.id, "content", content, "flag", 0));
        }
        s.reply(0x860, seq, o);
        if (!page.isEmpty()) {
            // an empty page ends the results (the client shows what came before it)
            s.reply(0x860, seq, new Wire.Out().b(type).i(found.size()).s16(0));
        }
    }

    /** The text of a message's segments (ChatMsgFactory): UTF-8 text 0x12, others as a word. */
    static String summary(byte[] data) {
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int p = 0;
        while (p + 1 < data.length) {
            int type = data[p] & 0xff;
            int head = data[p + 1] & 0xff;
            int len;
            if ((head & 15) == 2 && p + 2 < data.length) {
                len = data[p + 2] & 0xff;
                p += 3;
            } else if ((head & 15) == 1 && p + 3 < data.length) {
                int a = data[p + 2] & 0xff;
                int b = data[p + 3] & 0xff;
                len = (head & 0x40) != 0 ? (a << 8) | b : (b << 8) | a;
                p += 4;
            } else {
                len = 0;
                p += 2;
            }
            len = Math.min(len, data.length - p);
            if (type == 0x12) {
                text.write(data, p, len);
            } else {
                sb.append(new String(text.toByteArray(), Wire.UTF8));
                text.reset();
                sb.append(type == 0x02 ? "[Picture]" : type == 0x64 ? voice(data, p, len) : type == 0x9F ? "[File]" : type == 0xAD ? "[Video]" : type == 0xCB ? "[Location]" : "");
            }
            p += len;
        }
        return sb.append(new String(text.toByteArray(), Wire.UTF8)).toString();
    }

    /** A voice segment (0x64): its file name, a NUL, then its length in seconds when known. */
    private static String voice(byte[] data, int p, int len) {
        String[] parts = new String(data, p, len, Charset.forName("GBK")).split("\0");
        return parts.length > 1 ? "[Voice " + parts[1] + "'']" : "[Voice]";
    }

    static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Private (end-to-end) chat: keys of devices, and messages held for one device each. */
    static final class Private {
        private Private() {
        }

        static void register(StubServer srv) {
            Store st = srv.store;
            // SafeChatSend: 0 peer's keys, 1 send, 2 my waiting messages, 3 upload my key
            srv.on(2177, (s, seq, in) -> {
                int sub = in.b();
                if (sub == 0) {
                    int uid = in.i();
                    Store.User u = st.user(uid);
                    Wire.Out o = new Wire.Out().b(0).i(uid);
                    // 1 not a friend (nor the user), 4 no key of the peer's devices; each key with the peer's key number
                    boolean known = u != null && (uid == s.uid || st.isFriend(s.uid, uid));
                    if (!known || u.deviceKeys.isEmpty()) {
                        o.b(!known ? 1 : 4).b(0);
                    } else {
                        o.b(0).b(u.deviceKeys.size());
                        for (Map.Entry<String, String> k : u.deviceKeys.entrySet()) {
                            o.str(k.getKey()).str(k.getValue()).str(u.sameKey);
                        }
                    }
                    s.reply(2177, seq, o);
                } else if (sub == 1) {
                    Store.SafeMsg m = new Store.SafeMsg();
                    m.target = in.i();
                    m.deviceId = in.str();
                    int clientMsgId = in.i();
                    byte[] cipher = in.raw(in.u16());
                    in.b(); // chat flag; the receiver learns only whether it burns after reading
                    int msgTime = in.i();
                    int contentType = in.b();
                    int readOnly = in.b();
                    int infoLevel = in.s16();
                    String json = in.str();
                    m.sender = s.uid;
                    m.cipher = cipher;
                    m.id = st.nextId();
                    m.time = Store.now();
                    Store.User to = st.user(m.target);
                    boolean ok = to != null && to.deviceKeys.containsKey(m.deviceId);
                    s.reply(2177, seq, new Wire.Out().b(1).i(m.target).i(clientMsgId).i(msgTime).b(ok ? 0 : 1)
                            .str(Json.obj("server_msg_id", ok ? m.id : 0, "err_msg", ok ? "" : "The receiver's device is unknown",
                                    "server_time", m.time)));
                    if (!ok) {
                        return;
                    }
                    m.body = new Wire.Out().i(m.sender).i(msgTime).blob(cipher).b(0).i(0).i(m.time).s16(0).b(0).i(m.target)
                            .i(m.id).str("").b(contentType).b(readOnly).s16(infoLevel).str(m.deviceId).str(json).bytes();
                    Session device = null;
                    for (Session d : srv.sessionsOf(m.target)) {
                        if (d.deviceId.equals(m.deviceId)) {
                            device = d;
                        }
                    }
                    // held until the device's receipt (SafeChatReceive 0)
                    st.safeOffline.add(m);
                    if (device != null) {
                        device.push(2186, new Wire.Out().b(0).raw(m.body));
                    }
                } else if (sub == 2) {
                    pushWaiting(srv, s, 2177);
                } else if (sub == 3) {
                    int uid = in.i();
                    String deviceId = in.str();
                    String key = in.str();
                    boolean ok = uid == s.uid && !deviceId.isEmpty();
                    if (ok) {
                        st.user(uid).deviceKeys.put(deviceId, key);
                    }
                    s.reply(2177, seq, new Wire.Out().b(3).i(uid).b(ok ? 0 : 1).str(deviceId).str(key).str(st.user(s.uid).sameKey));
                }
            });
            // SafeChatReceive sub 0: the receipt of a delivered message (i32 sender, i32 id, i32 time,
            // i32 status, str device, str JSON): it is no longer held for the device
            srv.on(2186, (s, seq, in) -> {
                in.b();
                in.i();
                int id = in.i();
                in.i();
                in.i();
                String deviceId = in.str();
                st.safeOffline.removeIf(m -> m.id == id && m.target == s.uid && m.deviceId.equals(deviceId));
            });
            // SafeChatUploadKey: i32 uid, str device, str key -> i8 result, i8 waiting count
            srv.on(625, (s, seq, in) -> {
                int uid = in.i();
                String deviceId = in.str();
                String key = in.str();
                if (uid != s.uid || deviceId.isEmpty()) {
                    s.reply(625, seq, new Wire.Out().b(1));
                    return;
                }
                st.user(uid).deviceKeys.put(deviceId, key);
                s.reply(625, seq, new Wire.Out().b(0).b(Math.min(127, waiting(st, uid, deviceId).size())));
            });
            // SafeChatCheckKey: i32 uid, sstr device -> i8 0 when the server has its key
            srv.on(624, (s, seq, in) -> {
                Store.User u = st.user(in.i());
                String deviceId = in.sstr();
                s.reply(624, seq, new Wire.Out().b(u != null && u.deviceKeys.containsKey(deviceId) ? 0 : 1));
            });
            // Reset (DataProtocol) sub 0: the user's private messages still held are dropped
            srv.on(1848, (s, seq, in) -> {
                int now = Store.now();
                Set<Integer> peers = new LinkedHashSet<>();
                for (Iterator<Store.SafeMsg> it = st.safeOffline.iterator(); it.hasNext(); ) {
                    Store.SafeMsg m = it.next();
                    if (m.sender == s.uid || m.target == s.uid) {
                        peers.add(m.sender == s.uid ? m.target : m.sender);
                        it.remove();
                    }
                }
                s.reply(1848, seq, new Wire.Out().b(0).b(0).i(now));
                for (int peer : peers) {
                    srv.pushOthers(s, 1848, new Wire.Out().b(1).i(peer).i(now));
                }
            });
        }

        private static List<Store.SafeMsg> waiting(Store st, int uid, String deviceId) {
            List<Store.SafeMsg> out = new ArrayList<>();
            for (Store.SafeMsg m : st.safeOffline) {
                if (m.target == uid && m.deviceId.equals(deviceId)) {
                    out.add(m);
                }
            }
            return out;
        }

        /** The device's waiting private messages (held until its receipts): at login on 2186 (counts, then each), or on 2177 sub 2. */
        static void pushWaiting(StubServer srv, Session s, int cmd) {
            List<Store.SafeMsg> list = waiting(srv.store, s.uid, s.deviceId);
            if (cmd == 2186) {
                s.push(2186, new Wire.Out().b(2));
                Map<Integer, Integer> counts = new LinkedHashMap<>();
                for (Store.SafeMsg m : list) {
                    counts.merge(m.sender, 1, Integer::sum);
                }
                Wire.Out o = new Wire.Out().b(1).s16(counts.size());
                for (Map.Entry<Integer, Integer> c : counts.entrySet()) {
                    o.i(c.getKey()).i(c.getValue());
                }
                s.push(2186, o);
            }
            for (Store.SafeMsg m : list) {
                s.push(cmd, new Wire.Out().b(cmd == 2186 ? 0 : 2).raw(m.body));
            }
        }
    }
}
