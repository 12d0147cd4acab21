package com.taltevan.widget.RecordTranslate.audio.record;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into an AMR file. hasRecorded tells whether any sound reached the file
 * past its header, which is how a refused microphone shows.
 */
public class AudioRecorder {

    private static final int AMR_HEADER_LENGTH = 6;

    private MediaRecorder recorder = null;
    private String path = null;

    public void start(String path) throws IOException {
        stop();
        this.path = path;
        MediaRecorder next = new MediaRecorder();
        next.setAudioSource(MediaRecorder.AudioSource.MIC);
        next.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        next.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        next.setOutputFile(path);
        try {
            next.prepare();
            next.start();
        } catch (IOException | RuntimeException e) {
            next.release();
            throw e;
        }
        recorder = next;
    }

    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // MediaRecorder refuses to stop when nothing was recorded; the file then stays empty.
        }
        recorder.release();
        recorder = null;
    }

    public boolean isRecording() {
        return recorder != null;
    }

    public boolean hasRecorded() {
        return path != null && new File(path).length() > AMR_HEADER_LENGTH;
    }

    public String getPath() {
        return path;
    }
}
