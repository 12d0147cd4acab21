/*
 * Plays voice files through a single MediaPlayer that the class owns. play stops any current
 * player and records the message id and listener. start builds, prepares and starts a new player
 * and keeps it only once it has started. Completion and stop both release the player and tell the
 * play listener. Earphone mode switches the AudioManager between in-communication mode with the
 * speaker off and normal mode with it on, picks the voice-call stream for the next player, and
 * notifies both kinds of listener.
 */
package com.taltevan.misc;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.taltevan.misc.audio.play.PlayStateListener;
import com.taltevan.misc.audio.player.AudioPlayCallback;
import com.taltevan.viewData.MsgViewData;

import java.io.IOException;

/**
 * Plays voice messages, one at a time, through the speaker or the earpiece (earphone mode).
 */
public class AudioController {

    /** Earphone mode changes, for the chat screen. */
    public interface Listener {
        void onEarphoneChanged(boolean earphone);

        void onWakeStateChanged(boolean wakeOnScreen);
    }

    /** The same changes told the other way round, for the private chat screen. */
    public interface StateListener {
        void onSpeakerChanged(boolean isSpeaker);

        void onRealTimeChanged(boolean isRealTimeModel);
    }

    private final Context context;
    private MediaPlayer player = null;
    private boolean earphone = false;
    private String lastPath = null;
    private String playingMsgId = null;
    private MsgViewData playingMsg = null;
    private PlayStateListener playListener = null;
    private Listener listener = null;
    private StateListener stateListener = null;

    public AudioController(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public boolean isEarphoneMode() {
        return earphone;
    }

    public void setEarphoneMode(boolean on) {
        // Returning early on no change means listeners hear only real switches.
        if (earphone == on) {
            return;
        }
        earphone = on;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setMode(on ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
            am.setSpeakerphoneOn(!on);
        }
        if (listener != null) {
            listener.onEarphoneChanged(on);
        }
        if (stateListener != null) {
            // StateListener gets the speaker flag, the inverse of earphone mode.
            stateListener.onSpeakerChanged(!on);
        }
    }

    public void switchToEarphone() {
        setEarphoneMode(true);
    }

    public void switchToSpeaker() {
        setEarphoneMode(false);
    }

    /** Plays the voice file of message msgId, stopping what played before. */
    public synchronized void play(String msgId, String path, int sourceType, PlayStateListener l) {
        // stop runs while playListener is still the old one, so the previous message's listener
        // gets onStop before the new listener is stored.
        stop();
        playingMsgId = msgId;
        playListener = l;
        start(path);
    }

    public void play(String msgId, String path, int sourceType, final AudioPlayCallback cb) {
        // The adapter calls cb without a null check, so cb must not be null.
        play(msgId, path, sourceType, new PlayStateListener() {
            @Override
            public void onStart() {
                cb.onPlayStart();
            }

            @Override
            public void onStop() {
                cb.onPlayStop();
            }
        });
    }

    /** Plays the last voice file again. */
    public synchronized void play() {
        // Replays with the current listener; it does nothing before any play or while a file is
        // playing, and playingMsgId stays null after the earlier stop.
        if (lastPath != null && !isPlaying()) {
            start(lastPath);
        }
    }

    private void start(String path) {
        lastPath = path;
        MediaPlayer mp = new MediaPlayer();
        try {
            // The stream is fixed when the player is created, so changing earphone mode during
            // playback does not change the current player's stream.
            mp.setAudioStreamType(earphone ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
            mp.setDataSource(path);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    // Completion runs the same teardown as a manual stop, including onStop.
                    stop();
                }
            });
            mp.prepare();
            mp.start();
        } catch (IOException | RuntimeException e) {
            TaltevanLog.error("AudioController", "can't play " + path + ": " + e);
            // On failure the player is released and never stored, so isPlaying stays false and
            // onStart is not called, while lastPath keeps the failed path.
            mp.release();
            return;
        }
        player = mp;
        if (playListener != null) {
            playListener.onStart();
        }
    }

    public synchronized boolean isPlaying() {
        return player != null;
    }

    /** The message playing now, when the chat screen told which one it is. */
    public synchronized MsgViewData getPlayingMsg() {
        return player != null ? playingMsg : null;
    }

    public synchronized void stop() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
        }
        player.release();
        player = null;
        playingMsgId = null;
        if (playListener != null) {
            playListener.onStop();
        }
    }
}
