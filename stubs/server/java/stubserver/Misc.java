package stubserver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the real IM server: settings kept for the user's devices, security settings,
 * reminders, offline files, reports, word filters, web addresses and the rest of the requests
 * the app makes (the enterprise's are in Enterprises).
 */
final class Misc {
    private static final Random RANDOM = new Random();

    private Misc() {
    }

    /** Pushed after login: global settings, reminders (kept on the server), private-chat lock. */
    static void pushAfterLogin(StubServer srv, Session s, Store.User u) {
        s.push(532, new Wire.Out().text(Json.obj("commercial_visitor", false, "sdmsg_period", 0)));
        s.push(1151, new Wire.Out().b(1));
        Wire.Out list = new Wire.Out().s16(u.reminders.size());
        for (byte[] r : u.reminders.values()) {
            list.raw(r);
        }
        s.push(1157, list);
    }

    private static String setting(Store.User u, String key, String def) {
        return u.settings.getOrDefault(key, def);
    }

    private static int intSetting(Store.User u, String key, int def) {
        return Integer.parseInt(u.settings.getOrDefault(key, String.valueOf(def)));
    }

    static void register(StubServer srv) {
        Store st = srv.store;
        // ClientSetting: 2 common settings (i8 result 2 = values follow), 4 earphone mode
        srv.on(1852, (s, seq, in) -> {
            int sub = in.b();
            Store.User u = st.user(s.uid);
            Wire.Out o = new Wire.Out().b(sub).b(2);
            if (sub == 2) {
                o.b(intSetting(u, "imageBackup", 0)).b(intSetting(u, "earphone", 0));
            } else {
                o.b(intSetting(u, "earphone", 0));
            }
            s.reply(1852, seq, o);
        });
        // Token 511: the push provider's device token of the user's device, kept (no reply: a 511 from here renews the access token)
        srv.on(511, (s, seq, in) -> st.user(s.uid).settings.put("pushToken", in.str()));
        // BoolFlags sub 2: three privacy flags; Option 1668, UserFlag 1669 (answered with the flag kept), NetMode 1670: kept
        srv.on(1666, (s, seq, in) -> {
            in.b();
            Store.User u = st.user(s.uid);
            u.settings.put("flag.enabled", String.valueOf(in.b()));
            u.settings.put("flag.silent", String.valueOf(in.b()));
            u.settings.put("flag.hidden", String.valueOf(in.b()));
            s.reply(1666, seq, new Wire.Out().b(2));
            srv.pushOthers(s, 2166, new Wire.Out());
        });
        srv.on(1668, (s, seq, in) -> {
            int sub = in.b();
            Store.User u = st.user(s.uid);
            if (sub == 0) {
                u.settings.put("option.onlyCentral", String.valueOf(in.b()));
                u.settings.put("option.centralOnStart", String.valueOf(in.b()));
            } else {
                u.settings.put("option.liveMsg", String.valueOf(in.b()));
            }
        });
        srv.on(1669, (s, seq, in) -> {
            String flag = in.str();
            Map<String, String> m = Json.parse(flag);
            st.user(s.uid).settings.put("userFlag." + m.get("type"), m.get("value"));
            if ("3".equals(m.get("type"))) {
                // flag 3 is the friend verify mode: 1 anyone may add me, 2 after my consent, 3 nobody
                st.user(s.uid).verifyMode = Integer.parseInt(m.get("value")) - 1;
            }
            s.reply(1669, seq, new Wire.Out().str(flag));
        });
        // NetMode: i32 snap chat time -> i8 result (0 kept), i32 the time kept
        srv.on(1670, (s, seq, in) -> {
            int time = in.i();
            st.user(s.uid).settings.put("snapTime", String.valueOf(time));
            s.reply(1670, seq, new Wire.Out().b(0).i(time));
        });
        // Follow / ConfigQuery 1579 (the lock of private chats): 0 state, 1 set (i8 open, str code)
        srv.on(1579, (s, seq, in) -> {
            int sub = in.b();
            Store.User u = st.user(s.uid);
            if (sub == 1) {
                int open = in.b();
                String code = in.str();
                String old = setting(u, "lock.code", "");
                boolean ok = open == 1 ? !code.isEmpty() : old.isEmpty() || old.equals(code);
                if (ok) {
                    u.settings.put("lock.open", String.valueOf(open));
                    u.settings.put("lock.code", open == 1 ? code : "");
                }
            }
            Wire.Out o = new Wire.Out().b(sub).b(intSetting(u, "lock.open", 0)).i(0);
            s.reply(1579, seq, o);
            if (sub == 1) {
                srv.pushOthers(s, 1579, o);
            }
        });
        // SetSecurityGrade: i8 grade -> i8 grade; Status: i8 result, i8 grade
        srv.on(1127, (s, seq, in) -> {
            int grade = in.b();
            st.user(s.uid).settings.put("securityGrade", String.valueOf(grade));
            s.reply(1127, seq, new Wire.Out().b(grade));
        });
        srv.on(1128, (s, seq, in) -> s.reply(1128, seq, new Wire.Out().b(0).b(intSetting(st.user(s.uid), "securityGrade", 0))));
        // SmsVerifyCode sub 1: a code for the bound phone (printed to the log: no SMS goes out)
        srv.on(2147, (s, seq, in) -> {
            in.b();
            Store.User u = st.user(s.uid);
            String reply;
            if (u.phone.isEmpty()) {
                reply = Json.obj("result", 1, "message", "No phone number is bound to this account", "remind_time", 0);
            } else {
                String code = String.valueOf(100000 + RANDOM.nextInt(900000));
                u.settings.put("smsCode", code);
                System.out.println("stub server: verification code for " + u.phone + ": " + code);
                reply = Json.obj("result", 0, "message", "", "remind_time", 60);
            }
            s.reply(2147, seq, new Wire.Out().b(1).text(reply));
        });
        // DeviceVerify: 1 switch (JSON device_verify_switch, verify_code), 2 log out untrusted devices
        srv.on(1904, (s, seq, in) -> {
            int sub = in.b();
            Store.User u = st.user(s.uid);
            Map<String, String> m = Json.parse(in.str());
            if (sub == 1) {
                String code = m.get("verify_code");
                boolean ok = code != null && code.equals(u.settings.get("smsCode"));
                if (ok) {
                    u.settings.remove("smsCode");
                    u.settings.put("deviceVerify", String.valueOf(Json.num(m, "device_verify_switch", 0)));
                }
                s.reply(1904, seq, new Wire.Out().b(1).str(Json.obj("result", ok ? 0 : 1, "switch", intSetting(u, "deviceVerify", 0),
                        "desc", ok ? "" : "The verification code is wrong")));
                srv.pushOthers(s, 2195, new Wire.Out().str(Json.obj("switch", intSetting(u, "deviceVerify", 0))));
            } else {
                // the devices the user does not trust are logged out (those already gone count as done)
                List<String> done = new ArrayList<>();
                for (String id : m.getOrDefault("client_id_list", "[]").replaceAll("[\\[\\]\" ]", "").split(",")) {
                    if (id.isEmpty()) {
                        continue;
                    }
                    for (Session d : srv.sessionsOf(s.uid)) {
                        if (d != s && d.deviceId.equals(id)) {
                            d.push(1026, new Wire.Out().str("This device was logged out from another device").b(0).b(1));
                            d.close();
                        }
                    }
                    u.trustedDevices.remove(id);
                    done.add(id);
                }
                s.reply(1904, seq, new Wire.Out().b(2).str(Json.obj("result", 0, "succ_list", done,
                        "fail_list", new ArrayList<String>())));
            }
        });
        // WebUrl: 12 file servers, 21 group statistics; the stand-in serves no web pages (3, 7, 19)
        srv.on(1395, (s, seq, in) -> {
            int sub = in.b();
            switch (sub) {
                case 12:
                    s.reply(1395, seq, new Wire.Out().b(12).b(1).str("http://" + srv.getHost() + ":" + srv.getHttpPort()));
                    break;
                case 21: {
                    Store.Room r = st.room(1, in.i());
                    Wire.Out o = new Wire.Out().b(21).b(r == null ? 1 : 0).i(r == null ? 0 : r.id);
                    if (r == null) {
                        o.b(0);
                    } else {
                        int count = st.chat(1, s.uid, r.id).size();
                        o.b(2).text(r.members.size() + " members").text(count + " messages");
                    }
                    s.reply(1395, seq, o);
                    break;
                }
                case 3: {
                    in.text();
                    s.reply(1395, seq, new Wire.Out().b(3).str("").i(in.i()));
                    break;
                }
                case 7: {
                    in.i();
                    int type = in.i();
                    int reqSeq = in.i();
                    s.reply(1395, seq, new Wire.Out().b(7).b(1).i(reqSeq).i(type).b(0).i(reqSeq).str(""));
                    break;
                }
                case 19: {
                    in.i();
                    in.str();
                    int reqSeq = in.i();
                    s.reply(1395, seq, new Wire.Out().b(19).b(1).i(reqSeq).i(0)
                            .str(Json.obj("result", 1, "desc", "The stand-in server has no web services")));
                    break;
                }
                default:
                    break;
            }
        });
        // SensitiveWords: i32 since -> sub 0: i16 n, [str word, i8 flag]
        srv.on(2721, (s, seq, in) -> {
            Wire.Out o = new Wire.Out().b(0).s16(st.sensitiveWords.size());
            for (String w : st.sensitiveWords) {
                o.str(w).b(1);
            }
            s.reply(2721, seq, o);
        });
        // FilterWordCheck sub 1: i32 type, i16 n, [str word] -> the words that are refused
        srv.on(2161, (s, seq, in) -> {
            in.b();
            int type = in.i();
            int n = in.s16();
            List<String> bad = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                String w = in.str();
                for (String word : st.sensitiveWords) {
                    if (w.toLowerCase().contains(word.toLowerCase())) {
                        bad.add(w);
                        break;
                    }
                }
            }
            Wire.Out o = new Wire.Out().b(1).i(type).s16(bad.size());
            for (String w : bad) {
                o.str(w);
            }
            s.reply(2161, seq, o);
        });
        // AccountInfo sub 0: i8 result, str invitation code, i16 invited, i16 left
        srv.on(2734, (s, seq, in) -> {
            Store.User u = st.user(s.uid);
            s.reply(2734, seq, new Wire.Out().b(0).b(0).str("INV" + u.digitId).s16(0).s16(10));
        });
        // ListRefresh: i32 uid, then the contact list again
        srv.on(2118, (s, seq, in) -> {
            s.reply(2118, seq, new Wire.Out().i(s.uid));
            Contacts.pushContacts(srv, s);
        });
        // ConfigSync: 0 start syncing the web configuration, 1 cancel it (kept for the user),
        // 2 refresh -> i8 sub, i8 result (0 done; a refresh while not syncing: 1)
        srv.on(1831, (s, seq, in) -> {
            int sub = in.b();
            Store.User u = st.user(s.uid);
            if (sub != 2) {
                u.settings.put("configSync", sub == 0 ? "1" : "0");
            }
            s.reply(1831, seq, new Wire.Out().b(sub).b(sub == 2 && !"1".equals(u.settings.get("configSync")) ? 1 : 0));
        });
        // UploadLog: 0 the server's request (echoed), 2 a log command, 4 a file's state
        srv.on(1653, (s, seq, in) -> {
            int sub = in.b();
            if (sub == 0) {
                s.reply(1653, seq, new Wire.Out().b(0).i(in.i()).str(""));
            } else if (sub == 2) {
                st.user(s.uid).settings.put("log." + in.str(), in.b() == 3 ? in.str() : "");
                s.reply(1653, seq, new Wire.Out().b(2).b(0));
            } else if (sub == 4) {
                String name = in.str();
                s.reply(1653, seq, new Wire.Out().b(4).str(name).b(st.files.containsKey(name) ? 1 : 0).i(0).i(0));
            }
        });
        // ErrorReport 2152: 0 may this be reported (str hash key), 1 the report (str JSON)
        srv.on(2152, (s, seq, in) -> {
            int sub = in.b();
            if (sub == 0) {
                String key = in.str();
                s.reply(2152, seq, new Wire.Out().b(0).str(key).b(0).str(""));
            } else {
                st.reports.add(in.str());
                s.reply(2152, seq, new Wire.Out().b(1).b(0).str(""));
            }
        });
        // WebVisitorShield: i32 uid, i8 type (1 block, 2 unblock) -> i8 1, i32 uid, i8 type
        srv.on(1877, (s, seq, in) -> {
            int uid = in.i();
            int type = in.b();
            if (type == 1) {
                st.user(s.uid).shielded.add(uid);
            } else {
                st.user(s.uid).shielded.remove(uid);
            }
            s.reply(1877, seq, new Wire.Out().b(1).i(uid).b(type));
        });
        // StartHardwareCheck: i16 n, [i8 result]
        srv.on(2180, (s, seq, in) -> s.reply(2180, seq, new Wire.Out().s16(0)));
        // AppIcon: i32 company -> text icon folder, i32 company, i8 n, [i32 id, str name, i8 0,
        // i8 flags (bit 0 on, bits 1-3 the kind: 1 service account, 1+2 one that opens itself,
        // 3 the address book), i32 app id, str JSON order, logo, gid (the section)]
        srv.on(1936, (s, seq, in) -> {
            Wire.Out o = new Wire.Out().text("http://" + srv.getHost() + ":" + srv.getHttpPort() + "/file/").i(in.i()).b(st.apps.size());
            for (int i = 0; i < st.apps.size(); i++) {
                int[] app = st.apps.get(i);
                int flags = new int[]{0x01, 0x03, 0x07, 0x09}[app[1]];
                o.i(app[0]).str(st.appNames.get(i)).b(0).b(flags).i(app[0])
                        .str(Json.obj("order", i, "logo", "", "gid", app[2]));
            }
            s.reply(1936, seq, o);
        });
        // ReportString / Staff 1911: an invitation text to a phone; printed, as no SMS goes out
        srv.on(1911, (s, seq, in) -> {
            System.out.println("stub server: invitation text to " + in.text());
            s.reply(1911, seq, new Wire.Out().b(0));
        });
        // Propaganda (on Notice 1847) sub 1: a promotion box read (i32 box, i8 read); kept
        srv.on(1847, (s, seq, in) -> {
            int sub = in.b();
            int box = in.i();
            int read = in.b();
            st.user(s.uid).settings.put("box." + box, String.valueOf(read));
            s.reply(1847, seq, new Wire.Out().b(sub).b(0).i(box).b(read));
        });
        // GuideVersion: the guide was seen; kept
        srv.on(1937, (s, seq, in) -> st.user(s.uid).settings.put("guide." + in.i(), in.str()));
        registerReminders(srv);
        registerFiles(srv);
    }

    // ---- reminders ---------------------------------------------------------------------------

    /** RemindSave 1153, RemindRemove 1155, RemindUpdate 1156, RemindDelete 1667; due ones on 2183. */
    private static void registerReminders(StubServer srv) {
        Store st = srv.store;
        srv.on(1153, (s, seq, in) -> {
            byte[] body = in.raw(in.left());
            ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
            int tempId = b.getInt(4);
            int itemId = st.nextId();
            b.putInt(0, itemId);
            Store.User u = st.user(s.uid);
            u.reminders.put(itemId, body);
            s.reply(1153, seq, new Wire.Out().i(tempId).b(0).raw(body));
            srv.pushOthers(s, 1154, new Wire.Out().raw(body));
            announceDue(srv); // one set for a time already past rings at once
        });
        srv.on(1156, (s, seq, in) -> {
            byte[] body = in.raw(in.left());
            int itemId = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
            Store.User u = st.user(s.uid);
            boolean ok = u.reminders.containsKey(itemId);
            if (ok) {
                u.reminders.put(itemId, body);
                u.remindersDone.remove(itemId);
                srv.pushOthers(s, 1154, new Wire.Out().raw(body));
            }
            Wire.Out o = new Wire.Out().i(itemId).b(ok ? 0 : 1);
            s.reply(1156, seq, ok ? o.raw(body) : o);
        });
        srv.on(1155, (s, seq, in) -> {
            int itemId = in.i();
            boolean ok = removeReminder(srv, s, itemId);
            s.reply(1155, seq, new Wire.Out().b(ok ? 0 : 1).i(itemId));
        });
        srv.on(1667, (s, seq, in) -> {
            int sub = in.b();
            if (sub == 0) {
                int itemId = in.i();
                boolean ok = removeReminder(srv, s, itemId);
                s.reply(1667, seq, new Wire.Out().b(0).b(ok ? 0 : 1).i(itemId));
            }
        });
        Thread due = new Thread(() -> {
            while (srv.running) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (srv) {
                    announceDue(srv);
                }
            }
        }, "stub-server-reminders");
        due.setDaemon(true);
        due.start();
    }

    private static boolean removeReminder(StubServer srv, Session s, int itemId) {
        Store.User u = srv.store.user(s.uid);
        boolean ok = u.reminders.remove(itemId) != null;
        if (ok) {
            srv.pushOthers(s, 1158, new Wire.Out().s16(1).i(itemId));
        }
        return ok;
    }

    /**
     * Reminders whose time (offset, seconds) has come are announced once to the owner's devices;
     * a one-time one (interval 1) is then finished (flags 1) there too.
     */
    private static void announceDue(StubServer srv) {
        int now = Store.now();
        for (Store.User u : srv.store.users.values()) {
            for (Map.Entry<Integer, byte[]> e : u.reminders.entrySet()) {
                ByteBuffer b = ByteBuffer.wrap(e.getValue()).order(ByteOrder.LITTLE_ENDIAN);
                int start = b.getInt(16);
                if (start > 0 && start <= now && !u.remindersDone.contains(e.getKey()) && srv.isOnline(u.uid)) {
                    u.remindersDone.add(e.getKey());
                    srv.push(u.uid, 2183, new Wire.Out().i(e.getKey()).i(start));
                    if (b.getInt(12) == 1) {
                        int url = 26 + (b.getShort(24) & 0xffff);
                        b.putInt(url + 2 + (b.getShort(url) & 0xffff) + 8, 1);
                        srv.push(u.uid, 1154, new Wire.Out().raw(e.getValue()));
                    }
                }
            }
        }
    }

    // ---- offline files -----------------------------------------------------------------------

    /**
     * An offline file sent in a chat (SendChat 27/29/41): kept under an id of its own, and offered
     * to the receivers; the sender (its session s, if any) is told the id in place of its phone's.
     */
    static void offerFile(StubServer srv, Session s, Store.Msg m, String codec) {
        Store st = srv.store;
        Map<String, String> info;
        try {
            info = Json.parse(new String(Base64.getDecoder().decode(codec.trim()), Wire.UTF8));
        } catch (IllegalArgumentException e) {
            info = Json.parse("{}");
        }
        Store.OfflineFile f = new Store.OfflineFile();
        f.keyId = st.nextId();
        f.nsId = f.keyId;
        f.from = m.sender;
        f.chatType = m.chatType;
        f.chatId = m.target;
        f.name = info.getOrDefault("file_name", "");
        f.url = info.getOrDefault("file_url", "");
        try {
            f.size = Long.parseLong(info.getOrDefault("file_size", "0"));
        } catch (NumberFormatException e) {
            f.size = 0;
        }
        st.offlineFiles.add(f);
        // the message carries the file's id to the receivers, a reply (WebFileSender's 5: the
        // phone's id, this one, the chat's id) to the sender
        m.content = fileSegment(f.from, f.nsId, f.name, f.url, f.size);
        if (s != null) {
            s.push(1397, new Wire.Out().b(5).i(Json.num(info, "file_id", 0)).i(f.nsId).i(f.chatId));
        }
        for (int uid : Chat.participants(st, m)) {
            if (uid != m.sender) {
                srv.push(uid, 1057, new Wire.Out().i(f.keyId).i(f.nsId).i(f.from).i(f.chatId).b(f.state).str(f.name));
            }
        }
    }

    /** A web file segment (0x9F, the app's layout version 5) of a file kept on the file server at url. */
    static byte[] fileSegment(int sender, int nsId, String name, String url, long size) {
        byte[] d = new Wire.Out().i(5).text("").str(url).i(sender).i((int) size).i(0).text("").str("0").text(name).b(0)
                .i(nsId).i((int) size).i(0).i(0).i(0).b(0).b(0).str(name).str(Json.obj("dir_id", 0, "file_name", name)).bytes();
        Wire.Out o = new Wire.Out().b(0x9F);
        return (d.length > 255 ? o.b(65).b(d.length >> 8).b(d.length) : o.b(66).b(d.length)).raw(d).bytes();
    }

    static boolean concerns(Store st, Store.OfflineFile f, int uid) {
        if (f.from == uid) {
            return true;
        }
        if (f.chatType == 0) {
            return f.chatId == uid;
        }
        Store.Room r = st.room(f.chatType, f.chatId);
        return r != null && r.members.contains(uid);
    }

    private static Store.OfflineFile byNsId(Store st, int nsId) {
        for (Store.OfflineFile f : st.offlineFiles) {
            if (f.nsId == nsId) {
                return f;
            }
        }
        return null;
    }

    private static Store.OfflineFile file(Store st, int keyId) {
        for (Store.OfflineFile f : st.offlineFiles) {
            if (f.keyId == keyId) {
                return f;
            }
        }
        return null;
    }

    /** WebFileSender's "media url": the 11 fields of WebFileParser.splitInfo. */
    private static String fileInfo(Store.OfflineFile f) {
        return f.url + "\n" + f.nsId + "\n" + f.name + "\n\n" + f.size + "\n" + f.size + "\n0\n" + f.from + "\n0\n\n0";
    }

    private static void registerFiles(StubServer srv) {
        Store st = srv.store;
        // WebFileSender: 0 take / withdraw, 1 again, 2 answer an offer, 3 files of a chat,
        // 4 all my files, 5 forward
        srv.on(1397, (s, seq, in) -> {
            int sub = in.b();
            if (sub == 3 || sub == 4) {
                String key;
                boolean descending;
                int limit;
                int start;
                if (sub == 3) {
                    key = in.str();
                    descending = in.b() == 1;
                    limit = in.i();
                    in.i();
                    start = in.i();
                } else {
                    start = in.i();
                    limit = in.i();
                    descending = in.b() == 1;
                    in.i();
                    in.i();
                    key = in.str();
                }
                List<Store.OfflineFile> list = new ArrayList<>();
                for (Store.OfflineFile f : st.offlineFiles) {
                    String chatKey = f.chatType + "/" + (f.chatType == 0 && f.chatId == s.uid ? f.from : f.chatId);
                    if (concerns(st, f, s.uid) && (key.isEmpty() || key.equals(chatKey))) {
                        list.add(f);
                    }
                }
                if (descending) {
                    java.util.Collections.reverse(list);
                }
                list = list.subList(Math.min(Math.max(0, start), list.size()),
                        Math.min(list.size(), Math.max(0, start) + (limit <= 0 ? 50 : limit)));
                Wire.Out o = new Wire.Out().b(sub).s16(list.size());
                for (Store.OfflineFile f : list) {
                    o.i(f.keyId).i(f.nsId).i(f.from).i(f.chatId).b(f.state).str(fileInfo(f));
                }
                s.reply(1397, seq, o);
                return;
            }
            // the app names a file by its own key id and the server's file id (nsId)
            int appKey = in.i();
            Store.OfflineFile f = byNsId(st, in.i());
            in.i();
            in.i();
            in.b();
            if (f == null || !concerns(st, f, s.uid)) {
                s.reply(1397, seq, sub == 5 ? new Wire.Out().b(5).i(appKey).i(0) : new Wire.Out().b(sub).i(appKey).b(5));
                return;
            }
            if (sub == 5) {
                int n = in.u16();
                for (int i = 0; i < n; i++) {
                    String[] key = in.str().split("/");
                    Store.Msg m = new Store.Msg();
                    m.sender = s.uid;
                    m.chatType = Integer.parseInt(key[0]);
                    m.target = Integer.parseInt(key[1]);
                    Store.OfflineFile copy = new Store.OfflineFile();
                    copy.keyId = st.nextId();
                    copy.nsId = copy.keyId;
                    copy.from = s.uid;
                    copy.chatType = m.chatType;
                    copy.chatId = m.target;
                    copy.name = f.name;
                    copy.url = f.url;
                    copy.size = f.size;
                    st.offlineFiles.add(copy);
                    for (int uid : Chat.participants(st, m)) {
                        if (uid != s.uid) {
                            srv.push(uid, 1057, new Wire.Out().i(copy.keyId).i(copy.nsId).i(copy.from).i(copy.chatId).b(0).str(copy.name));
                        }
                    }
                    // the copy reaches the chat as a message of the forwarder's
                    m.id = st.nextId();
                    m.time = Store.now();
                    m.clientTime = m.time;
                    m.content = fileSegment(s.uid, copy.nsId, copy.name, copy.url, copy.size);
                    m.readBy.add(s.uid);
                    st.messages.add(m);
                    st.messageById.put(m.id, m);
                    Chat.deliver(srv, s, m);
                }
                s.reply(1397, seq, new Wire.Out().b(5).i(appKey).i(appKey));
                return;
            }
            if (sub == 2) {
                f.state = in.b();
            } else if (sub == 0) {
                f.state = f.from == s.uid ? 3 : 1;
            }
            // 0: the file may be fetched from the file server now
            s.reply(1397, seq, new Wire.Out().b(sub).i(appKey).b(sub == 0 && f.from != s.uid ? 0 : f.state));
            if (sub != 1) {
                for (Session d : srv.sessionsOf(f.from)) {
                    if (d != s) {
                        d.push(2159, new Wire.Out().i(f.keyId).b(f.state));
                    }
                }
            }
        });
        // DeleteHandler: u16 n, [i32 key id] -> the ones deleted
        srv.on(2163, (s, seq, in) -> {
            int n = in.u16();
            List<Integer> deleted = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                Store.OfflineFile f = file(st, in.i());
                if (f != null && concerns(st, f, s.uid)) {
                    st.offlineFiles.remove(f);
                    deleted.add(f.keyId);
                }
            }
            Wire.Out o = new Wire.Out().s16(deleted.size());
            for (int id : deleted) {
                o.i(id);
            }
            s.reply(2163, seq, o);
        });
        // FileQuery: str key (file id, key id, name or address) -> str key, str name, str size
        srv.on(2090, (s, seq, in) -> {
            String key = in.str();
            Store.OfflineFile found = null;
            for (Iterator<Store.OfflineFile> it = st.offlineFiles.iterator(); it.hasNext() && found == null; ) {
                Store.OfflineFile f = it.next();
                if (key.equals(String.valueOf(f.nsId)) || key.equals(String.valueOf(f.keyId)) || key.equals(f.url) || key.equals(f.name)) {
                    found = f;
                }
            }
            byte[] data = st.files.get(key.substring(key.lastIndexOf('/') + 1));
            String name = found != null ? found.name : data != null ? key.substring(key.lastIndexOf('/') + 1) : "";
            String size = found != null ? String.valueOf(found.size) : data != null ? String.valueOf(data.length) : "0";
            s.reply(2090, seq, new Wire.Out().str(key).str(name).str(size));
        });
    }
}
