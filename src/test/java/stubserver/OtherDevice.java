package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;

/** For tests: another device of a user (a PC client), logging in to the stand-in over TCP as the app does. */
public final class OtherDevice {
    private final StubServer srv;
    private final int uid;
    private final String deviceId;
    private final Socket socket;
    private volatile boolean closed = false;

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
