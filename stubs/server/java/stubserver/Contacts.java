package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the real IM server: people. The contact list and friend groups after login,
 * profiles, searches for people, friend requests, the "who may add me" switches, pinned chats
 * and profile edits.
 */
final class Contacts {
    private Contacts() {
    }

    /** Everyone the user sees: friends and the members of the user's groups and channels. */
    static Set<Integer> known(Store st, int uid) {
        Set<Integer> out = new LinkedHashSet<>(st.user(uid).friends());
        for (Store.Room r : st.rooms.values()) {
            if (r.members.contains(uid)) {
                out.addAll(r.members);
            }
        }
        out.remove(uid);
        return out;
    }

    /** After login: contact infos (1150 sub 12), ids (sub 14), friend groups (1107 sub 3), done (1858). */
    static void pushContacts(StubServer srv, Session s) {
        Store st = srv.store;
        Store.User me = st.user(s.uid);
        Set<Integer> known = known(st, s.uid);
        Wire.Out infos = new Wire.Out().b(12).i(known.size());
        for (int uid : known) {
            Store.User u = st.user(uid);
            infos.i(uid).str(u.nick).str(u.signature).b(0).b(0).str(me.remarks.getOrDefault(uid, ""))
                    .str(u.avatarUrl).str(me.settings.getOrDefault("remarkDesc." + uid, "")).b(0);
        }
        s.push(1150, infos);
        List<Integer> friends = me.friends();
        Wire.Out ids = new Wire.Out().b(14).s16(friends.size());
        for (int f : friends) {
            ids.i(f);
        }
        s.push(1150, ids.s16(0));
        for (Store.FriendGroup g : me.friendGroups) {
            Wire.Out o = new Wire.Out().b(3).i(g.id).s16(0).s16(g.members.size());
            for (int m : g.members) {
                o.i(m);
            }
            s.push(1107, o);
        }
        s.push(1109, friendGroupNames(me));
        Wire.Out shielded = new Wire.Out().b(2).s16(me.shielded.size());
        for (int uid : me.shielded) {
            shielded.i(uid);
        }
        s.push(1877, shielded);
        s.push(1858, friendDetails(st, friends));
        s.push(1858, new Wire.Out().b(3));
    }

    /** FriendSp sub 0: the names of the user's friend groups. */
    private static Wire.Out friendGroupNames(Store.User me) {
        Wire.Out o = new Wire.Out().b(0).s16(me.friendGroups.size());
        for (Store.FriendGroup g : me.friendGroups) {
            o.i(g.id).str(g.name);
        }
        return o;
    }

    /** FriendQuery sub 2: cnt, [i32 uid, text nick, bytes(2) head, text signature, i8 kind]. */
    private static Wire.Out friendDetails(Store st, List<Integer> uids) {
        Wire.Out o = new Wire.Out().b(2).s16(uids.size());
        for (int uid : uids) {
            Store.User u = st.user(uid);
            o.i(uid).text(u.nick).b(0).b(0).text(u.signature).b(0);
        }
        return o;
    }

    /** AddFriendNotify sub 0 "added": the new friend's profile, into friend group groupId. */
    static Wire.Out friendAdded(Store.User friend, int groupId) {
        return new Wire.Out().b(0).i(friend.uid).b(0).str(friend.nick).str(initials(friend.nick)).str(initials(friend.nick))
                .i(groupId).b(0).b(0).b(0).str(friend.nick.toLowerCase());
    }

    private static String initials(String name) {
        return name.isEmpty() ? "" : name.substring(0, 1).toUpperCase();
    }

    static void register(StubServer srv) {
        Store st = srv.store;
        // LoginQuery: 4 friends, 6/7 infos of uids, 9 one contact, 10 flags, 13 recent chats, 14 ids
        srv.on(1150, (s, seq, in) -> {
            int sub = in.b();
            Store.User me = st.user(s.uid);
            switch (sub) {
                case 4: {
                    List<Integer> friends = me.friends();
                    Wire.Out o = new Wire.Out().b(4).s16(friends.size());
                    for (int f : friends) {
                        o.i(f);
                    }
                    s.reply(1150, seq, o);
                    break;
                }
                case 6: {
                    List<Store.User> users = users(st, in);
                    Wire.Out o = new Wire.Out().b(6).s16(users.size());
                    for (Store.User u : users) {
                        o.i(u.uid).str(u.nick).str(u.signature).b(0).b(0).str(u.avatarUrl).str(me.remarks.getOrDefault(u.uid, ""));
                    }
                    s.reply(1150, seq, o);
                    break;
                }
                case 7: {
                    List<Store.User> users = users(st, in);
                    Wire.Out o = new Wire.Out().b(7).s16(users.size());
                    for (Store.User u : users) {
                        o.i(u.uid).b(srv.isOnline(u.uid) ? 1 : 0);
                    }
                    s.reply(1150, seq, o);
                    break;
                }
                case 9: {
                    Store.User u = st.user(in.i());
                    if (u == null) {
                        s.reply(1150, seq, new Wire.Out().b(9).i(0).b(1));
                        break;
                    }
                    // ..., str remark description, ..., str remark name, str region, str remark pictures, i8 pinned
                    s.reply(1150, seq, new Wire.Out().b(9).i(u.uid).b(0).b(0).str(u.signature).str(u.nick)
                            .str(me.settings.getOrDefault("remarkDesc." + u.uid, "")).b(0).b(0).str(u.avatarUrl).b(srv.isOnline(u.uid) ? 1 : 0)
                            .str(u.digitId).raw(Enterprises.ofContact(st, u.uid)).str(me.remarks.getOrDefault(u.uid, "")).str("")
                            .str(me.settings.getOrDefault("remarkPics." + u.uid, "")).b(me.pinned.contains("0/" + u.uid) ? 1 : 0));
                    break;
                }
                case 10: {
                    String voice = me.settings.getOrDefault("voice", "1");
                    String vibrate = me.settings.getOrDefault("vibrate", "1");
                    s.reply(1150, seq, new Wire.Out().b(10).b(1).b(1).b(Integer.parseInt(voice)).b(Integer.parseInt(vibrate)).b(0));
                    break;
                }
                case 13:
                    s.reply(1150, seq, Chat.recentList(st, s.uid, in.b() & 0xff, in.b() & 0xff));
                    break;
                case 14: {
                    List<Integer> friends = me.friends();
                    Wire.Out o = new Wire.Out().b(14).s16(friends.size());
                    for (int f : friends) {
                        o.i(f);
                    }
                    s.reply(1150, seq, o.s16(0));
                    break;
                }
                default:
                    break;
            }
        });
        // FriendQuery sub 2: the friends' details, then sub 3 (list complete)
        srv.on(1858, (s, seq, in) -> {
            s.reply(1858, seq, friendDetails(st, st.user(s.uid).friends()));
            s.reply(1858, seq, new Wire.Out().b(3));
        });
        // Remark of a friend (ChannelNotifyProtocol): i32 uid, str name, str description, str pictures ("a|b")
        srv.on(1108, (s, seq, in) -> {
            int uid = in.i();
            String name = in.str();
            String description = in.str();
            String pictures = in.str();
            Store.User me = st.user(s.uid);
            boolean ok = st.user(uid) != null;
            if (ok) {
                me.remarks.put(uid, name);
                me.settings.put("remarkDesc." + uid, description);
                me.settings.put("remarkPics." + uid, pictures);
            }
            s.reply(1108, seq, new Wire.Out().b(ok ? 0 : 1).i(uid).str(name).str(description).str(pictures));
        });
        // InviteStatus: i8 type, i16 uid, i32 gid, i32 offset, i32 limit -> the applications waiting for
        // the user: type 1 friend requests (id and aid: the requester), type 0 staff applications (none)
        srv.on(2067, (s, seq, in) -> {
            int type = in.b();
            in.s16();
            in.i();
            int offset = in.i();
            int limit = in.i();
            List<Integer> from = new ArrayList<>();
            for (Map.Entry<Integer, Map<Integer, Integer>> e : st.friendRequests.entrySet()) {
                if (type == 1 && e.getValue().containsKey(s.uid)) {
                    from.add(e.getKey());
                }
            }
            from = from.subList(Math.min(offset, from.size()), Math.min(offset + Math.max(limit, 0), from.size()));
            Wire.Out o = new Wire.Out().b(0).b(type).s16(from.size());
            for (int uid : from) {
                Store.User u = st.user(uid);
                o.i(uid).raw(u.digitId.getBytes(Wire.UTF8)).b(0).i(uid).str("").str(u.nick).b(0).i(Store.now())
                        .b(1).b(1).b(1).str("").str(st.user(s.uid).settings.getOrDefault("request." + uid, ""));
            }
            s.reply(2067, seq, o);
        });
        // SetInviteStatus: i32 application id, i8 answer (0 accept, 2 refuse), i32 requester -> i8 error, i32 id, i8 answer, i32 requester
        srv.on(2056, (s, seq, in) -> {
            int id = in.i();
            int answer = in.b();
            int requester = in.i();
            Map<Integer, Integer> asked = st.friendRequests.get(requester);
            Integer group = asked == null ? null : asked.remove(s.uid);
            if (group != null && answer == 0) {
                st.addFriend(s.uid, requester, 1);
                st.addFriend(requester, s.uid, group);
                s.push(1107, friendAdded(st.user(requester), 1));
                srv.push(requester, 1107, friendAdded(st.user(s.uid), group));
            }
            s.reply(2056, seq, new Wire.Out().b(group == null ? 1 : 0).i(id).b(answer).i(requester));
        });
        // FriendSp: 1 move friends into a friend group (i32 group, u16 n, [i32 uid]), 2 delete a friend (i32 uid);
        // the friend groups: 3 add (str name), 4 rename (i32 group, str name), 5 delete (i32 group: its friends
        // go to the first group, which stays), 6 order (u16 n, [i32 group])
        srv.on(1109, (s, seq, in) -> {
            int sub = in.b();
            Store.User me = st.user(s.uid);
            if (sub == 1) {
                int group = in.i();
                int n = in.u16();
                Wire.Out o = new Wire.Out().b(1).b(hasGroup(me, group) ? 0 : 1).i(group).s16(n);
                for (int i = 0; i < n; i++) {
                    int uid = in.i();
                    if (hasGroup(me, group) && st.isFriend(s.uid, uid)) {
                        st.addFriend(s.uid, uid, group);
                    }
                    o.i(uid);
                }
                s.reply(1109, seq, o);
            } else if (sub == 2) {
                int uid = in.i();
                boolean ok = st.isFriend(s.uid, uid);
                st.removeFriend(s.uid, uid);
                s.reply(1109, seq, new Wire.Out().b(2).b(ok ? 0 : 1).i(uid));
            } else if (sub == 3 || sub == 4) {
                int group = 1;
                for (Store.FriendGroup g : me.friendGroups) {
                    group = Math.max(group, g.id + 1);
                }
                group = sub == 4 ? in.i() : group;
                String name = in.str().trim();
                boolean ok = !name.isEmpty() && (sub == 3 || hasGroup(me, group));
                if (ok) {
                    me.friendGroup(group).name = name;
                }
                s.reply(1109, seq, new Wire.Out().b(sub).b(ok ? 0 : 1).i(group).str(name));
            } else if (sub == 5) {
                int group = in.i();
                Store.FriendGroup first = me.friendGroups.get(0);
                boolean ok = hasGroup(me, group) && first.id != group;
                if (ok) {
                    Store.FriendGroup g = me.friendGroup(group);
                    first.members.addAll(g.members);
                    me.friendGroups.remove(g);
                }
                s.reply(1109, seq, new Wire.Out().b(5).b(ok ? 0 : 1).i(group).i(first.id));
            } else if (sub == 6) {
                int n = in.u16();
                List<Store.FriendGroup> order = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    int group = in.i();
                    if (hasGroup(me, group)) {
                        order.add(me.friendGroup(group));
                    }
                }
                boolean ok = order.size() == me.friendGroups.size();
                if (ok) {
                    me.friendGroups.clear();
                    me.friendGroups.addAll(order);
                }
                Wire.Out o = new Wire.Out().b(6).b(ok ? 0 : 1).s16(me.friendGroups.size());
                for (Store.FriendGroup g : me.friendGroups) {
                    o.i(g.id);
                }
                s.reply(1109, seq, o);
            }
        });
        // UserInfo: i16 n, [i32 uid]; sub 0 profiles, 3 online state, 11 names
        srv.on(1104, (s, seq, in) -> {
            int sub = in.b();
            List<Store.User> users = users(st, in);
            if (sub == 11) {
                Wire.Out o = new Wire.Out().b(11).s16(users.size());
                for (Store.User u : users) {
                    o.i(u.uid).str(u.nick).str(st.user(s.uid).remarks.getOrDefault(u.uid, "")).raw(Enterprises.names(st, u.uid, true));
                }
                s.reply(1104, seq, o);
                return;
            }
            for (Store.User u : users) {
                if (sub == 0) {
                    s.reply(1104, seq, new Wire.Out().b(0).i(u.uid).b(0).str(u.loginName()).text(u.nick).str(u.digitId).b(0).b(0)
                            .text(u.nick.toLowerCase()).b(srv.isOnline(u.uid) ? 1 : 0).text(u.signature)
                            .text(Json.obj("phone", u.phone, "mail", u.mail, "gender", u.gender)).raw(Enterprises.records(st, u.uid)));
                } else if (sub == 3) {
                    List<Session> devices = srv.sessionsOf(u.uid);
                    s.reply(1104, seq, new Wire.Out().b(3).i(u.uid).b(devices.isEmpty() ? 0 : 1)
                            .str(devices.isEmpty() ? "" : devices.get(0).deviceName));
                }
            }
        });
        srv.on(1844, (s, seq, in) -> queryNames(st, s, seq, in));
        srv.on(1105, (s, seq, in) -> find(srv, s, seq, in));
        // RecommendFriend: 0 add (i32 uid, i32 friend group), 1 add with answer, 3 add many
        srv.on(1106, (s, seq, in) -> {
            int sub = in.b();
            if (sub == 3) {
                int group = in.i();
                int n = in.u16();
                List<Integer> ok = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    int uid = in.i();
                    if (requestFriend(srv, s.uid, uid, group, "") == 0) {
                        ok.add(uid);
                    }
                }
                Wire.Out o = new Wire.Out().b(3).i(group).s16(n - ok.size()).s16(ok.size());
                for (int uid : ok) {
                    o.i(uid);
                }
                s.reply(1107, 0, o);
                return;
            }
            int uid = in.i();
            int group = in.i();
            String message = "";
            if (sub == 1) {
                in.str();
                int type = in.b();
                if (type == 3 || type == 4) {
                    message = decodeBase64(in.str());
                }
            }
            int res = requestFriend(srv, s.uid, uid, group, message);
            s.reply(1106, seq, new Wire.Out().b(1).i(uid).b(res));
        });
        // AddFriendVerify: 1 accept (i32 requester, i8 type, [i32 friend group, i32 requester]),
        // 2 a reply message (i32 from, i32 to, str text), 3 are we friends (i32 requester, i32 target)
        srv.on(1840, (s, seq, in) -> {
            int sub = in.b();
            if (sub == 1) {
                int requester = in.i();
                int type = in.b();
                int group = type == 2 ? in.i() : 1;
                Store.User other = st.user(requester);
                Map<Integer, Integer> asked = st.friendRequests.get(requester);
                if (other == null || asked == null || !asked.containsKey(s.uid)) {
                    s.reply(1840, seq, new Wire.Out().b(1).i(requester).b(4).str("").str("").i(0).b(0).b(0).b(0)
                            .str("").str("").str("").str(""));
                    return;
                }
                st.addFriend(s.uid, requester, group);
                st.addFriend(requester, s.uid, asked.remove(s.uid));
                Store.User me = st.user(s.uid);
                s.reply(1840, seq, new Wire.Out().b(1).i(requester).b(1).str(other.nick).str(initials(other.nick)).i(group)
                        .b(0).b(0).b(0).str(other.nick.toLowerCase()).str(other.signature).str("").str(""));
                srv.push(requester, 1107, friendAdded(me, st.user(requester).friendGroupOf(s.uid).id));
                srv.push(requester, 1129, new Wire.Out().i(s.uid));
                srv.pushOthers(s, 1907, new Wire.Out().i(requester).b(1));
            } else if (sub == 2) {
                int from = in.i();
                int to = in.i();
                String text = in.str();
                boolean delivered = st.user(to) != null
                        && srv.push(to, 1840, new Wire.Out().b(2).i(to).i(from).b(0).str(text));
                if (!delivered) {
                    s.reply(1840, seq, new Wire.Out().b(2).i(to).i(from).b(st.user(to) == null ? 3 : 4).str(""));
                }
            } else if (sub == 3) {
                int requester = in.i();
                int target = in.i();
                s.reply(1840, seq, new Wire.Out().b(3).i(target).i(requester).b(st.isFriend(requester, target) ? 0 : 1));
            }
        });
        // AddFriendLimit: str {"add_type", "switch"} -> str {"result", "add_type", "switch", "desc"}
        srv.on(1124, (s, seq, in) -> {
            Map<String, String> m = Json.parse(in.str());
            int type = Json.num(m, "add_type", 0);
            int on = Json.num(m, "switch", 1);
            Store.User me = st.user(s.uid);
            boolean ok = type >= 1 && type <= 7;
            if (ok) {
                me.findSwitches[type - 1] = on;
                srv.pushOthers(s, 1126, new Wire.Out().b(type).b(on));
            }
            s.reply(1124, seq, new Wire.Out().str(Json.obj("result", ok ? 0 : 1, "add_type", type, "switch", on,
                    "desc", ok ? "" : "Unknown setting")));
        });
        // ListQuery: the seven switches
        srv.on(1125, (s, seq, in) -> {
            Wire.Out o = new Wire.Out().b(7);
            for (int v : st.user(s.uid).findSwitches) {
                o.b(v);
            }
            s.reply(1125, seq, o);
        });
        // BatchQuery (who may invite me to private chat): 0 set the switch (1, the default: others may), 1 add ids, 2 remove ids
        srv.on(1133, (s, seq, in) -> {
            int sub = in.b();
            int operation = in.b();
            Store.User me = st.user(s.uid);
            Set<Integer> list = idSet(me.settings.get("pmInvite.list"));
            if (sub == 0) {
                me.settings.put("pmInvite.switch", String.valueOf(operation));
            } else {
                int n = in.s16();
                for (int i = 0; i < n; i++) {
                    int id = in.i();
                    if (sub == 1) {
                        list.add(id);
                    } else {
                        list.remove(id);
                    }
                }
                me.settings.put("pmInvite.list", join(list));
            }
            s.reply(1133, seq, idList(new Wire.Out().b(sub).b(0).b(Integer.parseInt(me.settings.getOrDefault("pmInvite.switch", "1"))), list));
        });
        // ContactList: i8 result, i8 switch, i16 n, [i32 uid] (the private-chat invite list)
        srv.on(1132, (s, seq, in) -> {
            Store.User me = st.user(s.uid);
            s.reply(1132, seq, idList(new Wire.Out().b(0).b(Integer.parseInt(me.settings.getOrDefault("pmInvite.switch", "1"))),
                    idSet(me.settings.get("pmInvite.list"))));
        });
        // FriendStatusList / FriendStatus: i8 result, i16 n, [i32 uid, i8 online, i8 power]
        for (int cmd : new int[]{1134, 1135}) {
            srv.on(cmd, (s, seq, in) -> {
                List<Integer> friends = st.user(s.uid).friends();
                Wire.Out o = new Wire.Out().b(0).s16(friends.size());
                for (int f : friends) {
                    o.i(f).b(srv.isOnline(f) ? 1 : 0).b(0);
                }
                s.reply(cmd, seq, o);
            });
        }
        // TopRecentlyTalker: 0 pin / 1 unpin (i8 type, i32 id), 2 the whole pinned set
        srv.on(1563, (s, seq, in) -> {
            int sub = in.b();
            Store.User me = st.user(s.uid);
            if (sub == 2) {
                int n = in.b() & 0xff;
                me.pinned.clear();
                Wire.Out o = new Wire.Out().b(2).b(n);
                for (int i = 0; i < n; i++) {
                    int type = in.b();
                    int id = in.i();
                    me.pinned.add(type + "/" + id);
                    o.b(type).i(id);
                }
                s.reply(1563, seq, o);
                return;
            }
            int type = in.b();
            int id = in.i();
            String key = type + "/" + id;
            me.pinned.remove(key);
            if (sub == 0) {
                me.pinned.add(key);
            }
            s.reply(1563, seq, new Wire.Out().b(sub).b(type).i(id));
            srv.pushOthers(s, 1067, new Wire.Out().b(sub == 0 ? 1 : 0).b(type).i(id));
        });
        // SettingSender: own profile changes; the reply (and the push to other devices) on 1130
        srv.on(1130, (s, seq, in) -> {
            int sub = in.b();
            Store.User me = st.user(s.uid);
            if (sub == 20) {
                String failure = Login.changePassword(me, in.str(), in.str());
                s.reply(1130, seq, new Wire.Out().b(20).b(failure == null ? 0 : 1).str(failure == null ? "" : failure));
                return;
            }
            if (sub == 16) {
                me.gender = in.b();
                Wire.Out o = new Wire.Out().b(16).b(0).i(0).b(me.gender);
                s.reply(1130, seq, o);
                srv.pushOthers(s, 1130, o);
                return;
            }
            int enterprise = sub == 0 || sub == 1 ? 0 : in.i();
            String value = in.str();
            switch (sub) {
                case 0:
                    me.nick = value;
                    break;
                case 1:
                    me.signature = value;
                    break;
                case 4:
                    me.phone = value;
                    break;
                case 9:
                    me.mail = value;
                    break;
                case 11:
                    me.avatarUrl = value;
                    break;
                default:
                    me.settings.put("enterpriseName." + enterprise, value);
                    break;
            }
            Wire.Out o = new Wire.Out().b(sub).b(0).i(enterprise).str(value);
            s.reply(1130, seq, o);
            srv.pushOthers(s, 1130, o);
            if (sub == 0 || sub == 1 || sub == 11) {
                srv.pushAll(known(st, s.uid), 1908, new Wire.Out().i(s.uid));
            }
        });
        // CellPhone: i32 uid -> i32 uid, text phone, i8 bound
        srv.on(1874, (s, seq, in) -> {
            Store.User u = st.user(in.i());
            String phone = u == null ? "" : u.phone;
            s.reply(1874, seq, new Wire.Out().i(u == null ? 0 : u.uid).text(phone).b(phone.isEmpty() ? 0 : 1));
        });
    }

    /** Sends a friend request; 0 added at once, 1 waiting for the other to accept, 4 refused. */
    static int requestFriend(StubServer srv, int from, int to, int group, String message) {
        Store st = srv.store;
        Store.User target = st.user(to);
        Store.User me = st.user(from);
        if (target == null || to == from || target.verifyMode == 2) {
            return 4;
        }
        if (st.isFriend(from, to)) {
            st.addFriend(from, to, group);
            return 0;
        }
        if (target.verifyMode == 0 || st.isFriend(to, from)) {
            st.addFriend(from, to, group);
            srv.push(from, 1107, friendAdded(target, group <= 0 ? 1 : group));
            srv.push(to, 1129, new Wire.Out().i(from));
            return 0;
        }
        st.friendRequests.computeIfAbsent(from, k -> new HashMap<>()).put(to, group <= 0 ? 1 : group);
        target.settings.put("request." + from, message);
        // the request reaches the other user as a message from the requester
        srv.push(to, 1840, new Wire.Out().b(2).i(to).i(from).b(0).str(message.isEmpty() ? me.nick + " wants to add you as a friend" : message));
        return 1;
    }

    /** QueryNickNames: i16 n, [i32 id]; 1 and 2 people, 4 groups, 5 enterprises. */
    private static void queryNames(Store st, Session s, int seq, Wire.In in) {
        int sub = in.b();
        int n = in.s16();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ids.add(in.i());
        }
        Wire.Out o = new Wire.Out().b(sub);
        if (sub == 1 || sub == 2) {
            List<Store.User> users = new ArrayList<>();
            for (int id : ids) {
                if (st.user(id) != null) {
                    users.add(st.user(id));
                }
            }
            o.s16(users.size());
            for (Store.User u : users) {
                o.i(u.uid).str(u.nick);
                if (sub == 1) {
                    o.str(u.nick).raw(Enterprises.names(st, u.uid, false));
                }
            }
        } else if (sub == 4) {
            List<Store.Room> rooms = new ArrayList<>();
            for (int id : ids) {
                if (st.room(1, id) != null) {
                    rooms.add(st.room(1, id));
                }
            }
            o.s16(rooms.size());
            for (Store.Room r : rooms) {
                o.i(r.id).str(r.name);
            }
        } else if (sub == 5) {
            List<Store.Enterprise> found = new ArrayList<>();
            for (int id : ids) {
                if (st.enterprises.containsKey(id)) {
                    found.add(st.enterprises.get(id));
                }
            }
            o.s16(found.size());
            for (Store.Enterprise e : found) {
                o.i(e.id).str(e.name);
            }
        } else {
            o.s16(0);
        }
        s.reply(1844, seq, o);
    }

    /** FindFriendGroup: people (1, 3, 7, 8), groups and channels (2, 5, 10, 11, 12). */
    private static void find(StubServer srv, Session s, int seq, Wire.In in) {
        Store st = srv.store;
        int sub = in.b();
        switch (sub) {
            case 1: {
                Store.User u = st.findUser(in.str());
                if (u == null || u.findSwitches[1] == 0) {
                    s.reply(1105, seq, new Wire.Out().b(1).b(1));
                    return;
                }
                s.reply(1105, seq, new Wire.Out().b(1).b(0).i(u.uid).sstr(u.nick).str(u.digitId).b(0).b(0)
                        .sstr(u.signature).b(0).b(u.verifyMode));
                return;
            }
            case 3: {
                Store.User u = st.user(in.i());
                s.reply(1105, seq, u == null ? new Wire.Out().b(3).b(1) : new Wire.Out().b(3).b(0).i(u.uid).b(u.verifyMode));
                return;
            }
            case 7: {
                String text = in.str().toLowerCase();
                List<Store.User> found = new ArrayList<>();
                for (Store.User u : st.users.values()) {
                    if (!text.isEmpty() && (u.nick.toLowerCase().contains(text) || u.account.equalsIgnoreCase(text)
                            || u.digitId.equals(text))) {
                        found.add(u);
                    }
                }
                // i16 pages still to come (none: the whole list is in this one), i16 n
                Wire.Out o = new Wire.Out().b(7).b(0).s16(0).s16(found.size());
                for (Store.User u : found) {
                    o.i(u.uid).sstr(u.nick).str(u.digitId).b(0).b(0).sstr(u.signature).b(0).b(u.verifyMode);
                }
                s.reply(1105, seq, o);
                return;
            }
            case 8: {
                String digitId = in.str();
                Store.User u = st.findUser(digitId);
                s.reply(1105, seq, new Wire.Out().b(8).str(digitId).b(u == null ? 1 : 0).i(u == null ? 0 : u.uid));
                return;
            }
            default:
                Rooms.find(srv, s, seq, sub, in);
        }
    }

    private static boolean hasGroup(Store.User u, int id) {
        for (Store.FriendGroup g : u.friendGroups) {
            if (g.id == id) {
                return true;
            }
        }
        return false;
    }

    private static List<Store.User> users(Store st, Wire.In in) {
        int n = in.u16();
        List<Store.User> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Store.User u = st.user(in.i());
            if (u != null) {
                out.add(u);
            }
        }
        return out;
    }

    static Set<Integer> idSet(String text) {
        Set<Integer> out = new LinkedHashSet<>();
        if (text != null && !text.isEmpty()) {
            for (String id : text.split(",")) {
                out.add(Integer.parseInt(id));
            }
        }
        return out;
    }

    static String join(Set<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(sb.length() == 0 ? "" : ",").append(id);
        }
        return sb.toString();
    }

    private static Wire.Out idList(Wire.Out o, Set<Integer> ids) {
        o.s16(ids.size());
        for (int id : ids) {
            o.i(id);
        }
        return o;
    }

    private static String decodeBase64(String text) {
        try {
            return new String(java.util.Base64.getDecoder().decode(text.trim()), Wire.UTF8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
