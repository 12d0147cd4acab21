package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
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
    /** The client time of the last private message sent; each is a second later. */
    private int clock = Store.now() - 600;

    public OtherDevice(StubServer srv, String account, String deviceId, String name) throws IOException {
        this.srv = srv;
        this.deviceId = deviceId;
        String key = "device-" + deviceId;
        synchronized (srv) {
            uid = srv.store.findUser(account).uid;
            srv.store.sessionKeys.put(key, uid);
        }
        socket = new Socket(InetAddress.getLoopbackAddress(), srv.getTcpPort());
        Wire.Out login = new Wire.Out().str(key).b(0).b(0).s16(0).s16(0).lstr(name).b(0).str("{}").str("{}")
                .str(deviceId).str("").str("").b(0).b(0).b(0);
        socket.getOutputStream().write(Wire.frame(513, 1, login.bytes()));
        Thread reader = new Thread(() -> {
            try (InputStream in = socket.getInputStream()) {
                byte[] buf = new byte[4096];
                while (in.read(buf) >= 0) {
                    // what the server pushes is not needed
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

    /**
     * Sends the user with this account a private text as the app does (SafeChatSend 2177 sub 1): to each
     * of the user's devices with a key, the content enciphered by encrypt(public key, content).
     */
    public void sayPrivately(String account, String text, BiFunction<String, byte[], byte[]> encrypt) throws IOException {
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
                    .b(1).i(time).b(1).b(0).s16(0).str("{}");
            socket.getOutputStream().write(Wire.frame(2177, 3, o.bytes()));
        }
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
