package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the real IM server: the signalling of calls. Voice rooms (RealTimeVoice 2129 and
 * the one-to-one calls of HangupProtocolSender 2119) and video rooms (2150). The stand-in has no
 * media servers: a room's one server is loopback, which the engine stand-in never reaches; the
 * members, invitations and hang-ups are real.
 */
final class Calls {
    /** A room: member uid -> option (0 invited, 1 joined, 2 busy, 3 gone). */
    private static final class Room {
        final int id;
        final int creator;
        final int created = Store.now();
        final Map<Integer, Integer> members = new LinkedHashMap<>();
        /** 1 a conference (2129), 2 a one-to-one call (2119), 0 video. */
        int kind;
        /** Who ever joined; when the second one did, and when the room ended. */
        final List<Integer> joined = new ArrayList<>();
        /** Who muted himself (RealTimeVoice 12): apart from the options, as muting leaves him in the call. */
        final List<Integer> muted = new ArrayList<>();
        int talked;
        int ended;

        Room(int id, int creator) {
            this.id = id;
            this.creator = creator;
        }

        /** uid's option as the members' lists carry it: one in the call who muted himself shows 3 (muted). */
        int shown(int uid) {
            int opt = members.get(uid);
            return opt == 1 && muted.contains(uid) ? 3 : opt;
        }
    }

    private final Map<Integer, Room> rooms = new HashMap<>();
    /** The finished voice calls, oldest first, and per user the ids of those cleared from his records. */
    private final List<Room> finished = new ArrayList<>();
    private final Map<Integer, List<Integer>> cleared = new HashMap<>();
    private final StubServer srv;

    private Calls(StubServer srv) {
        this.srv = srv;
    }

    private Room create(int creator, List<Integer> invited, int kind) {
        Room r = new Room(srv.store.nextId(), creator);
        r.kind = kind;
        r.members.put(creator, 1);
        r.joined.add(creator);
        for (int uid : invited) {
            if (uid != creator && srv.store.user(uid) != null) {
                r.members.put(uid, 0);
            }
        }
        rooms.put(r.id, r);
        Wire.Out invite = new Wire.Out().b(2).i(r.id).i(r.created).i(creator).i(0).i(r.members.size());
        for (Map.Entry<Integer, Integer> m : r.members.entrySet()) {
            invite.i(m.getKey()).b(m.getValue());
        }
        for (int uid : r.members.keySet()) {
            if (uid != creator) {
                // a one-to-one call rings on 2119 (room, caller), a video call on 2150 (room, caller, its
                // server); the others invite on 2129
                srv.push(uid, kind == 2 ? 2119 : kind == 0 ? 2150 : 2129, kind == 2 ? new Wire.Out().b(2).i(r.id).i(creator)
                        : kind == 0 ? new Wire.Out().b(1).i(r.id).i(creator).str(srv.getHost()).i(0) : invite);
            }
        }
        return r;
    }

    /** RealTimeVoice sub 7: the members' options, to everyone in the room. */
    private void pushMembers(Room r) {
        Wire.Out o = new Wire.Out().b(7).i(r.id).i(r.members.size());
        for (int uid : r.members.keySet()) {
            o.i(uid).b(r.shown(uid));
        }
        srv.pushAll(new ArrayList<>(r.members.keySet()), 2129, o);
    }

    /** RealTimeVoice sub 9: by whom, uids added (opt 0) or removed (1), to those still in the room. */
    private void pushChange(Room r, int by, int opt, List<Integer> uids) {
        Wire.Out o = new Wire.Out().b(9).i(r.id).i(by).b(opt).i(uids.size());
        for (int uid : uids) {
            o.i(uid);
        }
        pushPresent(r, o);
    }

    /** Pushes to those still in the room (invited or joined): who declined, hung up or left is out of it. */
    private void pushPresent(Room r, Wire.Out o) {
        for (Map.Entry<Integer, Integer> m : r.members.entrySet()) {
            if (m.getValue() < 2) {
                srv.push(m.getKey(), 2129, o);
            }
        }
    }

    /** uid leaves; a room with fewer than two people left ends (sub 6 to a conference's rest; a one-to-one call's heard the hang-up on 2119), else the rest hear who left. */
    private void leave(Room r, int uid) {
        r.members.put(uid, 3);
        int present = 0;
        for (int opt : r.members.values()) {
            if (opt == 0 || opt == 1) {
                present++;
            }
        }
        if (present < 2) {
            close(r);
        } else {
            pushChange(r, uid, 1, Collections.singletonList(uid));
            pushMembers(r);
        }
    }

    /** uid is in the call (option 1); the talk starts with the second one. */
    private void join(Room r, int uid) {
        r.members.put(uid, 1);
        if (!r.joined.contains(uid)) {
            r.joined.add(uid);
        }
        if (r.talked == 0 && r.joined.size() > 1) {
            r.talked = Store.now();
        }
    }

    private void close(Room r) {
        rooms.remove(r.id);
        if (r.kind != 0) {
            r.ended = Store.now();
            finished.add(r);
        }
        if (r.kind == 1) {
            pushPresent(r, new Wire.Out().b(6).i(r.id));
        }
    }

    static void register(StubServer srv) {
        Calls calls = new Calls(srv);
        srv.on(2129, (s, seq, in) -> calls.voice(s, seq, in));
        srv.on(2119, (s, seq, in) -> calls.hangup(s, seq, in));
        srv.on(2150, (s, seq, in) -> calls.video(s, seq, in));
        srv.on(2130, (s, seq, in) -> calls.history(s, seq, in));
    }

    /** RealTimeVoice: 1 invite, 3 close, 4 join, 5 exit, 8 option on users, 10 sync, 12 option. */
    private void voice(Session s, int seq, Wire.In in) {
        int sub = in.b();
        if (sub == 1) {
            int n = in.s16();
            List<Integer> uids = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                uids.add(in.i());
            }
            int flag = in.i();
            Room r = create(s.uid, uids, 1);
            s.reply(2129, seq, new Wire.Out().b(1).i(flag).b(r.members.size() > 1 ? 0 : 1).i(r.id).i(r.created));
            return;
        }
        if (sub == 10) {
            for (Room r : rooms.values()) {
                Integer opt = r.members.get(s.uid);
                if (opt != null && opt < 2) {
                    Wire.Out o = new Wire.Out().b(10).i(r.id).sstr("0/" + r.creator).i(r.members.size()).i(16).s16(0)
                            .i(r.members.size());
                    for (int uid : r.members.keySet()) {
                        o.i(uid).b(r.shown(uid));
                    }
                    s.reply(2129, seq, o);
                    return;
                }
            }
            s.reply(2129, seq, new Wire.Out().b(11));
            return;
        }
        int cid = in.i();
        Room r = rooms.get(cid);
        boolean in_room = r != null && r.members.containsKey(s.uid);
        switch (sub) {
            case 3:
                s.reply(2129, seq, new Wire.Out().b(3).i(cid));
                if (in_room && r.creator == s.uid) {
                    close(r);
                }
                break;
            case 4:
                // one media server: the engine stand-in carries no sound, so loopback and no port
                s.reply(2129, seq, new Wire.Out().b(4).i(cid).b(in_room ? 0 : 1).sstr(in_room ? "room=" + cid : "").i(0).i(0)
                        .s16(1).sstr(srv.getHost()).s16(0).s16(0));
                if (in_room) {
                    join(r, s.uid);
                    pushMembers(r);
                    // joined on this device: the user's others stop ringing (sub 6, taken elsewhere)
                    srv.pushOthers(s, 2129, new Wire.Out().b(6).i(cid));
                }
                break;
            case 5:
                s.reply(2129, seq, new Wire.Out().b(5).i(cid).b(in_room ? 0 : 1));
                if (in_room) {
                    leave(r, s.uid);
                    // left on this device: the user's others stop ringing (sub 6, taken elsewhere)
                    srv.pushOthers(s, 2129, new Wire.Out().b(6).i(cid));
                }
                break;
            case 8: {
                int opt = in.b();
                int n = in.i();
                boolean ok = in_room && r.creator == s.uid;
                List<Integer> changed = new ArrayList<>();
                for (int i = 0; i < n && i < 256; i++) {
                    int uid = in.i();
                    if (ok && opt == 0 && srv.store.user(uid) != null && !r.members.containsKey(uid)) {
                        r.members.put(uid, 0);
                        srv.push(uid, 2129, new Wire.Out().b(2).i(r.id).i(r.created).i(s.uid).i(0).i(1).i(uid).b(0));
                        changed.add(uid);
                    } else if (ok && opt != 0 && r.members.containsKey(uid)) {
                        r.members.put(uid, 3);
                        srv.push(uid, 2129, new Wire.Out().b(6).i(r.id));
                        changed.add(uid);
                    }
                }
                s.reply(2129, seq, new Wire.Out().b(8).b(ok ? 0 : 1));
                if (!changed.isEmpty()) {
                    pushChange(r, s.uid, opt == 0 ? 0 : 1, changed);
                }
                if (ok) {
                    pushMembers(r);
                }
                break;
            }
            case 12: {
                int opt = in.b();
                if (in_room) {
                    // 0 mutes, 1 unmutes (RealTimeVoiceMgr's Mute)
                    r.muted.remove((Integer) s.uid);
                    if (opt == 0) {
                        r.muted.add(s.uid);
                    }
                    pushMembers(r);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Hangup 2119: 0 end a former session, 1 option on the call (2 busy and 3 hang up leave it, 0
     * resume, 1 join and 4 pause stay), 2 call a user, 3 the call rings (the callee's screen shows it).
     */
    private void hangup(Session s, int seq, Wire.In in) {
        int sub = in.b();
        int id = in.i();
        if (sub == 2) {
            in.b();
            List<Integer> peer = new ArrayList<>();
            peer.add(id);
            boolean ok = srv.store.user(id) != null && srv.isOnline(id) && id != s.uid;
            Room r = ok ? create(s.uid, peer, 2) : null;
            s.reply(2119, seq, new Wire.Out().b(2).b(ok ? 0 : 1).i(id).i(r == null ? 0 : r.id));
            return;
        }
        Room r = rooms.get(id);
        boolean inRoom = r != null && r.members.containsKey(s.uid);
        int opt = sub == 1 ? in.b() : 3;
        // an option's reply names the option it answers
        Wire.Out reply = new Wire.Out().b(sub).b(inRoom ? 0 : 1);
        s.reply(2119, seq, sub == 1 ? reply.b(opt) : reply);
        if (!inRoom || sub == 3) {
            return;
        }
        for (int uid : r.members.keySet()) {
            if (uid != s.uid) {
                srv.push(uid, 2119, new Wire.Out().b(1).i(r.id).b(opt));
            }
        }
        if (opt == 2 || opt == 3) {
            leave(r, s.uid);
        } else {
            join(r, s.uid);
        }
        if (opt == 1 || opt == 2) {
            // answered or declined on this device: the user's others stop ringing (RealTimeVoice 6, taken elsewhere)
            srv.pushOthers(s, 2129, new Wire.Out().b(6).i(r.id));
        }
    }

    /** Video 2150: 1 invite a user (a room is made, he is rung), 2 answer (the peer gets 2), 0/3/4 leave or cancel (the peer gets 5). */
    private void video(Session s, int seq, Wire.In in) {
        int sub = in.b();
        int id = in.i();
        if (sub == 1) {
            List<Integer> peer = new ArrayList<>();
            peer.add(id);
            boolean ok = srv.store.user(id) != null && srv.isOnline(id) && id != s.uid;
            Room r = ok ? create(s.uid, peer, 0) : null;
            s.reply(2150, seq, new Wire.Out().b(1).b(ok ? 0 : 1).i(id).i(r == null ? 0 : r.id).str(srv.getHost()).i(0));
            return;
        }
        Room r = rooms.get(id);
        boolean inRoom = r != null && r.members.containsKey(s.uid);
        s.reply(2150, seq, new Wire.Out().b(sub).b(inRoom ? 0 : 1).i(id));
        if (!inRoom) {
            return;
        } else if (sub != 2) {
            rooms.remove(r.id);
        }
        for (int uid : r.members.keySet()) {
            if (uid != s.uid) {
                srv.push(uid, 2150, new Wire.Out().b(sub == 2 ? 2 : 5).i(r.id));
            }
        }
    }

    /** A finished call as uid's record: he was in it and has not cleared it. */
    private boolean recordOf(Room r, int uid) {
        List<Integer> gone = cleared.get(uid);
        return r.members.containsKey(uid) && (gone == null || !gone.contains(r.id));
    }

    /**
     * HistoryProtocol 2130, the user's records of finished calls: 16 the newest, 17 a page back
     * from a time, 18 a record's members, 19 clear them. A page's entry: id, 0, 0, start, creator,
     * start, length in seconds, state (3 connected, 5 not), kind (1 conference, 2 one-to-one).
     */
    private void history(Session s, int seq, Wire.In in) {
        int sub = in.b();
        Wire.Out o = new Wire.Out().b(sub);
        List<Room> mine = new ArrayList<>();
        for (int n = finished.size() - 1; n >= 0; n--) {
            if (recordOf(finished.get(n), s.uid)) {
                mine.add(finished.get(n));
            }
        }
        if (sub == 16) {
            Room r = mine.isEmpty() ? null : mine.get(0);
            Store.User creator = r == null ? null : srv.store.user(r.creator);
            o.i(r == null ? 0 : r.id).i(r == null ? 0 : r.created).str(creator == null ? "" : creator.nick);
        } else if (sub == 17) {
            int cursor = in.i();
            in.b();
            int count = in.b();
            List<Room> page = new ArrayList<>();
            for (Room r : mine) {
                if (r.created <= cursor && page.size() < count) {
                    page.add(r);
                }
            }
            o.s16(page.size());
            for (Room r : page) {
                boolean connected = r.talked > 0 && r.joined.contains(s.uid);
                o.i(r.id).i(0).i(0).i(r.created).i(r.creator).i(r.created).i(r.talked > 0 ? r.ended - r.talked : 0)
                        .i(connected ? 3 : 5).i(r.kind);
            }
        } else if (sub == 18) {
            int id = in.u16() > 0 ? in.i() : 0;
            Room found = null;
            for (Room r : mine) {
                if (r.id == id) {
                    found = r;
                }
            }
            // the length, then each member: uid, name, state (2 was in the call, 0 was not)
            o.i(found == null || found.talked == 0 ? 0 : found.ended - found.talked).s16(found == null ? 0 : found.members.size());
            for (int n = 0; found != null && n < found.members.size(); n++) {
                int uid = new ArrayList<>(found.members.keySet()).get(n);
                Store.User u = srv.store.user(uid);
                o.i(uid).str(u == null ? "" : u.nick).b(found.joined.contains(uid) ? 2 : 0);
            }
        } else {
            List<Integer> gone = cleared.computeIfAbsent(s.uid, k -> new ArrayList<>());
            for (Room r : mine) {
                gone.add(r.id);
            }
            o.b(0);
        }
        s.reply(2130, seq, o);
    }
}
