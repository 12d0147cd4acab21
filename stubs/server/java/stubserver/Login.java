package stubserver;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the real IM server: the TCP login (LoginVerify 515, Login 513 with the session
 * key that check_login gave), what is pushed after it (own profile, contacts, friend groups,
 * groups, channels, recent chats, waiting messages, online states), keep-alives, devices and
 * passwords.
 */
final class Login {
    private static final Random RANDOM = new Random();

    private Login() {
    }

    static void register(StubServer srv) {
        Store st = srv.store;
        // LoginVerify: text account, or the texted code check_login just took -> i8 result (0 known, 1 unknown),
        // text challenge (for a code a new password of its account, kept: its MD5 hex logs in), text error
        srv.on(515, (s, seq, in) -> {
            String asked = in.text();
            Integer byCode = st.usedCodes.remove(asked);
            Store.User u = byCode != null ? st.user(byCode) : st.findUser(asked);
            String challenge = Long.toHexString(RANDOM.nextLong());
            if (byCode != null) {
                u.codePasswords.add(challenge);
            }
            s.reply(515, seq, new Wire.Out().b(u == null ? 1 : 0).text(challenge)
                    .text(u == null ? "This account does not exist" : ""));
        });
        // Login: str session key, i8, i8 client kind (3 this app), i16 version, i16, lstr device, i8,
        // str device json, str "{}", str device id, str public key, str 3ds key, i8, i8 sms, i8 quick
        srv.on(513, (s, seq, in) -> {
            Integer uid = st.sessionKeys.remove(in.str());
            in.b();
            boolean pc = in.b() != 3;
            in.s16();
            in.s16();
            String device = in.lstr();
            in.b();
            Map<String, String> deviceJson = Json.parse(in.str());
            in.str();
            String deviceId = in.str();
            String publicKey = in.str();
            String sameKey = in.str();
            in.b();
            boolean bySms = in.b() == 1;
            if (uid == null || st.user(uid) == null) {
                s.reply(513, seq, new Wire.Out().s16(0x2109).str("The login has expired, please log in again"));
                return;
            }
            deviceId = deviceId.isEmpty() ? deviceJson.getOrDefault("client_id", "") : deviceId;
            Store.User known = st.user(uid);
            // with new-device verification on, a device not seen before logs in with a code texted to the phone
            if ("1".equals(known.settings.get("deviceVerify")) && !known.phone.isEmpty() && !bySms
                    && !known.trustedDevices.contains(deviceId)) {
                s.reply(513, seq, new Wire.Out().s16(0x2108).str("").lstr("").lstr("").lstr(known.phone));
                return;
            }
            known.trustedDevices.add(deviceId);
            s.uid = uid;
            s.deviceId = deviceId;
            s.deviceName = device;
            s.loginTime = Store.now();
            Store.User u = st.user(uid);
            if (!s.deviceId.isEmpty() && !publicKey.isEmpty()) {
                u.deviceKeys.put(s.deviceId, publicKey);
            }
            if (!sameKey.isEmpty()) {
                u.sameKey = sameKey;
            }
            // the messages no device of the user has confirmed yet (they wait until one does)
            List<Store.Msg> waiting = st.offline.containsKey(uid) ? new java.util.ArrayList<>(st.offline.get(uid)) : null;
            boolean hasOffline = waiting != null && !waiting.isEmpty();
            s.reply(513, seq, new Wire.Out().s16(0).b(0).str("").str("").b(1).str("").b(0).b(hasOffline ? 1 : 0));
            srv.pushOthers(s, 2184, new Wire.Out().str(s.deviceId).str(u.nick).str(s.deviceName).i(s.loginTime));
            srv.loggedIn(s);
            // LoginState 1398: the user's other devices show that a PC client is online
            s.pc = pc;
            if (pc) {
                srv.pushOthers(s, 1398, new Wire.Out().b(1));
            }
            afterLogin(srv, s, u, waiting);
        });
        // Heartbeat: i32 seq -> i32 seq, i32 server time
        srv.on(1032, (s, seq, in) -> s.reply(1032, seq, new Wire.Out().i(in.i()).i(Store.now())));
        // QuitPc 2182: the user's PC clients are logged out; the asking device learns they are gone
        srv.on(2182, (s, seq, in) -> {
            for (Session d : srv.sessionsOf(s.uid)) {
                if (d.pc) {
                    d.close();
                }
            }
            s.reply(2182, seq, new Wire.Out());
            s.push(1398, new Wire.Out().b(0));
        });
        srv.on(1037, (s, seq, in) -> s.reply(1037, seq, new Wire.Out()));
        // ClientInfo sub 1: the device's answer to the ask pushed at login (str model, str Android version, i16 version)
        srv.on(1832, (s, seq, in) -> {
            if (in.b() == 1) {
                s.deviceName = in.str() + "; Android " + in.str();
            }
        });
        // Logout of this device.
        srv.on(1033, (s, seq, in) -> s.close());
        // ServerList: the stand-in is the only login server, so no other addresses.
        srv.on(534, (s, seq, in) -> s.reply(534, seq, new Wire.Out().b(0)));
        // MessageStatus: i8 type (0 the chat is kept, 1 the user removes it from the recent list),
        // i8 key type, i32 id, i32 sequence -> i8 errId (0 kept, 1 deleted), i8 key type, i32 id, i32 sequence
        srv.on(1556, (s, seq, in) -> {
            int type = in.b();
            int keyType = in.b();
            int id = in.i();
            int sequence = in.i();
            if (type == 1) {
                st.user(s.uid).removed.put(keyType + "/" + id, Store.now());
                st.user(s.uid).pinned.remove(keyType + "/" + id);
            }
            s.reply(1556, seq, new Wire.Out().b(type == 1 ? 1 : 0).b(keyType).i(id).i(sequence));
        });
        // LoginDevice: i8 result, i16 n, [str id, str name, str device, i32 time]
        srv.on(1905, (s, seq, in) -> {
            List<Session> devices = srv.sessionsOf(s.uid);
            Wire.Out o = new Wire.Out().b(0).s16(devices.size());
            for (Session d : devices) {
                o.str(d.deviceId).str(st.user(d.uid).nick).str(d.deviceName).i(d.loginTime);
            }
            s.reply(1905, seq, o);
        });
        // AvatarSender: log another device of the account out: str clientId -> i8 result, str clientId
        srv.on(1906, (s, seq, in) -> {
            String clientId = in.str();
            boolean found = false;
            for (Session d : srv.sessionsOf(s.uid)) {
                if (d != s && d.deviceId.equals(clientId)) {
                    d.push(1026, new Wire.Out().str("This device was logged out from another device").b(0).b(1));
                    d.close();
                    found = true;
                }
            }
            s.reply(1906, seq, new Wire.Out().b(found ? 0 : 1).str(clientId));
        });
        // SetPassword sub 0: str old, str new -> sub 0: i8 result, str failure
        srv.on(2072, (s, seq, in) -> {
            in.b();
            String failure = changePassword(st.user(s.uid), in.str(), in.str());
            s.reply(2072, seq, new Wire.Out().b(0).b(failure == null ? 0 : 1).str(failure == null ? "" : failure));
        });
        // QrCodeLogin sub 0: str code -> sub 0: i8 result, str code, str error text (empty on
        // success; the app toasts what it holds): the web platform's login code, accepted only
        // while it waits. Subs 3 (check) and 2 (confirm): a PC client's login code, the same;
        // 5 and 4 the same for the code of an enterprise's admin console, from that enterprise's
        // admin only. Once confirmed the platform, PC or console logs in with the session key
        // "qr-" + code.
        srv.on(2192, (s, seq, in) -> {
            int sub = in.b();
            String code = in.str();
            int[] waiting = st.loginCodes.get(code);
            Store.Enterprise e = waiting == null ? null : st.enterprises.get(waiting[0]);
            boolean ok = waiting != null && (sub == 0 ? waiting[0] == -1 : (waiting[1] == s.uid || waiting[1] == 0 && (sub == 3 || sub == 5))
                    && (sub < 4 ? waiting[0] == 0 : e != null && e.admin == s.uid));
            if (ok && (sub == 3 || sub == 5)) {
                waiting[1] = s.uid;
            } else if (ok) {
                st.loginCodes.remove(code);
                st.sessionKeys.put("qr-" + code, s.uid);
            }
            s.reply(2192, seq, new Wire.Out().b(sub).b(ok ? 0 : 1).str(code).str(ok ? "" : "This QR code is not waiting for a login"));
        });
        // UserLimitCheck: the user's limits as the seed gives them: 13 snap chat, 101 offline files;
        // 2, 4 and 12 within the user's enterprise, whose admin (10) may invite staff
        srv.on(1810, (s, seq, in) -> {
            int sub = in.b();
            List<Store.Enterprise> own = st.enterprisesOf(s.uid);
            Store.Enterprise e = own.isEmpty() ? null : own.get(0);
            Wire.Out o = new Wire.Out().b(sub).b(sub == 10 ? (e != null && e.admin == s.uid ? 1 : 0) : st.user(s.uid).limit(sub));
            if (sub != 101) {
                o.i(sub == 13 ? s.uid : e == null ? 0 : e.id);
            }
            s.reply(1810, seq, o);
        });
    }

    /** Null when changed, else why not. The app sends the passwords plain. */
    static String changePassword(Store.User u, String old, String now) {
        if (!old.equals(u.password)) {
            return "The old password is wrong";
        }
        if (now.isEmpty()) {
            return "The new password is empty";
        }
        u.password = now;
        return null;
    }

    /** What a freshly logged-in device is told, in the order the app takes it in. */
    private static void afterLogin(StubServer srv, Session s, Store.User u, List<Store.Msg> waiting) {
        Store st = srv.store;
        // SelfInfo 517 (the head's two bytes, then its address)
        s.push(517, new Wire.Out().str(Long.toHexString(RANDOM.nextLong())).text(u.signature).text(u.nick).b(0)
                .b(0).b(0).str(u.avatarUrl).i(Store.now()).str("")
                .raw(Enterprises.self(st, u.uid)).i(0).str(u.loginName()).b(u.phone.isEmpty() ? 0 : 1).b(1).b(0).b(0).b(0));
        Enterprises.pushPhoneLists(st, s);
        s.push(1029, new Wire.Out().i(Store.now()));
        // WebUrl sub 12: the file servers
        s.push(1395, new Wire.Out().b(12).b(1).str("http://" + srv.getHost() + ":" + srv.getHttpPort()));
        // Config 520: seconds a sent message may be recalled
        s.push(520, new Wire.Out().text(Json.obj("recall_time", Chat.RECALL_SECONDS)));
        Contacts.pushContacts(srv, s);
        Rooms.pushGroupList(srv, s);
        Rooms.pushChannelList(srv, s);
        Chat.pushRecentList(srv, s);
        if (waiting != null) {
            for (Store.Msg m : waiting) {
                Chat.pushMessage(s, m);
            }
        }
        Chat.pushWaitingPrivate(srv, s);
        s.push(535, new Wire.Out());
        // OnlineQuery 1853: who of the friends is online; the friends learn that this user is
        List<Integer> friends = u.friends();
        Wire.Out states = new Wire.Out().s16(friends.size());
        for (int f : friends) {
            List<Session> devices = srv.sessionsOf(f);
            states.i(f).b(devices.isEmpty() ? 0 : 1).str(devices.isEmpty() ? "" : devices.get(0).deviceName);
        }
        s.push(1853, states);
        if (srv.sessionsOf(u.uid).size() == 1) {
            srv.pushAll(friends, 1131, new Wire.Out().i(u.uid).b(1).str(s.deviceName));
        }
        Misc.pushAfterLogin(srv, s, u);
        s.push(1832, new Wire.Out().b(0));
    }

    /** The user's last device went away. */
    static void wentOffline(StubServer srv, Session s) {
        Store.User u = srv.store.user(s.uid);
        if (u != null) {
            srv.pushAll(u.friends(), 1131, new Wire.Out().i(u.uid).b(0).str(s.deviceName));
        }
    }
}
