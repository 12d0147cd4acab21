package stubserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the real IM server (the login server, the file server and the TCP "NS" server
 * that the protocols in com.taltevan.protocol talk to), on loopback. The app reaches it through
 * AppConfig server type 5 with customLsUrl = getLoginServerUrl(); check_login hands out the TCP
 * address. Tests start it in-process with start(0, null); main starts it from a shell.
 */
public final class StubServer {
    interface Handler {
        void handle(Session s, int seq, Wire.In in);
    }

    final Store store = new Store();
    private final Map<Integer, Handler> handlers = new HashMap<>();
    private final Map<Integer, List<Session>> online = new HashMap<>();
    private final List<Session> sessions = new ArrayList<>();
    private final HttpFront http;
    private final ServerSocket tcp;
    volatile boolean running = true;
    /** For tests: a file sent in a chat gets its id (WebFileSender 5) before its message's answer (1064). */
    public volatile boolean fileIdFirst;

    private StubServer(int httpPort, InputStream seed) throws IOException {
        store.load(seed);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        tcp = new ServerSocket();
        tcp.bind(new InetSocketAddress(loopback, 0));
        http = new HttpFront(this, new InetSocketAddress(loopback, httpPort));
        Login.register(this);
        Contacts.register(this);
        Chat.register(this);
        Rooms.register(this);
        Misc.register(this);
        Calls.register(this);
        Stickers.register(this);
        Enterprises.register(this);
        Thread accept = new Thread(this::acceptLoop, "stub-server-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Starts the server: HTTP on httpPort (0 = a free port) and TCP on a free port, both on
     * loopback. seedFile null reads stubs/server/seed.txt from the working directory.
     */
    public static StubServer start(int httpPort, String seedFile) throws IOException {
        try (InputStream in = new FileInputStream(seedFile != null ? seedFile : "stubs/server/seed.txt")) {
            return new StubServer(httpPort, in);
        }
    }

    /** The address to put in AppConfig.customLsUrl, e.g. http://127.0.0.1:5002/. */
    public String getLoginServerUrl() {
        return "http://" + getHost() + ":" + http.getPort() + "/";
    }

    public String getHost() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    public int getHttpPort() {
        return http.getPort();
    }

    public int getTcpPort() {
        return tcp.getLocalPort();
    }

    /** Keeps data as a file of the file server, as an upload does; returns its URL. */
    public synchronized String putFile(String name, byte[] data) {
        store.files.put(name, data);
        return http.fileUrl(name);
    }

    /**
     * A PC client (enterprise 0), the admin console of an enterprise or (-1) the web platform
     * asks for a login code to show: the text of its QR code, waiting for a phone to scan it.
     */
    public synchronized String issueLoginCode(int enterprise) {
        String code = Long.toHexString(new java.security.SecureRandom().nextLong());
        store.loginCodes.put(code, new int[] {enterprise, 0});
        return enterprise == 0 ? "http://chatapp.example/clientlogin/" + code
                : enterprise < 0 ? "http://login.portal.example/qrlogin?qrid=" + code + "&title=Portal"
                : "http://chatapp.example/api/function.html?act=AuthLogin&token=" + code;
    }

    /** For tests: a newer app version is out, its package the file of this name (see putFile). */
    public synchronized void release(int versionCode, String fileName) {
        store.releaseCode = versionCode;
        store.releaseFile = fileName;
    }

    /** For tests: more data, as lines of seed.txt. */
    public synchronized void seed(String lines) throws IOException {
        store.load(new java.io.ByteArrayInputStream(lines.getBytes(Wire.UTF8)));
    }

    /** For tests: the file uploaded last, null when none was. */
    public synchronized byte[] lastUpload() {
        return store.lastUpload == null ? null : store.files.get(store.lastUpload);
    }

    /** For tests: gives the user (a uid) or the group or channel (its id) a head picture, a file's URL. */
    public synchronized void setHead(int id, String url) {
        Store.User u = store.user(id);
        if (u != null) {
            u.avatarUrl = url;
        } else {
            store.rooms.get(id).headUrl = url;
        }
    }

    /** The file server's file at this URL (or name), null when there is none. */
    public synchronized byte[] getFile(String url) {
        return store.files.get(url.substring(url.lastIndexOf('/') + 1));
    }

    /**
     * For tests, what the stand-in keeps of the user with this account or digit id: "nick",
     * "signature", "gender", "password", "verifyMode", "switchN" (find switch N), "friendGroupN" (its
     * members), "friendGroups" (their names in order), "remarkUID" (the remark of that user), "requestUID" (that user asked to be a friend), "shielded" (ids), "reminders" (how many are kept), "reminderTitles" (their titles), "stickers" (custom emoticons, newest first), "files" (offline files others sent the user), "loginCode" (the
     * code last texted for login), "loginAsked" (the name its last login gave) or a setting ("smsCode", "deviceVerify", ...); "imageCode" gives
     * the last picture code. Null when there is none.
     */
    public synchronized String peek(String account, String name) {
        Store.User u = store.findUser(account);
        if (name.equals("imageCode")) {
            return http.lastImageCode;
        } else if (name.equals("reports")) {
            return String.join("\n", store.reports);
        } else if (u == null) {
            return null;
        } else if (name.startsWith("switch")) {
            return String.valueOf(u.findSwitches[Integer.parseInt(name.substring(6)) - 1]);
        } else if (name.equals("friendGroups")) {
            StringBuilder out = new StringBuilder();
            for (Store.FriendGroup g : u.friendGroups) {
                out.append(out.length() > 0 ? "," : "").append(g.name);
            }
            return out.toString();
        } else if (name.startsWith("friendGroup")) {
            return Contacts.join(new java.util.LinkedHashSet<>(u.friendGroup(Integer.parseInt(name.substring(11))).members));
        } else if (name.matches("remark\\d+")) {
            return u.remarks.get(Integer.parseInt(name.substring(6)));
        } else if (name.startsWith("request")) {
            Map<Integer, Integer> asked = store.friendRequests.get(Integer.parseInt(name.substring(7)));
            return asked != null && asked.containsKey(u.uid) ? "asked" : null;
        }
        switch (name) {
            case "nick": return u.nick;
            case "avatar": return u.avatarUrl;
            case "signature": return u.signature;
            case "gender": return String.valueOf(u.gender);
            case "password": return u.password;
            case "verifyMode": return String.valueOf(u.verifyMode);
            case "shielded": return Contacts.join(u.shielded);
            case "loginCode": return http.smsCodes.get(u.phone);
            case "loginAsked": return u.loginAsked;
            case "pinned": return String.join(",", u.pinned);
            case "files": {
                // the offline files of the user's chats that others sent: "name url", one a line
                StringBuilder out = new StringBuilder();
                for (Store.OfflineFile f : store.offlineFiles) {
                    if (f.from != u.uid && Misc.concerns(store, f, u.uid)) {
                        out.append(out.length() > 0 ? "\n" : "").append(f.name).append(' ').append(f.url);
                    }
                }
                return out.toString();
            }
            case "stickers": return Stickers.names(u);
            case "reminders": return String.valueOf(u.reminders.size());
            case "reminderTitles": {
                // the titles of the reminders kept, one a line (a reminder's six ints come before its title)
                StringBuilder out = new StringBuilder();
                for (byte[] body : u.reminders.values()) {
                    Wire.In in = new Wire.In(body);
                    for (int k = 0; k < 6; k++) {
                        in.i();
                    }
                    out.append(out.length() > 0 ? "\n" : "").append(in.str());
                }
                return out.toString();
            }
            case "private": {
                // the private messages held for the user's devices: their ciphers in Base64, comma separated
                StringBuilder out = new StringBuilder();
                for (Store.SafeMsg m : store.safeOffline) {
                    if (m.target == u.uid) {
                        out.append(out.length() > 0 ? "," : "").append(java.util.Base64.getEncoder().encodeToString(m.cipher));
                    }
                }
                return out.toString();
            }
            default: return u.settings.get(name);
        }
    }

    /** For tests: a device of the user (account or digit id) that uploaded its private-chat key, as the app does at login. */
    public synchronized void addDeviceKey(String account, String deviceId, String publicKey) {
        store.findUser(account).deviceKeys.put(deviceId, publicKey);
    }

    /**
     * For tests, what the stand-in keeps of the group or channel id: "name", "owner", "members",
     * "admins", "related", "banned", "applicants" (ids, comma separated), "publicType", "verifyMode",
     * "head", "link", "remarkUID" (that member's remark), "settings" (a group's, the JSON its manager sent) or
     * "notice". Null when it is gone.
     */
    public synchronized String peekRoom(int id, String name) {
        Store.Room r = store.rooms.get(id);
        if (r == null) {
            return null;
        } else if (name.matches("remark\\d+")) {
            return r.remarks.get(Integer.parseInt(name.substring(6)));
        }
        switch (name) {
            case "name": return r.name;
            case "owner": return String.valueOf(r.owner);
            case "members": return Contacts.join(r.members);
            case "admins": return Contacts.join(r.admins);
            case "related": return Contacts.join(r.related);
            case "publicType": return String.valueOf(r.publicType);
            case "head": return r.headUrl;
            case "verifyMode": return String.valueOf(r.verifyMode);
            case "banned": return Contacts.join(r.banned);
            case "applicants": return Contacts.join(r.applicants);
            case "link": return r.link;
            case "settings": return r.extra;
            default: return r.notice;
        }
    }

    /**
     * For tests, the texts (pictures and files as a word) of a chat as the user with this account
     * or digit id sees it, oldest first, one a line; type 0 friend (chatId the peer's uid), 1 group, 8 channel.
     */
    public synchronized String peekChat(String account, int type, int chatId) {
        StringBuilder out = new StringBuilder();
        for (Store.Msg m : store.chat(type, store.findUser(account).uid, chatId)) {
            out.append(Chat.summary(m.content)).append('\n');
        }
        return out.toString();
    }

    /** For tests: how many messages of a chat (as in peekChat) the user has not read. */
    public synchronized int peekUnread(String account, int type, int chatId) {
        int uid = store.findUser(account).uid;
        int n = 0;
        for (Store.Msg m : store.chat(type, uid, chatId)) {
            n += m.readBy.contains(uid) ? 0 : 1;
        }
        return n;
    }

    /** For tests: the user (account or digit id) sends a text to a chat from another device. */
    public synchronized void say(String account, int type, int target, String text) {
        post(account, type, target, Rooms.text(text));
    }

    /** The user sends a message of this content into a chat from another device. */
    private void post(String account, int type, int target, byte[] content) {
        Store.Msg m = new Store.Msg();
        m.id = store.nextId();
        m.chatType = type;
        m.sender = store.findUser(account).uid;
        m.target = target;
        m.time = Store.now();
        m.clientTime = m.time;
        m.content = content;
        m.readBy.add(m.sender);
        store.messages.add(m);
        store.messageById.put(m.id, m);
        Chat.deliver(this, null, m);
    }

    /** For tests: the user (account or digit id) sends a file into a chat (type 0 friend, 1 group, 8 channel) from another device. */
    public synchronized void sendFile(String account, int type, int target, String name, byte[] data) {
        Store.Msg m = new Store.Msg();
        m.id = store.nextId();
        m.chatType = type;
        m.sender = store.findUser(account).uid;
        m.target = target;
        m.time = Store.now();
        m.clientTime = m.time;
        int nsId = store.nextId();
        String url = putFile(nsId + "_" + name, data);
        m.readBy.add(m.sender);
        store.messages.add(m);
        store.messageById.put(m.id, m);
        Misc.offerFile(this, null, m, Base64.getEncoder().encodeToString(Json.obj("file_id", nsId, "file_name", name,
                "file_url", url, "file_size", data.length).getBytes(Wire.UTF8)));
        Chat.deliver(this, null, m);
    }

    /** For tests: the user sends a short video into a chat from another device (its segment as the app writes it, named by its address). */
    public synchronized void sendVideo(String account, int type, int target, String name, byte[] data) {
        int nsId = store.nextId();
        String url = putFile(nsId + "_" + name, data);
        byte[] d = new Wire.Out().str(url).str("").i(0).str("").str(url).i(data.length).i(0).i(0).i(0)
                .i(data.length).i(0).str("").i(nsId).i(0).bytes();
        post(account, type, target, new Wire.Out().b(0xAD).b(66).b(d.length).raw(d).bytes());
    }

    public void stop() {
        running = false;
        http.stop();
        try {
            tcp.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        List<Session> all;
        synchronized (this) {
            all = new ArrayList<>(sessions);
        }
        for (Session s : all) {
            s.close();
        }
    }

    public static void main(String[] args) throws Exception {
        // -Dexec.args would also reach the pom's aapt step, so Maven runs pass the port as a property
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 5002);
        StubServer server = start(port, args.length > 1 ? args[1] : null);
        System.out.println("Stand-in server: login server " + server.getLoginServerUrl()
                + " (AppConfig server type 5, customLsUrl), TCP port " + server.getTcpPort());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = tcp.accept();
                Session s = new Session(this, socket);
                synchronized (this) {
                    sessions.add(s);
                }
                Thread t = new Thread(s, "stub-server-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    System.err.println("stub server: accept failed: " + e);
                }
            }
        }
    }

    void on(int cmd, Handler h) {
        handlers.put(cmd, h);
    }

    /** One frame from a client; handled one at a time, so the store needs no other lock. */
    synchronized void dispatch(Session s, int cmd, int seq, byte[] body) {
        Handler h = handlers.get(cmd);
        if (h == null) {
            System.err.println("stub server: no handler for command " + cmd);
            return;
        }
        if (s.uid == 0 && cmd != 515 && cmd != 513 && cmd != 1032 && cmd != 2182 && cmd != 1037) {
            return; // not logged in
        }
        try {
            h.handle(s, seq, new Wire.In(body));
        } catch (RuntimeException e) {
            System.err.println("stub server: command " + cmd + " failed: " + e);
            e.printStackTrace();
        }
    }

    synchronized void loggedIn(Session s) {
        online.computeIfAbsent(s.uid, k -> new ArrayList<>()).add(s);
    }

    synchronized void closed(Session s) {
        sessions.remove(s);
        List<Session> list = online.get(s.uid);
        if (list != null && list.remove(s)) {
            if (list.isEmpty()) {
                online.remove(s.uid);
                Login.wentOffline(this, s);
            }
        }
    }

    synchronized List<Session> sessionsOf(int uid) {
        List<Session> list = online.get(uid);
        return list == null ? new ArrayList<Session>() : new ArrayList<>(list);
    }

    boolean isOnline(int uid) {
        return !sessionsOf(uid).isEmpty();
    }

    /** Pushes (seq 0) to every device of uid; false when uid is offline. */
    boolean push(int uid, int cmd, Wire.Out body) {
        List<Session> list = sessionsOf(uid);
        for (Session s : list) {
            s.push(cmd, body);
        }
        return !list.isEmpty();
    }

    /** Pushes to the user's devices other than this one. */
    void pushOthers(Session self, int cmd, Wire.Out body) {
        for (Session s : sessionsOf(self.uid)) {
            if (s != self) {
                s.push(cmd, body);
            }
        }
    }

    void pushAll(Collection<Integer> uids, int cmd, Wire.Out body) {
        for (int uid : uids) {
            push(uid, cmd, body);
        }
    }
}
