package com.zallarix.audio.manager;

/**
 * Stand-in for the entry point of the maker's real-time audio SDK, a native voice engine of which
 * no artifact exists; it is not rebuilt (see c). Obfuscated names as the code calls them:
 * b() gives the client, j.a hears of the engine service's binding, and j.b takes the engine's
 * events.
 */
public final class j {

    private static c client;

    private j() {
    }

    public static synchronized c b() {
        if (client == null) {
            client = new c();
        }
        return client;
    }

    /** The engine service: a() connected, b() disconnected. */
    public interface a {
        void a();

        void b();
    }

    /** The engine's events. */
    public interface b {
        /** Authentication of a call on a channel: a VoiceTypesDef.AUTH_RESULT value. */
        void a(int channelId, int result);

        /** Heartbeat of a user in a room: a VoiceTypesDef.HEARTBEAT_STATUS value. */
        void a(int roomId, int status, int uid);

        /** Audio device result. */
        void a(int eventCode, int status, int errorCode, String error);

        /** Transport statistics. */
        void a(int channelId, int seconds, int sentPackets, int receivedPackets, String stats, String extraStats);

        void a(String log);

        /** Send and receive volumes. */
        void a(int channelId, int[] ids, int[] values, int count);

        void a(int channelId, int uid, int type, float value);

        /** Volumes of the users in a room. */
        void a(int channelId, int[] uids, float[] volumes, int count);

        void a(byte[] data, int length);

        void a(int channelId, byte[] data, int length, int type);

        void b(int channelId, int state);

        /** Extra information from a peer. */
        void a(int channelId, int msgType, byte[] data, int length);

        /** Engine error. */
        void a(int errorCode);

        void b(int channelId, int uid, int state, String info);
    }
}
