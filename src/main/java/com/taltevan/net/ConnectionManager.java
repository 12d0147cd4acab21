/*
 * Manages one TCP socket at a time. connect opens it with a timeout and starts a reader thread,
 * write queues frames on a single-thread executor made per connection, and closeSocket is where
 * the current socket is torn down. The reader cuts the stream into header and body and posts each
 * frame, in order, to a handler on the NetWorkMgrLoop thread, where the listener and every
 * TimerManager timer run. The socket, stream, writer and state are shared between caller, reader
 * and writer threads and are read and changed under the object's lock.
 */
package com.taltevan.net;

import android.os.Handler;
import android.os.HandlerThread;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The TCP connection to the NS server: a reader thread cuts the stream into frames (layout in
 * PacketWriter) and hands them to the listener on the network thread; writes go out in order
 * on a writer thread. It also owns the network thread's timers.
 */
public class ConnectionManager {
    public static final int STATE_CLOSED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    private static final int CONNECT_TIMEOUT = 15000;

    /** Receives frames and the end of the connection, on the network thread. */
    public interface Listener {
        void onPacket(int cmd, int seq, byte[] body);

        void onClosed();
    }

    private final CoService service;
    private final HandlerThread thread;
    private final Handler handler;
    private final TimerManager timerManager;
    private Listener listener;
    private Socket socket;
    private OutputStream output;
    private ExecutorService writer;
    private int state = STATE_CLOSED;

    public ConnectionManager(CoService service) {
        this.service = service;
        this.thread = new HandlerThread("NetWorkMgrLoop");
        this.thread.start();
        // The looper thread starts in the constructor and this class never quits it, so the
        // handler and timers stay usable across connections.
        this.handler = new Handler(thread.getLooper());
        this.timerManager = new TimerManager(handler);
    }

    public CoService getService() {
        return service;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized int getState() {
        return state;
    }

    public TimerManager getTimerManager() {
        return timerManager;
    }

    /** Opens the connection (closing any earlier one); blocks, so not on the main thread. */
    public boolean connect(String host, int port) {
        close();
        Socket s = new Socket();
        // The new socket is made current before the blocking connect, so a close() from another
        // thread closes it and makes connect throw.
        synchronized (this) {
            state = STATE_CONNECTING;
            socket = s;
        }
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            s.setTcpNoDelay(true);
            synchronized (this) {
                // If close or another connect replaced the socket while connect blocked, this
                // socket is dropped and false is returned.
                if (socket != s) {
                    s.close();
                    return false;
                }
                output = s.getOutputStream();
                // A single writer thread per connection keeps writes in the order write was
                // called.
                writer = Executors.newSingleThreadExecutor();
                state = STATE_CONNECTED;
            }
            final DataInputStream input = new DataInputStream(s.getInputStream());
            // Reads block, so they run on their own thread. The state is already CONNECTED before
            // the first frame can arrive.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    readLoop(input);
                }
            }, "NetReader").start();
            TaltevanLog.info("ConnectionManager connected to " + host + ":" + port);
            return true;
        } catch (IOException e) {
            TaltevanLog.error("ConnectionManager connect " + host + ":" + port + " failed: " + e);
            closeSocket(s);
            return false;
        }
    }

    private void readLoop(DataInputStream input) {
        byte[] header = new byte[PacketWriter.HEADER_SIZE];
        try {
            while (true) {
                input.readFully(header);
                PacketReader head = new PacketReader(header);
                int length = head.readInt();
                int cmd = head.readUnsignedShort();
                head.readUnsignedShort();
                final int seq = head.readInt();
                // The body is the length field minus 8 bytes; e.g. length 20 gives a 12-byte body.
                // A length under 8 throws NegativeArraySizeException, which ends the loop like an
                // I/O error.
                final byte[] body = new byte[length - 8];
                input.readFully(body);
                final int command = cmd;
                // Posting keeps frames in arrival order and runs the listener on the network
                // thread rather than the reader thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPacket(command, seq, body);
                        }
                    }
                });
            }
        } catch (IOException | RuntimeException e) {
            TaltevanLog.info("ConnectionManager reader ended: " + e);
        }
        Socket s;
        synchronized (this) {
            s = socket;
        }
        // onClosed is posted only when this call closed the socket. A close() from the caller has
        // already cleared socket, so it gets no onClosed.
        if (s != null && closeSocket(s)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onClosed();
                    }
                }
            });
        }
    }

    /** Queues a whole frame; false when there is no connection. */
    public synchronized boolean write(final byte[] frame) {
        // Returning true means the frame was queued, not that it was sent.
        if (state != STATE_CONNECTED) {
            return false;
        }
        // The stream and socket are captured now, so a failed write closes only the connection it
        // was queued for, and only if that connection is still current.
        final OutputStream out = output;
        final Socket s = socket;
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    out.write(frame);
                    out.flush();
                } catch (IOException e) {
                    TaltevanLog.error("ConnectionManager write failed: " + e);
                    closeSocket(s);
                }
            }
        });
        return true;
    }

    /** Closes s if it is the current socket; true if this call closed it. */
    private boolean closeSocket(Socket s) {
        synchronized (this) {
            if (socket != s) {
                return false;
            }
            socket = null;
            output = null;
            // Clearing these under the lock makes write see CLOSED at once. Writes queued before
            // shutdown still run.
            state = STATE_CLOSED;
            if (writer != null) {
                writer.shutdown();
                writer = null;
            }
        }
        try {
            // The socket is closed outside the lock, and this also makes a blocked read in the
            // reader thread fail and end its loop.
            s.close();
        } catch (IOException e) {
            // already closed
        }
        return true;
    }

    public void close() {
        Socket s;
        synchronized (this) {
            s = socket;
        }
        if (s != null) {
            closeSocket(s);
        }
    }

    /** One-shot timers keyed by (id, key), run on the network thread. */
    public static class TimerManager {
        private final Handler handler;
        private final Map<String, Runnable> timers = new HashMap<>();

        TimerManager(Handler handler) {
            this.handler = handler;
        }

        /**
         * The key of a timer; e.g. id 3 and key "login" give "3/login".
         */
        private static String name(int id, String key) {
            return id + "/" + key;
        }

        /** Starts (or restarts) the timer id/key. */
        public synchronized void start(final int id, final String key, long ms, final TimeoutListener listener) {
            // Restarting replaces any pending timer with the same id and key.
            cancel(id, key);
            final String name = name(id, key);
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    synchronized (TimerManager.this) {
                        // A task that was cancelled or replaced after being posted finds another
                        // entry or none, and does nothing.
                        if (timers.get(name) != this) {
                            return;
                        }
                        timers.remove(name);
                    }
                    // The listener is called outside the lock, so other threads can start or
                    // cancel timers while it runs.
                    listener.onTimeout(key, id);
                }
            };
            timers.put(name, task);
            handler.postDelayed(task, ms);
        }

        public synchronized void cancel(int id, String key) {
            Runnable task = timers.remove(name(id, key));
            if (task != null) {
                handler.removeCallbacks(task);
            }
        }

        public synchronized void stop() {
            for (Runnable task : timers.values()) {
                handler.removeCallbacks(task);
            }
            timers.clear();
        }
    }
}
