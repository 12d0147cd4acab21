package com.taltevan.widget.RecordTranslate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.FileUtils;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.widget.RecordTranslate.audio.record.AudioRecorder;

import java.io.IOException;

import im.taltevan.R;

/**
 * The voice recording panel of the chat bars. start(mode) shows it and records into the user's
 * audio folder, with the elapsed time; Send (or the one-minute limit) hands the file to the
 * listener, Cancel drops it. The mode is the bar's: 0 voice with its text, 1 voice, 2 text only.
 * No speech recogniser is at hand, so the text handed on is null. The listener hears the panel
 * show and hide, and the bar calls reset once it has used the result.
 */
public class RecordingLayout extends LinearLayout {

    public interface RecordingListener {
        void onRecordingStateChanged(boolean isDisplay);

        void onRecordFinished(String transContent, String resultPath);

        void onRecordCanceled();
    }

    private static final long MAX_DURATION_MS = 60000;

    private final AudioRecorder recorder = new AudioRecorder();
    private final TextView timeView;
    private RecordingListener listener = null;
    private int mode = 0;
    private boolean displayed = false;
    private long startTime = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed >= MAX_DURATION_MS) {
                finish();
                return;
            }
            long seconds = elapsed / 1000;
            timeView.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
            postDelayed(this, 1000);
        }
    };

    public RecordingLayout(Context context) {
        this(context, null);
    }

    public RecordingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        timeView = new TextView(context);
        addView(timeView);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
            }
        });
        Button send = new Button(context);
        send.setText(R.string.send);
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        buttons.addView(cancel);
        buttons.addView(send);
        addView(buttons);
        setVisibility(GONE);
    }

    public void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    /** Shows the panel and starts recording in the given mode. */
    public void start(int mode) {
        this.mode = mode;
        setState(1);
    }

    /** 1 starts recording in the current mode, any other state cancels it. */
    public void setState(int state) {
        if (state != 1) {
            stopRecording();
            return;
        }
        if (recorder.isRecording()) {
            return;
        }
        BaseActivity activity = (BaseActivity) getContext();
        String path = activity.getMainApp().getFileUtils().getDirectory("U_AUD")
                + System.currentTimeMillis() + ".amr";
        try {
            recorder.start(path);
        } catch (IOException | RuntimeException e) {
            TaltevanLog.error("RecordingLayout", e);
            activity.showToastRes(R.string.record_unknow_crash);
            return;
        }
        startTime = System.currentTimeMillis();
        timeView.setText("0:00");
        setVisibility(VISIBLE);
        setDisplayed(true);
        postDelayed(tick, 1000);
    }

    public boolean isRecording() {
        return recorder.isRecording();
    }

    /** Ends the recording and hands the file on. */
    private void finish() {
        removeCallbacks(tick);
        if (!recorder.isRecording()) {
            return;
        }
        recorder.stop();
        if (listener != null) {
            listener.onRecordFinished(null, recorder.getPath());
        }
    }

    /** Drops the recording under way and its file. */
    public void stopRecording() {
        removeCallbacks(tick);
        boolean wasRecording = recorder.isRecording();
        recorder.stop();
        if (wasRecording) {
            FileUtils.deleteFile(recorder.getPath());
        }
        if (listener != null) {
            listener.onRecordCanceled();
        } else {
            reset();
        }
    }

    /** Hides the panel, back to idle. */
    public void reset() {
        removeCallbacks(tick);
        setVisibility(GONE);
        setDisplayed(false);
    }

    private void setDisplayed(boolean shown) {
        if (displayed != shown) {
            displayed = shown;
            if (listener != null) {
                listener.onRecordingStateChanged(shown);
            }
        }
    }

    /** Stops any recording, keeping no file. */
    public void release() {
        removeCallbacks(tick);
        if (recorder.isRecording()) {
            recorder.stop();
            FileUtils.deleteFile(recorder.getPath());
        }
    }
}
