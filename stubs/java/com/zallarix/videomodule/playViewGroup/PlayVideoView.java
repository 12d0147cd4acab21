package com.zallarix.videomodule.playViewGroup;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.zallarix.videomodule.common.MutPlayHelper;
import com.zallarix.videomodule.common.OnPlayFinishListener;

import java.io.File;

/**
 * Stand-in for the maker's short video player view (no artifact of it exists). It hands on to the
 * platform's VideoView: the video at the local path plays from the start time, without sound when
 * MutPlayHelper says so for this screen, and the listener hears when it ends. While the file is
 * still being downloaded it shows the download's progress and plays once it is complete.
 */
public class PlayVideoView extends FrameLayout {

    private final VideoView videoView;
    private final TextView progressText;
    private String path;
    private int startMs;
    private OnPlayFinishListener listener;
    private boolean loaded;
    private boolean resumed = true;

    public PlayVideoView(Context context) {
        this(context, null);
    }

    public PlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        progressText = new TextView(context);
        progressText.setVisibility(GONE);
        addView(progressText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** The url is where the file is downloaded from; playing waits for the local file. */
    public void setVideo(String path, String url, long startMs, OnPlayFinishListener listener) {
        this.path = path;
        this.startMs = (int) startMs;
        this.listener = listener;
        if (path != null && new File(path).isFile()) {
            load();
        } else {
            setProcess(0);
        }
    }

    public void setProcess(int percent) {
        progressText.setText(percent + "%");
        progressText.setVisibility(VISIBLE);
    }

    public void onDownloadComplete() {
        progressText.setVisibility(GONE);
        if (!loaded && path != null) {
            load();
        }
    }

    /** The view is being dragged away: the overlay is hidden so only the video moves. */
    public void onDragStart() {
        progressText.setVisibility(GONE);
    }

    public void resume() {
        resumed = true;
        if (loaded) {
            videoView.start();
        }
    }

    public void pause() {
        resumed = false;
        if (loaded) {
            videoView.pause();
        }
    }

    public void release() {
        videoView.stopPlayback();
        loaded = false;
        listener = null;
    }

    private void load() {
        loaded = true;
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                if (MutPlayHelper.isMutPlay(getContext())) {
                    player.setVolume(0f, 0f);
                }
                videoView.seekTo(startMs);
                if (resumed) {
                    videoView.start();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
        videoView.setVideoPath(path);
    }
}
