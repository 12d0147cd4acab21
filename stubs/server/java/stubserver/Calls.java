package stubserver;

import java.util.ArrayList;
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

        Room(int id, int creator) {
            this.id = id;
            this.creator = creator;
        }
    }

    private final Map<Integer, Room> rooms = new HashMap<>();
    private final StubServer srv;

    private Calls(StubServer srv) {
        this.srv = srv;
    }

    private Room create(int creator, List<Integer> invited) {
        Room r = new Room(srv.store.nextId(), creator);
        r.members.put(creator, 1);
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
                srv.push(uid, 2129, invite);
            }
        }
        return r;
    }

    /** RealTimeVoice sub 7: the members' options, to everyone in the room. */
    private void pushMembers(Room r) {
        Wire.Out o = new Wire.Out().b(7).i(r.id).i(r.members.size());
        for (Map.Entry<Integer, Integer> m : r.members.entrySet()) {
            o.i(m.getKey()).b(m.getValue());
        }
        srv.pushAll(new ArrayList<>(r.members.keySet()), 2129, o);
    }

    /** uid leaves; a room with fewer than two people left ends (sub 6 to the rest). */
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
            pushMembers(r);
        }
    }

    private void close(Room r) {
        rooms.remove(r.id);
        srv.pushAll(new ArrayList<>(r.members.keySet()), 2129, new Wire.Out().b(6).i(r.id));
    }

    static void register(StubServer srv) {
        Calls calls = new Calls(srv);
        srv.on(2129, (s, seq, in) -> calls.voice(s, seq, in));
        srv.on(2119, (s, seq, in) -> calls.hangup(s, seq, in));
        srv.on(2150, (s, seq, in) -> calls.video(s, seq, in));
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
            Room r = create(s.uid, uids);
            s.reply(2129, seq, new Wire.Out().b(1).i(flag).b(r.members.size() > 1 ? 0 : 1).i(r.id).i(r.created));
            return;
        }
        if (sub == 10) {
            for (Room r : rooms.values()) {
                Integer opt = r.members.get(s.uid);
                if (opt != null && opt < 2) {
                    Wire.Out o = new Wire.Out().b(10).i(r.id).sstr("0/" + r.creator).i(r.members.size()).i(16).s16(0)
                            .i(r.members.size());
                    for (Map.Entry<Integer, Integer> m : r.members.entrySet()) {
                        o.i(m.getKey()).b(m.getValue());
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
                    r.members.put(s.uid, 1);
                    pushMembers(r);
                }
                break;
            case 5:
                s.reply(2129, seq, new Wire.Out().b(5).i(cid).b(in_room ? 0 : 1));
                if (in_room) {
                    leave(r, s.uid);
                }
                break;
            case 8: {
                int opt = in.b();
                int n = in.i();
                boolean ok = in_room && r.creator == s.uid;
                for (int i = 0; i < n && i < 256; i++) {
                    int uid = in.i();
                    if (ok && opt == 0 && srv.store.user(uid) != null && !r.members.containsKey(uid)) {
                        r.members.put(uid, 0);
                        srv.push(uid, 2129, new Wire.Out().b(2).i(r.id).i(r.created).i(s.uid).i(0).i(1).i(uid).b(0));
                    } else if (ok && opt != 0 && r.members.containsKey(uid)) {
                        r.members.put(uid, 3);
                        srv.push(uid, 2129, new Wire.Out().b(6).i(r.id));
                    }
                }
                s.reply(2129, seq, new Wire.Out().b(8).b(ok ? 0 : 1));
                if (ok) {
                    pushMembers(r);
                }
                break;
            }
            case 12: {
                int opt = in.b();
                if (in_room) {
                    r.members.put(s.uid, opt);
                    pushMembers(r);
                }
                break;
            }
            default:
                break;
        }
    }

    /** Hangup 2119: 0 end a former session, 1 option on the call, 2 call a user, 3 cancel. */
    private void hangup(Session s, int seq, Wire.In in) {
        int sub = in.b();
        int id = in.i();
        if (sub == 2) {
            in.b();
            List<Integer> peer = new ArrayList<>();
            peer.add(id);
            boolean ok = srv.store.user(id) != null && srv.isOnline(id) && id != s.uid;
            Room r = ok ? create(s.uid, peer) : null;
            s.reply(2119, seq, new Wire.Out().b(2).b(ok ? 0 : 1).i(id).i(r == null ? 0 : r.id));
            return;
        }
        Room r = rooms.get(id);
        boolean inRoom = r != null && r.members.containsKey(s.uid);
        s.reply(2119, seq, new Wire.Out().b(sub).b(inRoom ? 0 : 1));
        if (!inRoom) {
            return;
        }
        int opt = sub == 1 ? in.b() : 3;
        for (int uid : r.members.keySet()) {
            if (uid != s.uid) {
                srv.push(uid, 2119, new Wire.Out().b(1).i(r.id).b(opt));
            }
        }
        if (opt == 2 || opt == 3) {
            leave(r, s.uid);
        } else {
            r.members.put(s.uid, 1);
        }
    }

    /** Video 2150: 1 invite a user (a room is made), 0/3/4 leave or cancel (the peer gets 5), 2 go on. */
    private void video(Session s, int seq, Wire.In in) {
        int sub = in.b();
        int id = in.i();
        if (sub == 1) {
            List<Integer> peer = new ArrayList<>();
            peer.add(id);
            boolean ok = srv.store.user(id) != null && srv.isOnline(id) && id != s.uid;
            Room r = ok ? create(s.uid, peer) : null;
            s.reply(2150, seq, new Wire.Out().b(1).b(ok ? 0 : 1).i(id).i(r == null ? 0 : r.id).str(srv.getHost()).i(0));
            return;
        }
        Room r = rooms.get(id);
        boolean inRoom = r != null && r.members.containsKey(s.uid);
        s.reply(2150, seq, new Wire.Out().b(sub).b(inRoom ? 0 : 1).i(id));
        if (inRoom && sub != 2) {
            rooms.remove(r.id);
            for (int uid : r.members.keySet()) {
                if (uid != s.uid) {
                    srv.push(uid, 2150, new Wire.Out().b(5).i(r.id));
                }
            }
        }
    }
}
