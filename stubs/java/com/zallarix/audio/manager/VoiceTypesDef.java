package com.zallarix.audio.manager;

/**
 * Stand-in for the constants of the maker's real-time audio SDK (no artifact of it exists; see
 * j). L, R and Z are the client's setting keys (speaker, voice mode, preview sound); a and b are
 * the values off and on.
 */
public final class VoiceTypesDef {

    public static final String L = "speaker";
    public static final String R = "voice_mode";
    public static final String Z = "preview_sound";
    public static final String a = "0";
    public static final String b = "1";

    public static final String DEVICE_RECEIVER = "receiver";
    public static final String DEVICE_SPEAKER = "speaker";
    public static final String DEVICE_HEADSET = "headset";
    public static final int ERROR_INVALID_DEVICE = -1;

    private VoiceTypesDef() {
    }

    public enum AUTH_RESULT {
        AUTH_SUCCESS(0),
        AUTH_FAIL(1),
        AUTH_OVERTIME(2),
        AUTH_DNSERR(3),
        AUTH_UNKNOWN(-1);

        private final int value;

        AUTH_RESULT(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /** The result with that value; AUTH_UNKNOWN for any other. */
        public static AUTH_RESULT compareValue(int value) {
            for (AUTH_RESULT result : values()) {
                if (result.value == value) {
                    return result;
                }
            }
            return AUTH_UNKNOWN;
        }
    }

    public enum HEARTBEAT_STATUS {
        HEARTBEAT_NORMAL(0),
        HEARTBEAT_OVERTIME(1);

        private final int value;

        HEARTBEAT_STATUS(int value) {
            this.value = value;
        }

        /** The status with that value; HEARTBEAT_NORMAL for any other. */
        public static HEARTBEAT_STATUS compareValue(int value) {
            return value == HEARTBEAT_OVERTIME.value ? HEARTBEAT_OVERTIME : HEARTBEAT_NORMAL;
        }
    }

    public enum DEVICE_STATUS {
        DEVICE_PLUG_IN,
        DEVICE_PLUG_OUT
    }

    public enum DEVICE_TYPE {
        DEVICE_BLUETOOTH_HFP,
        DEVICE_BUILTIN_RECEIVER,
        DEVICE_BUILTIN_SPEAKER,
        DEVICE_HEADSET
    }
}
