package com.taltevan.misc;

import android.media.MediaMetadataRetriever;

public class AudioUtils {

    /** Length of the audio file in whole seconds (at least 1 for a playable file); 0 when unreadable. */
    public static int getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (ms == null) {
                return 0;
            }
            return Math.max(1, Math.round(Long.parseLong(ms) / 1000f));
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
