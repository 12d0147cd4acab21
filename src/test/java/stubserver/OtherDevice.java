package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

/**
 * For tests: another device of a user (a PC client), logging in to the stand-in over TCP as the app does;
 * as another account's client it sends private messages.
 */
public final class OtherDevice {
    private final StubServer srv;
    private final int uid;
    private final String deviceId;
    private final Socket socket;
    private volatile boolean closed = false;
    /** What the server sent this device: command, then the body. */
    private final List<Object[]> received = new ArrayList<>();
    /** The client time of the last private message sent; each is a second later. */
    private int clock = Store.now() - 600;

    public OtherDevice(StubServer srv, String account, String deviceId, String name) throws IOException {
        this(srv, "device-" + deviceId, srv.store.findUser(account).uid, deviceId, name);
    }

    /** A PC client (or admin console, or the web platform) that showed the login code codeText (StubServer.issueLoginCode), logging in once a phone confirmed it. */
    public static OtherDevice byCode(StubServer srv, String codeText, String deviceId, String name) throws IOException {
        String key = "qr-" + codeText.replaceAll(".*(/|token=|qrid=)(\\w+).*", "$2");
        Integer uid;
        synchronized (srv) {
            uid = srv.store.sessionKeys.get(key);
        }
        if (uid == null) {
            throw new IllegalStateException("the code was not confirmed");
        }
        return new OtherDevice(srv, key, uid, deviceId, name);
    }

    private OtherDevice(StubServer srv, String key, int uid, String deviceId, String name) throws IOException {
        this.srv = srv;
        this.deviceId = deviceId;
        this.uid = uid;
        synchronized (srv) {
            srv.store.sessionKeys.put(key, uid);
        }
        socket = new Socket(InetAddress.getLoopbackAddress(), srv.getTcpPort());
        Wire.Out login = new Wire.Out().str(key).b(0).b(0).s16(0).s16(0).lstr(name).b(0).str("{}").str("{}")
                .str(deviceId).str("").str("").b(0).b(0).b(0);
        socket.getOutputStream().write(Wire.frame(513, 1, login.bytes()));
        Thread reader = new Thread(() -> {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    byte[] head = new byte[12];
                    in.readFully(head);
                    Wire.In h = new Wire.In(head);
                    int length = h.i();
                    int cmd = h.u16();
                    byte[] body = new byte[length - 8];
                    in.readFully(body);
                    synchronized (received) {
                        received.add(new Object[] {cmd, body});
                    }
                }
            } catch (IOException e) {
                // closed
            }
            closed = true;
        }, "other-device");
        reader.setDaemon(true);
        reader.start();
    }

    /** Logs the user's device with this id out, as the device list of a client does (AvatarSender 1906). */
    public void logOut(String otherDeviceId) throws IOException {
        socket.getOutputStream().write(Wire.frame(1906, 2, new Wire.Out().str(otherDeviceId).bytes()));
    }

    /** Asks to join the group with these words, as the app's join page does (GroupMemberManage 1140 sub 4). */
    public void applyToGroup(int gid, String words) throws IOException {
        socket.getOutputStream().write(Wire.frame(1140, 3, new Wire.Out().b(4).i(gid).str(words).bytes()));
    }

    /**
     * Sends the user with this account a private text as the app does (SafeChatSend 2177 sub 1): to each
     * of the user's devices with a key, the content enciphered by encrypt(public key, content).
     */
    public void sayPrivately(String account, String text, BiFunction<String, byte[], byte[]> encrypt) throws IOException {
        sayPrivately(account, text, 0, encrypt);
    }

    /** As above; a message that burns seconds after it is read (its read-only flag and its time) when seconds > 0. */
    public void sayPrivately(String account, String text, int seconds, BiFunction<String, byte[], byte[]> encrypt) throws IOException {
        Map<String, String> keys;
        int to;
        synchronized (srv) {
            Store.User u = srv.store.findUser(account);
            to = u.uid;
            keys = new LinkedHashMap<>(u.deviceKeys);
        }
        int time = ++clock;
        for (Map.Entry<String, String> k : keys.entrySet()) {
            Wire.Out o = new Wire.Out().b(1).i(to).str(k.getKey()).i(time).blob(encrypt.apply(k.getValue(), Rooms.text(text)))
                    .b(1).i(time).b(1).b(seconds > 0 ? 1 : 0).s16(seconds).str("{}");
            socket.getOutputStream().write(Wire.frame(2177, 3, o.bytes()));
        }
    }

    /**
     * Reads the private messages this device got (SafeChatReceive 2186 sub 0) as the app does: each is
     * confirmed (2186 sub 0), then opened (ReadStatus 2073 sub 0); gives each one's cipher and JSON to read.
     */
    public void readPrivately(BiConsumer<byte[], String> read) throws IOException {
        List<Object[]> got;
        synchronized (received) {
            got = new ArrayList<>(received);
        }
        for (Object[] r : got) {
            Wire.In in = new Wire.In((byte[]) r[1]);
            if ((int) r[0] != 2186 || in.b() != 0) {
                continue;
            }
            int sender = in.i();
            in.i();
            byte[] cipher = in.raw(in.u16());
            in.b();
            in.i();
            int time = in.i();
            in.s16();
            in.b();
            in.i();
            int id = in.i();
            in.str();
            in.b();
            in.b();
            in.s16();
            in.str();
            read.accept(cipher, in.str());
            socket.getOutputStream().write(Wire.frame(2186, 5, new Wire.Out().b(0).i(sender).i(id).i(time).i(0).str(deviceId).str("{}").bytes()));
            socket.getOutputStream().write(Wire.frame(2073, 6, new Wire.Out().b(0).i(sender).i(id).bytes()));
        }
    }

    /** Opens the chat with the user of this account, as the app does: the chat is read up to its newest message (ReadStatus 2073 sub 1). */
    public void readChat(String account) throws IOException {
        int peer;
        int newest = 0;
        synchronized (srv) {
            peer = srv.store.findUser(account).uid;
            for (Store.Msg m : srv.store.chat(0, uid, peer)) {
                newest = m.id;
            }
        }
        socket.getOutputStream().write(Wire.frame(2073, 4, new Wire.Out().b(1).i(peer).i(newest).bytes()));
    }

    /** Sends a call signal as the app does: command, sub-command, an id (a channel or a user), then bytes. */
    public void send(int cmd, int sub, int id, int... bytes) throws IOException {
        Wire.Out o = new Wire.Out().b(sub).i(id);
        for (int b : bytes) {
            o.b(b);
        }
        socket.getOutputStream().write(Wire.frame(cmd, 7, o.bytes()));
    }

    /** Starts a voice conference with these users, as the app does (RealTimeVoice 2129 sub 1: their count and uids, client flag 3). */
    public void startConference(int... uids) throws IOException {
        Wire.Out o = new Wire.Out().b(1).s16(uids.length);
        for (int uid : uids) {
            o.i(uid);
        }
        socket.getOutputStream().write(Wire.frame(2129, 7, o.i(3).bytes()));
    }

    /**
     * The id after the sub-command (a channel) of the last frame of cmd and sub this device got
     * whose next bytes are these, or 0.
     */
    public int got(int cmd, int sub, int... bytes) {
        synchronized (received) {
            for (int n = received.size() - 1; n >= 0; n--) {
                Wire.In in = new Wire.In((byte[]) received.get(n)[1]);
                boolean match = (int) received.get(n)[0] == cmd && in.b() == sub;
                int id = in.i();
                for (int b : bytes) {
                    match &= in.b() == b;
                }
                if (match) {
                    return id;
                }
            }
        }
        return 0;
    }

    /** Accepts the friend request of the user with this account, as the request list of a client does (SetInviteStatus 2056). */
    public void acceptFriend(String account) throws IOException {
        int from;
        synchronized (srv) {
            from = srv.store.findUser(account).uid;
        }
        socket.getOutputStream().write(Wire.frame(2056, 4, new Wire.Out().i(from).b(0).i(from).bytes()));
    }

    /** Logged in and not logged out by the server since. */
    public boolean isLoggedIn() {
        for (Session s : srv.sessionsOf(uid)) {
            if (s.deviceId.equals(deviceId)) {
                return !closed;
            }
        }
        return false;
    }
}
