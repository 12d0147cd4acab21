package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/** Stand-in for the real IM server: one TCP connection of an app (one device). */
final class Session implements Runnable {
    private final StubServer server;
    private final Socket socket;
    private final OutputStream out;
    /** The logged-in user; 0 before Login (513). */
    int uid;
    String deviceId = "";
    String deviceName = "";
    int loginTime;
    /** A PC client (its login names a client kind other than this app's 3). */
    boolean pc;

    Session(StubServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    @Override
    public void run() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[4];
            while (true) {
                in.readFully(head);
                int length = (head[0] & 0xff) | (head[1] & 0xff) << 8 | (head[2] & 0xff) << 16 | (head[3] & 0xff) << 24;
                if (length < 8 || length > (16 << 20)) {
                    break;
                }
                byte[] frame = new byte[length];
                in.readFully(frame);
                Wire.In h = new Wire.In(frame);
                int cmd = h.u16();
                h.u16();
                int seq = h.i();
                server.dispatch(this, cmd, seq, h.raw(length - 8));
            }
        } catch (IOException e) {
            // the app went away
        } finally {
            close();
        }
    }

    void reply(int cmd, int seq, Wire.Out body) {
        write(Wire.frame(cmd, seq, body.bytes()));
    }

    void push(int cmd, Wire.Out body) {
        write(Wire.frame(cmd, 0, body.bytes()));
    }

    private synchronized void write(byte[] frame) {
        try {
            out.write(frame);
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
        server.closed(this);
    }
}
