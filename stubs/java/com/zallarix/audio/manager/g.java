package com.zallarix.audio.manager;

/**
 * Stand-in for the login config of the maker's real-time audio SDK, under its obfuscated name
 * (see j). It keeps what it is given: a(uid), a(app name), b(log upload setting), c(extra text),
 * d(channel), and the engine's numeric options b, c, e and f.
 */
public class g {

    private int uid;
    private String appName;
    private String logUpload;
    private String extra;
    private int channelId;
    private final int[] options = new int[4];

    public void a(int uid) {
        this.uid = uid;
    }

    public void a(String appName) {
        this.appName = appName;
    }

    public void b(String logUpload) {
        this.logUpload = logUpload;
    }

    public void c(String extra) {
        this.extra = extra;
    }

    public void d(int channelId) {
        this.channelId = channelId;
    }

    public void b(int value) {
        options[0] = value;
    }

    public void c(int value) {
        options[1] = value;
    }

    public void e(int value) {
        options[2] = value;
    }

    public void f(int value) {
        options[3] = value;
    }
}
