package stubserver;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the real IM server: the enterprise (seeded in stubs/server/seed.txt) as the app
 * reads it: the user's own enterprises at login (SelfInfo 517) and in profiles, the staff phone
 * list (ContactPhone 1887), the staff who have not logged in yet (1921) and the reminder to
 * them (1922), following the board's apps (Attention 1920) and the board's state (2185).
 */
final class Enterprises {
    private Enterprises() {
    }

    /**
     * SelfInfo's enterprises: i8 n, [i32 id, text name, text logo, i32 flags, i32 admin, i32 version,
     * text, u16 staff, [i32 uid], i8 1 (the staff's work phones show to the user), i8], then str the
     * user's department.
     */
    static byte[] self(Store st, int uid) {
        List<Store.Enterprise> list = st.enterprisesOf(uid);
        Wire.Out o = new Wire.Out().b(list.size());
        for (Store.Enterprise e : list) {
            o.i(e.id).text(e.name).text("").i(0).i(e.admin).i(e.version).text("").s16(e.staff.size());
            for (int staff : e.staff.keySet()) {
                o.i(staff);
            }
            o.b(1).b(0);
        }
        return o.str(list.isEmpty() ? "" : list.get(0).staff.get(uid).department).bytes();
    }

    /** The staff phone list of each of the user's enterprises, pushed at login (ContactPhone 1887). */
    static void pushPhoneLists(Store st, Session s) {
        for (Store.Enterprise e : st.enterprisesOf(s.uid)) {
            s.push(1887, phoneList(st, e));
        }
    }

    /** i8 1, i8 last pack, i32 enterprise, i32 version, i16 n, [i32 uid, str name, str work phone]. */
    private static Wire.Out phoneList(Store st, Store.Enterprise e) {
        Wire.Out o = new Wire.Out().b(1).b(1).i(e.id).i(e.version).s16(e.staff.size());
        for (Map.Entry<Integer, Store.Staff> f : e.staff.entrySet()) {
            o.i(f.getKey()).str(st.user(f.getKey()).nick).str(f.getValue().phone);
        }
        return o;
    }

    /**
     * A contact's enterprises (LoginQuery 9): i8 n, [i32 id, str name, i32 version, str, str, str, str,
     * u16 n, [i32 department id, str department]] with the contact's own department.
     */
    static byte[] ofContact(Store st, int uid) {
        List<Store.Enterprise> list = st.enterprisesOf(uid);
        Wire.Out o = new Wire.Out().b(list.size());
        for (Store.Enterprise e : list) {
            String department = e.staff.get(uid).department;
            o.i(e.id).str(e.name).i(e.version).str("").str("").str("").str("").s16(1)
                    .i(e.departments().indexOf(department) + 1).str(department);
        }
        return o.bytes();
    }

    /**
     * The user's own enterprise records (UserInfo 0): i8 n, [i32 id, str name, str short name, i32 type,
     * str full name, str work phone, str work e-mail, i8 certified, str department, u16 0].
     */
    static byte[] records(Store st, int uid) {
        List<Store.Enterprise> list = st.enterprisesOf(uid);
        Wire.Out o = new Wire.Out().b(list.size());
        for (Store.Enterprise e : list) {
            Store.Staff card = e.staff.get(uid);
            o.i(e.id).str(e.name).str(e.name).i(0).str(e.name).str(card.phone).str(card.mail).b(1).str(card.department).s16(0);
        }
        return o.bytes();
    }

    /** Names of a user's enterprises (UserInfo 11 as text, QueryNickNames 1 as str): i8 n, [i32 id, name(s)]. */
    static byte[] names(Store st, int uid, boolean text) {
        List<Store.Enterprise> list = st.enterprisesOf(uid);
        Wire.Out o = new Wire.Out().b(list.size());
        for (Store.Enterprise e : list) {
            if (text) {
                o.i(e.id).text(e.name).text(e.name);
            } else {
                o.i(e.id).str(e.name);
            }
        }
        return o.bytes();
    }

    /** The enterprise uid is staff of, or null. */
    private static Store.Enterprise staffOf(Store st, int id, int uid) {
        Store.Enterprise e = st.enterprises.get(id);
        return e != null && e.staff.containsKey(uid) ? e : null;
    }

    /** Logged in on some device it still trusts: the account is in use. */
    private static boolean activated(Store st, int uid) {
        return !st.user(uid).trustedDevices.isEmpty();
    }

    static void register(StubServer srv) {
        Store st = srv.store;
        // InactiveUser: i32 enterprise -> (to its admin) i8 0, i32 start, i16 n, [i32 uid, str name,
        // str work phone, i8 activated]; i8 1 to anyone else
        srv.on(1921, (s, seq, in) -> {
            Store.Enterprise e = staffOf(st, in.i(), s.uid);
            if (e == null || e.admin != s.uid) {
                s.reply(1921, seq, new Wire.Out().b(1));
                return;
            }
            Wire.Out o = new Wire.Out().b(0).i(0).s16(e.staff.size());
            for (Map.Entry<Integer, Store.Staff> f : e.staff.entrySet()) {
                o.i(f.getKey()).str(st.user(f.getKey()).nick).str(f.getValue().phone).b(activated(st, f.getKey()) ? 1 : 0);
            }
            s.reply(1921, seq, o);
        });
        // StaffNotice: i32 enterprise, u16 n, [i32 uid] -> i8 0 when the admin reminded staff who have
        // not logged in yet (a text to their work phones, printed: no SMS goes out), else 1
        srv.on(1922, (s, seq, in) -> {
            Store.Enterprise e = staffOf(st, in.i(), s.uid);
            int n = in.u16();
            boolean ok = e != null && e.admin == s.uid && n > 0;
            StringBuilder to = new StringBuilder();
            for (int i = 0; i < n; i++) {
                int uid = in.i();
                ok &= e != null && e.staff.containsKey(uid) && !activated(st, uid);
                to.append(ok ? " " + e.staff.get(uid).phone : "");
            }
            if (ok) {
                System.out.println("stub server: reminder from " + e.name + " to" + to);
            }
            s.reply(1922, seq, new Wire.Out().b(ok ? 0 : 1));
        });
        // Attention: i32 enterprise, i8 status, i16 attention (1 follow, 0 not), i32 app -> i8 result,
        // i32 enterprise, then with result 0: i32 app, str its name, str, i32, i8 visibility,
        // i16 followers, i32 app, text JSON {attention}
        srv.on(1920, (s, seq, in) -> {
            int id = in.i();
            in.b();
            int attention = in.s16();
            int app = in.i();
            Store.Enterprise e = staffOf(st, id, s.uid);
            int index = -1;
            for (int i = 0; i < st.apps.size(); i++) {
                index = st.apps.get(i)[0] == app ? i : index;
            }
            if (e == null || index < 0) {
                s.reply(1920, seq, new Wire.Out().b(1).i(id));
                return;
            }
            if (attention == 1) {
                e.following.add(s.uid + "/" + app);
            } else {
                e.following.remove(s.uid + "/" + app);
            }
            int followers = 0;
            for (int uid : e.staff.keySet()) {
                followers += e.following.contains(uid + "/" + app) ? 1 : 0;
            }
            s.reply(1920, seq, new Wire.Out().b(0).i(id).i(app).str(st.appNames.get(index)).str("").i(0).b(0)
                    .s16(followers).i(app).text(Json.obj("attention", attention == 1 ? 1 : 0)));
        });
        // ObjectState: 0 the enterprise's board was taken in (i32 enterprise), 1 a board's current
        // object reset (i32 enterprise, str object, i8 interrupted), kept -> i8 sub, i8 result
        srv.on(2185, (s, seq, in) -> {
            int sub = in.b();
            int id = in.i();
            boolean ok = staffOf(st, id, s.uid) != null;
            if (ok && sub == 1) {
                String object = in.str();
                st.user(s.uid).settings.put("board." + id, in.b() == 1 ? "" : object);
            }
            s.reply(2185, seq, new Wire.Out().b(sub).b(ok ? 0 : 1));
        });
    }
}
