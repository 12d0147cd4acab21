package com.taltevan.misc;

/**
 * Turns a recorded voice message (".amr") into the file that is sent (".dya" beside it).
 */
public class AudioConverter {

    /** The path of the file to send, or null when the recording is missing or empty. */
    public static String convert(String path, int duration) {
        if (path == null || duration < 1 || !FileUtils.fileExists(path)) {
            return null;
        }
        String dest = path.endsWith(".amr") ? path.substring(0, path.length() - 4) + ".dya" : path + ".dya";
        return FileUtils.copyFile(path, dest) ? dest : null;
    }
}
