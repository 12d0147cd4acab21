/*
 * Keeps groups (room type 1) and channels (type 8) in the shared Store and answers the app's room
 * commands: register binds each command number to a handler on the StubServer, and each handler
 * reads its request from Wire.In, changes the Store.Room (members, admins, applicants, settings,
 * links, pinned seq), replies with s.reply and tells other members through push, pushAll,
 * pushOthers or broadcast. Membership changes go through join and leave. join also sends the
 * joiner's sessions the whole group or channel list again through resync. Requests to join a room
 * that needs approval go through apply and then answer, and the notices they send are chat
 * messages from user 8 handed to Chat.deliver. Role codes on the wire come from code, which turns
 * any negative r.role into 0.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the real IM server: groups (type 1) and channels (type 8). The lists after login,
 * details and members, creating, joining, leaving, roles, muting, settings, announcements,
 * pinned messages, links between groups and channels, and the pushes to the members.
 */
final class Rooms {
    private Rooms() {
    }

    /** Member code on the wire: 1 owner, 2 admin, 0 member. */
    private static int code(Store.Room r, int uid) {
        return Math.max(0, r.role(uid));
    }

    // ---- lists -------------------------------------------------------------------------------

    /** GroupInfo 1846: 0 start, 1 groups, 3 roles, 5 shown, 15 end. */
    private static List<Wire.Out> groupList(Store st, int uid) {
        List<Store.Room> rooms = st.roomsOf(1, uid);
        List<Wire.Out> parts = new ArrayList<>();
        parts.add(new Wire.Out().b(0));
        Wire.Out groups = new Wire.Out().b(1).s16(rooms.size());
        Wire.Out roles = new Wire.Out().b(3).s16(rooms.size());
        Wire.Out shown = new Wire.Out().b(5).s16(rooms.size());
        for (Store.Room r : rooms) {
            groups.i(r.id).str(r.name).i(0).b(0).b(0).s16(0).b(r.locked ? 1 : 0).str(r.headUrl).str("chat.example/group/" + r.link)
                    .b(r.related.isEmpty() ? 0 : 1);
            roles.i(r.id).b(code(r, uid)).i(0);
            shown.i(r.id).b(0);
        }
        parts.add(groups);
        parts.add(roles);
        parts.add(shown);
        parts.add(new Wire.Out().b(15));
        return parts;
    }

    static String channelJson(Store st, Store.Room r, int uid) {
        Store.User owner = st.user(r.owner);
        return Json.obj("bcst_id", r.id, "name", r.name, "owner", r.owner, "owner_nick", owner == null ? "" : owner.nick,
                "public", r.publicType, "note", r.notice, "create_time", 0, "lock_status", r.locked ? 1 : 0, "lock_bcst", 0,
                "iconfile", r.headUrl, "link_No", r.link, "msg_mod", r.msgFlags.getOrDefault(uid, 0),
                "mem_type", code(r, uid), "top_msg_switch", r.topSwitch, "mem_num", r.members.size(),
                "flag", r.members.contains(uid) ? 1 : 0);
    }

    /** ChannelInfo 1866: 0 start, 1 JSON, 2 message modes, 3 member codes, 4 locked, 15 end. */
    private static List<Wire.Out> channelList(Store st, int uid) {
        List<Store.Room> rooms = st.roomsOf(8, uid);
        List<Wire.Out> parts = new ArrayList<>();
        parts.add(new Wire.Out().b(0));
        Wire.Out json = new Wire.Out().b(1).s16(rooms.size());
        Wire.Out modes = new Wire.Out().b(2).s16(rooms.size());
        Wire.Out codes = new Wire.Out().b(3).s16(rooms.size());
        List<Integer> locked = new ArrayList<>();
        for (Store.Room r : rooms) {
            json.str(channelJson(st, r, uid));
            modes.i(r.id).b(r.msgFlags.getOrDefault(uid, 0));
            codes.i(r.id).b(code(r, uid));
            if (r.locked) {
                locked.add(r.id);
            }
        }
        Wire.Out lock = new Wire.Out().b(4).s16(locked.size());
        for (int id : locked) {
            lock.i(id);
        }
        parts.add(json);
        parts.add(modes);
        parts.add(codes);
        parts.add(lock);
        parts.add(new Wire.Out().b(15));
        return parts;
    }

    /** The group list, then each group's message setting that isn't the default (UnremindMsgNotify 1888; 1846 carries none). */
    static void pushGroupList(StubServer srv, Session s) {
        for (Wire.Out part : groupList(srv.store, s.uid)) {
            s.push(1846, part);
        }
        for (Store.Room r : srv.store.roomsOf(1, s.uid)) {
            if (r.msgFlags.getOrDefault(s.uid, 0) != 0) {
                s.push(1888, new Wire.Out().b(1).i(r.id).b(r.msgFlags.get(s.uid)));
            }
        }
    }

    static void pushChannelList(StubServer srv, Session s) {
        for (Wire.Out part : channelList(srv.store, s.uid)) {
            s.push(1866, part);
        }
    }

    // ---- membership --------------------------------------------------------------------------

    /** GroupJoin 1142: the group a user has just joined, with its settings. */
    private static Wire.Out groupJoined(Store st, Store.Room r, int uid) {
        Store.User owner = st.user(r.owner);
        return new Wire.Out().b(0).i(r.id).i(0).str(r.name).b(r.publicType).b(r.verifyMode).str(owner == null ? "" : owner.nick)
                .i(0).b(r.msgFlags.getOrDefault(uid, 0) == 2 ? 1 : 0).i(0).str("").b(0).b(0).b(r.locked ? 0 : 1).b(1).s16(0)
                .b(r.muted ? 1 : 0).text(r.notice).text(r.intro).b(1).b(0).b(r.verifyMode);
    }

    /** uid is in: told with its list entry; the other members learn it (1143 / channel list). */
    static void join(StubServer srv, Store.Room r, int uid) {
        Store st = srv.store;
        if (!r.members.add(uid)) {
            return;
        }
        r.applicants.remove(uid);
        if (r.type == 1) {
            srv.push(uid, 1142, groupJoined(st, r, uid));
            for (int m : r.members) {
                if (m != uid) {
                    srv.push(m, 1143, new Wire.Out().i(r.id).i(uid).b(1));
                }
            }
            resync(srv, uid, 1);
        } else {
            srv.push(uid, 2727, new Wire.Out().b(0).str(channelJson(st, r, uid)));
            resync(srv, uid, 8);
        }
    }

    /** uid is out (left, removed, or the room is gone). */
    static void leave(StubServer srv, Store.Room r, int uid) {
        if (!r.members.remove(uid)) {
            return;
        }
        r.admins.remove(uid);
        if (r.type == 1) {
            for (int m : r.members) {
                srv.push(m, 1143, new Wire.Out().i(r.id).i(uid).b(0));
            }
        }
        srv.push(uid, 2164, new Wire.Out().b(r.type).i(r.id));
    }

    /** The whole group or channel list again (after a room came or went). */
    private static void resync(StubServer srv, int uid, int type) {
        for (Session d : srv.sessionsOf(uid)) {
            if (type == 1) {
                pushGroupList(srv, d);
            } else {
                pushChannelList(srv, d);
            }
        }
    }

    private static Store.Room newRoom(StubServer srv, int type, String name, int owner) {
        Store.Room r = new Store.Room(type, srv.store.nextId(), name, owner);
        srv.store.rooms.put(r.id, r);
        return r;
    }

    private static void dissolve(StubServer srv, Store.Room r) {
        srv.store.rooms.remove(r.id);
        for (int m : new ArrayList<>(r.members)) {
            if (r.type == 1) {
                srv.push(m, 1058, new Wire.Out().b(2).i(r.id));
            }
            srv.push(m, 2164, new Wire.Out().b(r.type).i(r.id));
        }
    }

    private static void pushToMembers(StubServer srv, Store.Room r, int cmd, Wire.Out body) {
        srv.pushAll(new ArrayList<>(r.members), cmd, body);
    }

    /** The reply to the asking device, and the same frame pushed to every other member device. */
    private static void broadcast(StubServer srv, Session s, int seq, Store.Room r, int cmd, Wire.Out body) {
        s.reply(cmd, seq, body);
        for (int m : new ArrayList<>(r.members)) {
            for (Session d : srv.sessionsOf(m)) {
                if (d != s) {
                    d.push(cmd, body);
                }
            }
        }
    }

    /** Someone asks to join: in at once, or waiting for a manager; 0 joined, 2 waiting (the app's "application sent"), 1 refused. */
    private static int apply(StubServer srv, Store.Room r, int uid, String message) {
        if (r.members.contains(uid)) {
            return 0;
        }
        if (r.verifyMode == 2) {
            return 1;
        }
        if (r.verifyMode == 0) {
            join(srv, r, uid);
            return 0;
        }
        r.applicants.add(uid);
        Store.User u = srv.store.user(uid);
        String text = (u == null ? uid : u.nick) + " asks to join " + r.name + (message.isEmpty() ? "" : ": " + message);
        for (int m : new ArrayList<>(r.members)) {
            if (r.manages(m)) {
                notice(srv, m, text, r.id, uid, 0);
            }
        }
        return 2;
    }

    /**
     * A group-application notice to a user from the system account 8 (the app's "0/8" recent row,
     * which opens the group applications): a chat message whose text, and so its record (RecentRecord
     * 1574), is the JSON array [text, group, applicant, 1 when it tells the applicant of their own application].
     */
    static void notice(StubServer srv, int to, String text, int gid, int applicant, int own) {
        Store.Msg m = new Store.Msg();
        m.id = srv.store.nextId();
        m.sender = 8;
        m.target = to;
        m.time = Store.now();
        m.clientTime = m.time;
        m.content = text(Json.arr(Arrays.asList(text, gid, applicant, own)));
        srv.store.messages.add(m);
        srv.store.messageById.put(m.id, m);
        Chat.deliver(srv, null, m);
    }

    /** A manager answers uid's application: uid joins, or is refused and told so (a notice from 8). */
    static boolean answer(StubServer srv, Store.Room r, int uid, boolean accept) {
        if (!r.applicants.remove(uid)) {
            return false;
        }
        if (accept) {
            join(srv, r, uid);
        } else {
            notice(srv, uid, "Your application to join " + r.name + " was refused", r.id, uid, 1);
        }
        return true;
    }

    // ---- searches (FindFriendGroup 1105) -----------------------------------------------------

    static void find(StubServer srv, Session s, int seq, int sub, Wire.In in) {
        Store st = srv.store;
        switch (sub) {
            case 2:
            case 10: {
                Store.Room r = sub == 2 ? st.room(1, in.i()) : byLink(st, 1, in.str());
                if (r == null) {
                    // 2: no such group (the app's readers take 2 and 3 so)
                    s.reply(1105, seq, new Wire.Out().b(sub).b(2));
                    return;
                }
                Store.User owner = st.user(r.owner);
                Wire.Out o = new Wire.Out().b(sub).b(0).i(r.id).str(r.name).str(owner == null ? "" : owner.nick)
                        .s16(r.members.size()).b(r.members.contains(s.uid) ? 1 : 0).b(r.verifyMode);
                s.reply(1105, seq, (sub == 2 ? o.i(r.owner) : o.i(0)).i(0).str(r.headUrl).str(r.link));
                return;
            }
            case 12: {
                Store.Room r = st.room(8, in.i());
                s.reply(1105, seq, r == null ? new Wire.Out().b(12).b(1)
                        : new Wire.Out().b(12).b(0).i(r.id).str(channelJson(st, r, s.uid)));
                return;
            }
            case 11: {
                Store.Room r = byLink(st, 8, in.str());
                s.reply(1105, seq, r == null ? new Wire.Out().b(11).b(1) : new Wire.Out().b(11).b(0).str(channelJson(st, r, s.uid)));
                return;
            }
            case 5: {
                // a group's card (the name card screen): name and head picture of a public group the user is in
                Store.Room r = st.room(1, in.i());
                if (r == null || !r.members.contains(s.uid) || r.publicType != 3) {
                    s.reply(1105, seq, new Wire.Out().b(5).i(r == null ? 0 : r.id).b(1));
                    return;
                }
                s.reply(1105, seq, new Wire.Out().b(5).i(code(r, s.uid)).b(0).i(r.id).str(r.name).str(r.headUrl).b(0));
                return;
            }
            default:
                break;
        }
    }

    private static Store.Room byLink(Store st, int type, String link) {
        String code = link.substring(link.lastIndexOf('/') + 1).trim();
        for (Store.Room r : st.rooms.values()) {
            if (r.type == type && (r.link.equals(code) || String.valueOf(r.id).equals(code))) {
                return r;
            }
        }
        return null;
    }

    // ---- handlers ----------------------------------------------------------------------------

    static void register(StubServer srv) {
        Store st = srv.store;
        srv.on(1846, (s, seq, in) -> {
            for (Wire.Out part : groupList(st, s.uid)) {
                s.reply(1846, seq, part);
            }
        });
        srv.on(1866, (s, seq, in) -> {
            for (Wire.Out part : channelList(st, s.uid)) {
                s.reply(1866, seq, part);
            }
        });
        srv.on(1856, (s, seq, in) -> groupQuery(srv, s, seq, in));
        srv.on(1867, (s, seq, in) -> channelQuery(srv, s, seq, in));
        srv.on(1139, (s, seq, in) -> modifyGroup(srv, s, seq, in));
        srv.on(1140, (s, seq, in) -> manageMembers(srv, s, seq, in));
        // GroupOperate: 0 create, 1 leave, 2 hand over to another member
        srv.on(1138, (s, seq, in) -> {
            int sub = in.b();
            if (sub == 0) {
                in.i();
                in.i();
                String name = in.str();
                int publicType = in.b();
                int verifyMode = in.b();
                String intro = in.str();
                in.str();
                in.i();
                in.i();
                in.i();
                String extra = in.str();
                int n = in.s16();
                List<Integer> members = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    members.add(in.i());
                }
                Store.Room r = newRoom(srv, 1, name, s.uid);
                r.publicType = publicType;
                r.verifyMode = verifyMode;
                r.intro = intro;
                r.extra = extra;
                s.reply(1138, seq, new Wire.Out().b(0).i(0).b(0).i(r.id).str(r.name).b(r.publicType).b(r.verifyMode).str(r.notice)
                        .str(r.headUrl).i(0).i(0).i(0).str("").str("").str("").i(0).str(r.link));
                resync(srv, s.uid, 1);
                for (int m : members) {
                    if (st.user(m) != null) {
                        join(srv, r, m);
                    }
                }
                return;
            }
            int gid = in.i();
            Store.Room r = st.room(1, gid);
            if (sub == 1) {
                // the owner leaving dissolves the group
                boolean ok = r != null && r.members.contains(s.uid);
                s.reply(1138, seq, new Wire.Out().b(1).i(gid).b(ok ? 0 : 1));
                if (ok && r.owner == s.uid) {
                    dissolve(srv, r);
                } else if (ok) {
                    leave(srv, r, s.uid);
                }
            } else if (sub == 2) {
                int to = in.i();
                boolean ok = r != null && r.owner == s.uid && r.members.contains(to) && to != s.uid;
                if (ok) {
                    r.owner = to;
                    r.admins.remove(to);
                    pushToMembers(srv, r, 1140, new Wire.Out().b(0).b(0).i(gid).i(s.uid).i(to).b(1));
                    pushToMembers(srv, r, 1140, new Wire.Out().b(0).b(0).i(gid).i(s.uid).i(s.uid).b(0));
                }
                s.reply(1138, seq, new Wire.Out().b(2).i(gid).b(ok ? 0 : 1));
            }
        });
        // GroupEdit (on GroupNotify 1058) sub 1: the owner dissolves a group
        srv.on(1058, (s, seq, in) -> {
            in.b();
            Store.Room r = st.room(1, in.i());
            boolean ok = r != null && r.owner == s.uid;
            s.reply(1058, seq, new Wire.Out().b(1).b(ok ? 0 : 1).i(r == null ? 0 : r.id));
            if (ok) {
                dissolve(srv, r);
            }
        });
        // GroupMemberList sub 0: i32 gid, i16 uid, i8 -> i32 gid, i16 n, [i32 uid], i8
        srv.on(2089, (s, seq, in) -> {
            in.b();
            Store.Room r = st.room(1, in.i());
            List<Integer> members = r == null || !r.members.contains(s.uid) ? new ArrayList<Integer>() : new ArrayList<>(r.members);
            Wire.Out o = new Wire.Out().b(0).i(r == null ? 0 : r.id).s16(members.size());
            for (int m : members) {
                o.i(m);
            }
            s.reply(2089, seq, o.b(0));
        });
        // FriendProtocol: names of a group's members (their remark in the group, else nickname)
        srv.on(2204, (s, seq, in) -> {
            Store.Room r = st.room(1, in.i());
            List<Integer> members = r == null ? new ArrayList<Integer>() : new ArrayList<>(r.members);
            Wire.Out o = new Wire.Out().i(r == null ? 0 : r.id).s16(members.size());
            for (int m : members) {
                Store.User u = st.user(m);
                o.i(m).str(r.remarks.getOrDefault(m, u == null ? "" : u.nick));
            }
            s.reply(2204, seq, o);
        });
        // GroupMonitor: counters only the real server keeps; no reply is read
        srv.on(1829, (s, seq, in) -> {
        });
        // GroupBan: JSON {uid, ban_user, group_id, ban_status}
        srv.on(2201, (s, seq, in) -> {
            Map<String, String> m = Json.parse(in.lstr());
            int user = Json.num(m, "ban_user", 0);
            int gid = Json.num(m, "group_id", 0);
            int ban = Json.num(m, "ban_status", 0);
            Store.Room r = st.room(1, gid);
            boolean ok = r != null && r.manages(s.uid) && r.members.contains(user) && code(r, user) != 1;
            if (ok) {
                if (ban == 1) {
                    r.banned.add(user);
                } else {
                    r.banned.remove(user);
                }
                pushToMembers(srv, r, 2203, new Wire.Out().i(gid).i(user).b(ban == 1 ? 1 : 0));
            }
            s.reply(2201, seq, new Wire.Out().str(Json.obj("result", ok ? 0 : 1, "ban_user", user, "group_id", gid,
                    "ban_status", ban, "desc", ok ? "" : "Only a group manager may do this")));
        });
        // TopMessage (group pinned message): 0 clear, 1 switch, 2 set
        srv.on(2722, (s, seq, in) -> pinned(srv, s, seq, in, 1, 2722));
        srv.on(2731, (s, seq, in) -> pinned(srv, s, seq, in, 8, 2731));
        // GroupRelate: 0 relate a channel to a group, 1 unrelate (i32 gid, i32 cid), 2 list (i32 gid)
        srv.on(2733, (s, seq, in) -> relate(srv, s, seq, in, 2733));
        // ChannelRelate: the same from the channel's side (i32 cid, i32 gid)
        srv.on(2732, (s, seq, in) -> relate(srv, s, seq, in, 2732));
        // ChannelOperate: 0 create, 1 remove, 2 hand over
        srv.on(2723, (s, seq, in) -> {
            int sub = in.b();
            if (sub == 0) {
                String name = in.str();
                int publicType = in.b();
                String note = in.str();
                String icon = in.str();
                in.i();
                in.i();
                in.i();
                String word = in.str(); // the text avatar's word, answered back in the reply
                int gid = in.i();
                Store.Room r = newRoom(srv, 8, name, s.uid);
                r.publicType = publicType;
                r.notice = note;
                r.headUrl = icon;
                Store.Room group = st.room(1, gid);
                if (group != null && group.manages(s.uid)) {
                    group.related.add(r.id);
                    r.related.add(gid);
                }
                s.reply(2723, seq, new Wire.Out().b(0).b(0).i(r.id).str(r.name).b(r.publicType).str(r.notice).str(r.headUrl)
                        .i(0).i(0).i(0).str(word).str("").str("chat.example/channel/" + r.link));
                resync(srv, s.uid, 8);
                return;
            }
            int cid = in.i();
            Store.Room r = st.room(8, cid);
            if (sub == 1) {
                boolean ok = r != null && r.owner == s.uid;
                s.reply(2723, seq, new Wire.Out().b(1).i(cid).b(ok ? 0 : 1));
                if (ok) {
                    dissolve(srv, r);
                }
            } else if (sub == 2) {
                int to = in.i();
                boolean ok = r != null && r.owner == s.uid && r.members.contains(to) && to != s.uid;
                if (ok) {
                    r.owner = to;
                    r.admins.remove(to);
                    pushToMembers(srv, r, 2725, new Wire.Out().b(0).b(0).i(cid).i(s.uid).i(to).b(1));
                    pushToMembers(srv, r, 2725, new Wire.Out().b(0).b(0).i(cid).i(s.uid).i(s.uid).b(0));
                }
                s.reply(2723, seq, new Wire.Out().b(2).i(cid).b(ok ? 0 : 1));
            }
        });
        // ModChannelInfo: 0 JSON changes, 1 my message setting
        srv.on(2724, (s, seq, in) -> {
            int sub = in.b();
            Store.Room r = st.room(8, in.i());
            if (sub == 1) {
                int flag = in.b();
                boolean ok = r != null && r.members.contains(s.uid);
                if (ok) {
                    r.msgFlags.put(s.uid, flag);
                    srv.pushOthers(s, 1888, new Wire.Out().b(8).i(r.id).b(flag));
                }
                s.reply(2724, seq, new Wire.Out().b(1).b(ok ? 0 : 1).i(r == null ? 0 : r.id).b(flag));
                return;
            }
            String json = in.str();
            boolean ok = r != null && r.manages(s.uid);
            if (ok) {
                Map<String, String> m = Json.parse(json);
                r.name = m.getOrDefault("name", r.name);
                r.notice = m.getOrDefault("note", r.notice);
                r.headUrl = m.getOrDefault("iconfile", r.headUrl);
                String link = m.get("link_No");
                if (link != null) {
                    // the code after the link's last '/'; the app files the answer's link_No as the channel's link
                    r.link = link.substring(link.lastIndexOf('/') + 1);
                    json = json.replaceFirst("\"link_No\"\\s*:\\s*\"[^\"]*\"", "\"link_No\":\"chat.example/channel/" + r.link + "\"");
                }
                r.publicType = Json.num(m, "public", r.publicType);
                int topSeq = r.topSeq;
                r.topSeq = Json.num(m, "top_chat_seq", r.topSeq);
                if (r.topSeq != topSeq) {
                    pushTop(srv, r, 2731);
                }
                if (m.containsKey("lock_status")) {
                    r.locked = Json.num(m, "lock_status", 0) == 1;
                    pushToMembers(srv, r, 2729, new Wire.Out().i(r.id).b(r.locked ? 0 : 1));
                }
                for (int member : r.members) {
                    if (member != s.uid) {
                        srv.push(member, 2193, new Wire.Out().b(8).i(r.id));
                    }
                }
            }
            Wire.Out o = new Wire.Out().b(0).b(ok ? 0 : 1).i(r == null ? 0 : r.id).i(s.uid).str(json)
                    .str(ok ? "" : "Only a channel manager may do this");
            s.reply(2724, seq, o);
        });
        srv.on(2725, (s, seq, in) -> channelMembers(srv, s, seq, in));
        // SomeMembersQuery sub 0: i32 cid, i16 how many -> i32 cid, cnt, [i32 uid] (the first members)
        srv.on(2728, (s, seq, in) -> {
            in.b();
            Store.Room r = st.room(8, in.i());
            int most = in.u16();
            List<Integer> ids = r == null || !r.members.contains(s.uid) ? new ArrayList<Integer>() : new ArrayList<>(r.members);
            ids = ids.subList(0, Math.min(most, ids.size()));
            Wire.Out o = new Wire.Out().b(0).i(r == null ? 0 : r.id).s16(ids.size());
            for (int id : ids) {
                o.i(id);
            }
            s.reply(2728, seq, o);
        });
    }

    /** A text message body: UTF-8 text segments (0x12) of at most 255 bytes. */
    static byte[] text(String text) {
        byte[] data = text.getBytes(Wire.UTF8);
        Wire.Out o = new Wire.Out();
        for (int p = 0; p < data.length; ) {
            int end = Math.min(data.length, p + 255);
            while (end < data.length && (data[end] & 0xC0) == 0x80) {
                end--;
            }
            byte[] part = new byte[end - p];
            System.arraycopy(data, p, part, 0, part.length);
            o.b(0x12).b(66).b(part.length).raw(part);
            p = end;
        }
        return o.bytes();
    }

    /** GroupQuery: 1 members, 2 details, 3 admins, 5 remarks, 6 is uid a member. */
    private static void groupQuery(StubServer srv, Session s, int seq, Wire.In in) {
        Store st = srv.store;
        int sub = in.b();
        int gid = in.i();
        Store.Room r = st.room(1, gid);
        boolean member = r != null && r.members.contains(s.uid);
        Wire.Out o = new Wire.Out().b(sub).i(gid);
        switch (sub) {
            case 1:
            case 3: {
                // 3: the owner, then the admins; 1: the other members (the app files each in one role)
                List<Integer> ids = !member ? new ArrayList<Integer>() : sub == 1 ? new ArrayList<>(r.members) : new ArrayList<>(r.admins);
                if (sub == 3 && member) {
                    ids.add(0, r.owner);
                } else if (member) {
                    ids.removeAll(r.admins);
                    ids.remove(Integer.valueOf(r.owner));
                }
                o.s16(ids.size());
                for (int id : ids) {
                    o.i(id);
                }
                break;
            }
            case 2:
                if (r == null) {
                    return;
                }
                // the app files the long strings as the group's head and link; private chat as the settings say
                int privateChat = r.extra.isEmpty() ? 0 : Json.num(Json.parse(r.extra), "pri_chat", 0);
                o.str(r.name).str(r.notice).i(r.owner).b(r.verifyMode).b(r.publicType).b(privateChat).b(0).lstr(r.headUrl).i(0).i(0).i(0)
                        .str(r.headUrl).lstr("chat.example/group/" + r.link).b(0).b(r.verifyMode == 2 ? 1 : 0).b(0).i(r.members.size())
                        .str(Contacts.join(new java.util.LinkedHashSet<>(r.banned)));
                break;
            case 5: {
                List<Map.Entry<Integer, String>> remarks = member ? new ArrayList<>(r.remarks.entrySet()) : new ArrayList<Map.Entry<Integer, String>>();
                o.s16(remarks.size());
                for (Map.Entry<Integer, String> e : remarks) {
                    o.i(e.getKey()).str(e.getValue());
                }
                break;
            }
            case 6: {
                int uid = in.i();
                o.i(uid).b(r != null && r.members.contains(uid) ? 1 : 0);
                break;
            }
            default:
                return;
        }
        s.reply(1856, seq, o);
    }

    /** ChannelQuery: 0 members, 1 details, 2 admins, 3 remarks, 4 is uid a member. */
    private static void channelQuery(StubServer srv, Session s, int seq, Wire.In in) {
        Store st = srv.store;
        int sub = in.b();
        int cid = in.i();
        Store.Room r = st.room(8, cid);
        boolean member = r != null && r.members.contains(s.uid);
        Wire.Out o = new Wire.Out().b(sub).i(cid);
        switch (sub) {
            case 0:
            case 2: {
                // the admins alone: the app takes the owner from the details (sub 1)
                List<Integer> ids = !member ? new ArrayList<Integer>() : sub == 0 ? new ArrayList<>(r.members) : new ArrayList<>(r.admins);
                o.s16(ids.size());
                for (int id : ids) {
                    o.i(id);
                }
                break;
            }
            case 1: {
                if (r == null) {
                    return;
                }
                // name, note, owner, public type, head, its colour and word, link, member count, and the
                // related group's id and name (the app keeps them as version and extra)
                Store.Room group = r.related.isEmpty() ? null : st.rooms.get(r.related.iterator().next());
                o.str(r.name).str(r.notice).i(r.owner).b(r.publicType).text(r.headUrl).i(0).i(0).i(0).str("").text("chat.example/channel/" + r.link)
                        .i(r.members.size()).i(group == null ? 0 : group.id).str(group == null ? "" : group.name);
                break;
            }
            case 3: {
                List<Map.Entry<Integer, String>> remarks = member ? new ArrayList<>(r.remarks.entrySet()) : new ArrayList<Map.Entry<Integer, String>>();
                o.s16(remarks.size());
                for (Map.Entry<Integer, String> e : remarks) {
                    o.i(e.getKey()).str(e.getValue());
                }
                break;
            }
            case 4: {
                int uid = in.i();
                o.i(uid).b(r != null && r.members.contains(uid) ? 1 : 0);
                break;
            }
            default:
                return;
        }
        s.reply(1867, seq, o);
    }

    /** GroupModInfo: 1 JSON settings, 2 branches, 4 my remark, 5 message setting, 6 verify mode, 7 head, 8 link, 9 pinned seq. */
    private static void modifyGroup(StubServer srv, Session s, int seq, Wire.In in) {
        Store st = srv.store;
        int sub = in.b();
        int gid = in.i();
        Store.Room r = st.room(1, gid);
        boolean member = r != null && r.members.contains(s.uid);
        boolean manager = r != null && r.manages(s.uid);
        String refused = "Only a group manager may do this";
        switch (sub) {
            case 1: {
                String json = in.str();
                if (manager) {
                    Map<String, String> m = Json.parse(json);
                    r.name = m.getOrDefault("name", r.name);
                    r.notice = m.getOrDefault("note", r.notice);
                    r.publicType = Json.num(m, "public", r.publicType);
                    r.verifyMode = Json.num(m, "verify", r.verifyMode);
                    if (m.containsKey("lock_status")) {
                        r.locked = Json.num(m, "lock_status", 0) == 1;
                        pushToMembers(srv, r, 2194, new Wire.Out().i(gid).b(r.locked ? 1 : 0));
                    }
                    r.extra = json;
                }
                Wire.Out o = new Wire.Out().b(1).b(manager ? 0 : 1).i(gid).i(s.uid).str(json).str(manager ? "" : refused);
                if (manager) {
                    broadcast(srv, s, seq, r, 1139, o);
                } else {
                    s.reply(1139, seq, o);
                }
                return;
            }
            case 2:
                s.reply(1139, seq, new Wire.Out().b(2).b(manager ? 0 : 1).i(gid));
                return;
            case 4: {
                int uid = in.i();
                String remark = in.str();
                boolean ok = member && (uid == s.uid || manager) && r.members.contains(uid);
                if (!ok) {
                    s.reply(1139, seq, new Wire.Out().b(4).b(1).str(refused));
                    return;
                }
                r.remarks.put(uid, remark);
                broadcast(srv, s, seq, r, 1139, new Wire.Out().b(4).b(0).i(gid).i(uid).str(remark));
                return;
            }
            case 5: {
                int flag = in.b();
                if (member) {
                    r.msgFlags.put(s.uid, flag);
                    srv.pushOthers(s, 1888, new Wire.Out().b(1).i(gid).b(flag));
                }
                s.reply(1139, seq, new Wire.Out().b(5).b(member ? 0 : 1).i(gid).b(flag));
                return;
            }
            case 6: {
                int mode = in.b();
                if (manager) {
                    r.verifyMode = mode;
                }
                s.reply(1139, seq, new Wire.Out().b(6).b(manager ? 0 : 1).i(gid).i(s.uid).b(mode));
                return;
            }
            case 7: {
                String head = in.str();
                int a = in.i();
                int b = in.i();
                int c = in.i();
                String extra = in.str();
                if (manager) {
                    r.headUrl = head;
                }
                Wire.Out o = new Wire.Out().b(7).b(manager ? 0 : 18).i(gid).i(s.uid).str(head).i(a).i(b).i(c).str(extra);
                if (manager) {
                    broadcast(srv, s, seq, r, 1139, o);
                } else {
                    s.reply(1139, seq, o);
                }
                return;
            }
            case 8: {
                String link = in.str();
                String code = link.substring(link.lastIndexOf('/') + 1);
                Store.Room taken = byLink(st, 1, code);
                boolean ok = manager && !code.isEmpty() && (taken == null || taken == r);
                if (ok) {
                    r.link = code;
                    // the link as the app files it (GroupInfo's form, not what the app sent)
                    s.reply(1139, seq, new Wire.Out().b(8).b(0).i(gid).i(s.uid).str("chat.example/group/" + code));
                } else {
                    s.reply(1139, seq, new Wire.Out().b(8).b(1).i(gid).str(manager ? "This link is taken" : refused));
                }
                return;
            }
            case 9: {
                int topSeq = in.i();
                s.reply(1139, seq, new Wire.Out().b(9).b(manager ? 0 : 1).i(gid));
                if (manager) {
                    r.topSeq = topSeq;
                    pushTop(srv, r, 2722);
                }
                return;
            }
            default:
                break;
        }
    }

    /** GroupMemberManage: 0 role, 1 remove, 2 remove many, 3 leave, 4 apply, 5/6 admin, 7 add, 8/9 applications. */
    private static void manageMembers(StubServer srv, Session s, int seq, Wire.In in) {
        Store st = srv.store;
        int sub = in.b();
        if (sub == 5 || sub == 6) {
            int a = in.i();
            int b = in.i();
            Store.Room r = st.room(1, a) != null ? st.room(1, a) : st.room(1, b);
            int uid = r != null && r.id == a ? b : a;
            setRole(srv, s, seq, r, uid, sub == 5 ? 2 : 0);
            return;
        }
        int gid = in.i();
        Store.Room r = st.room(1, gid);
        boolean manager = r != null && r.manages(s.uid);
        switch (sub) {
            case 0: {
                int uid = in.i();
                setRole(srv, s, seq, r, uid, in.b());
                return;
            }
            case 1: {
                int uid = in.i();
                boolean ok = manager && r.members.contains(uid) && code(r, uid) != 1 && (code(r, s.uid) == 1 || code(r, uid) == 0);
                if (!ok) {
                    s.reply(1140, seq, new Wire.Out().b(1).b(1).i(gid));
                    return;
                }
                broadcast(srv, s, seq, r, 1140, new Wire.Out().b(1).b(0).i(gid).i(s.uid).i(uid));
                leave(srv, r, uid);
                return;
            }
            case 2:
            case 7: {
                int n = in.s16();
                List<Integer> ids = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    ids.add(in.i());
                    if (sub == 2) {
                        in.b();
                    }
                }
                if (sub == 2) {
                    for (int uid : ids) {
                        if (manager && r.members.contains(uid) && code(r, uid) != 1) {
                            pushToMembers(srv, r, 1140, new Wire.Out().b(1).b(0).i(gid).i(s.uid).i(uid));
                            leave(srv, r, uid);
                        }
                    }
                    return;
                }
                List<Integer> added = new ArrayList<>();
                if (r != null && r.members.contains(s.uid)) {
                    for (int uid : ids) {
                        if (st.user(uid) != null && !r.members.contains(uid)) {
                            join(srv, r, uid);
                            added.add(uid);
                        }
                    }
                }
                Wire.Out o = new Wire.Out().b(7).b(r != null && r.members.contains(s.uid) ? 0 : 1).i(gid).s16(added.size());
                for (int uid : added) {
                    o.i(uid);
                }
                s.reply(1140, seq, o);
                return;
            }
            case 3: {
                boolean ok = r != null && r.members.contains(s.uid) && r.owner != s.uid;
                Wire.Out o = new Wire.Out().b(3).b(ok ? 0 : 1).i(gid).i(s.uid);
                s.reply(1140, seq, o);
                if (ok) {
                    srv.pushOthers(s, 1140, o);
                    leave(srv, r, s.uid);
                }
                return;
            }
            case 4: {
                String message = in.str();
                int result = r == null ? 1 : apply(srv, r, s.uid, message);
                s.reply(1140, seq, new Wire.Out().b(4).b(result).i(gid).str(result == 0 ? "" : result == 2
                        ? "Your application was sent to the group's managers" : "This group takes no new members"));
                return;
            }
            case 8:
            case 9: {
                int uid = in.i();
                boolean ok = manager && r.applicants.contains(uid);
                s.reply(1140, seq, new Wire.Out().b(sub).b(ok ? 0 : 1).i(gid).i(uid));
                if (ok) {
                    answer(srv, r, uid, sub == 8);
                }
                return;
            }
            default:
                break;
        }
    }

    /** A member's role: 0 member, 2 admin (1, the owner, only by handing over). */
    private static void setRole(StubServer srv, Session s, int seq, Store.Room r, int uid, int type) {
        boolean ok = r != null && r.owner == s.uid && r.members.contains(uid) && uid != s.uid && (type == 0 || type == 2);
        if (!ok) {
            s.reply(1140, seq, new Wire.Out().b(0).b(1));
            return;
        }
        if (type == 2) {
            r.admins.add(uid);
        } else {
            r.admins.remove(uid);
        }
        broadcast(srv, s, seq, r, 1140, new Wire.Out().b(0).b(0).i(r.id).i(s.uid).i(uid).b(type));
    }

    /** ChannelMember: 0 role or add, 1 remove, 2 add many, 3 leave, 4 ask to join. */
    private static void channelMembers(StubServer srv, Session s, int seq, Wire.In in) {
        Store st = srv.store;
        int sub = in.b();
        int cid = in.i();
        Store.Room r = st.room(8, cid);
        boolean manager = r != null && r.manages(s.uid);
        switch (sub) {
            case 0: {
                int uid = in.i();
                int type = in.b();
                boolean ok = manager && st.user(uid) != null && (r.members.contains(uid) ? r.owner == s.uid && uid != s.uid : type == 0);
                if (!ok) {
                    s.reply(2725, seq, new Wire.Out().b(0).b(1));
                    return;
                }
                if (!r.members.contains(uid)) {
                    join(srv, r, uid);
                } else if (type == 2) {
                    r.admins.add(uid);
                } else {
                    r.admins.remove(uid);
                }
                broadcast(srv, s, seq, r, 2725, new Wire.Out().b(0).b(0).i(cid).i(s.uid).i(uid).b(code(r, uid)));
                return;
            }
            case 1: {
                int uid = in.i();
                boolean ok = manager && r.members.contains(uid) && code(r, uid) != 1 && uid != s.uid;
                if (!ok) {
                    s.reply(2725, seq, new Wire.Out().b(1).b(1).i(cid));
                    return;
                }
                broadcast(srv, s, seq, r, 2725, new Wire.Out().b(1).b(0).i(cid).i(s.uid).i(uid));
                leave(srv, r, uid);
                return;
            }
            case 2: {
                int n = in.u16();
                List<Integer> added = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    int uid = in.i();
                    in.b();
                    if (r != null && r.members.contains(s.uid) && st.user(uid) != null && !r.members.contains(uid)) {
                        join(srv, r, uid);
                        added.add(uid);
                    }
                }
                Wire.Out o = new Wire.Out().b(2).b(r != null && r.members.contains(s.uid) ? 0 : 1).i(s.uid).s16(added.size());
                for (int uid : added) {
                    o.i(uid).b(0);
                }
                s.reply(2725, seq, o);
                return;
            }
            case 3: {
                boolean ok = r != null && r.members.contains(s.uid) && r.owner != s.uid;
                Wire.Out o = new Wire.Out().b(3).b(ok ? 0 : 1).i(cid).i(s.uid);
                s.reply(2725, seq, o);
                if (ok) {
                    srv.pushOthers(s, 2725, o);
                    leave(srv, r, s.uid);
                }
                return;
            }
            case 4: {
                int result = r == null ? 1 : apply(srv, r, s.uid, "");
                s.reply(2725, seq, new Wire.Out().b(4).b(result).i(cid).str(result == 0 ? "" : result == 2
                        ? "Your request was sent to the channel's managers" : "This channel takes no new members"));
                return;
            }
            default:
                break;
        }
    }

    /** The pinned message as the chat screens take it ("" when none): {id, topMsgSwitch, content}. */
    private static String topJson(Store st, Store.Room r) {
        Store.Msg m = r == null ? null : st.messageById.get(r.topSeq);
        return m == null || m.recalled ? "" : Json.obj("id", m.id, "topMsgSwitch", r.topSwitch, "content", Chat.summary(m.content));
    }

    /** A manager pinned or unpinned a message: every member learns it (sub 0) and has it unread (sub 3). */
    private static void pushTop(StubServer srv, Store.Room r, int cmd) {
        pushToMembers(srv, r, cmd, new Wire.Out().b(0).i(r.id).str(topJson(srv.store, r)));
        pushToMembers(srv, r, cmd, new Wire.Out().b(3).i(r.id).b(r.topSeq == 0 ? 0 : 1));
    }

    /** TopMessage (groups) / ChannelMsgTop (channels): 0 ask, 1 the user's switch, 2 the user has seen it. */
    private static void pinned(StubServer srv, Session s, int seq, Wire.In in, int type, int cmd) {
        Store st = srv.store;
        int sub = in.b();
        Store.Room r = st.room(type, in.i());
        int id = r == null ? 0 : r.id;
        boolean manager = r != null && r.manages(s.uid);
        switch (sub) {
            case 0: {
                s.reply(cmd, seq, new Wire.Out().b(0).i(id).str(topJson(st, r)));
                return;
            }
            case 1: {
                int on = in.b();
                if (manager) {
                    r.topSwitch = on;
                }
                Wire.Out o = new Wire.Out().b(1).b(manager ? 0 : 1).i(id).b(on);
                s.reply(cmd, seq, o);
                return;
            }
            case 2: {
                in.i();
                s.reply(cmd, seq, new Wire.Out().b(2).b(r == null ? 1 : 0).i(id).i(r == null ? 0 : r.topSeq));
                return;
            }
            default:
                break;
        }
    }

    /** GroupRelate (2733: gid first) and ChannelRelate (2732: cid first). */
    private static void relate(StubServer srv, Session s, int seq, Wire.In in, int cmd) {
        Store st = srv.store;
        int sub = in.b();
        boolean groupFirst = cmd == 2733;
        int first = in.i();
        if (sub == 2) {
            // the channels (for a group) or groups (for a channel) this user manages and may relate,
            // with the one related now: {gid, bcst_id, bcsts_info | groups_info: "[...]"}
            Store.Room r = st.room(groupFirst ? 1 : 8, first);
            List<Object> items = new ArrayList<>();
            for (Store.Room o : st.roomsOf(groupFirst ? 8 : 1, s.uid)) {
                if (o.manages(s.uid)) {
                    items.add(new Json.Raw(groupFirst ? Json.obj("bcst_id", o.id, "name", o.name, "iconfile", o.headUrl)
                            : Json.obj("gid", o.id, "name", o.name, "iconfile", o.headUrl, "verify", o.verifyMode)));
                }
            }
            int related = r == null || r.related.isEmpty() ? 0 : r.related.iterator().next();
            String json = Json.obj("gid", groupFirst ? first : related, "bcst_id", groupFirst ? related : first,
                    groupFirst ? "bcsts_info" : "groups_info", Json.arr(items));
            s.reply(cmd, seq, new Wire.Out().b(2).b(r == null ? 1 : 0).str(json));
            return;
        }
        int second = in.i();
        Store.Room group = st.room(1, groupFirst ? first : second);
        Store.Room channel = st.room(8, groupFirst ? second : first);
        boolean ok = group != null && channel != null && group.manages(s.uid) && channel.manages(s.uid);
        if (ok && sub == 0) {
            group.related.add(channel.id);
            channel.related.add(group.id);
        } else if (ok) {
            group.related.remove(channel.id);
            channel.related.remove(group.id);
        }
        Wire.Out o = new Wire.Out().b(sub).b(ok ? 0 : 1).i(first).i(second);
        if (sub == 0) {
            o.str(groupFirst ? "8/" + second : channel == null ? "" : channel.headUrl);
        }
        s.reply(cmd, seq, o);
    }
}
