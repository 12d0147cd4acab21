package com.taltevan.misc;

/**
 * Message fingerprints.
 */
public class MersenneTwisterFast {
    /** The lower-case MD5 hex of the bytes. */
    public static String makeDataFingerprinter(byte[] data) {
        return DigestUtil.md5HexOf(data);
    }
}
