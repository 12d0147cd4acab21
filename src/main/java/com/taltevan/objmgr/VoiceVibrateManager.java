/*
 * Drives the app's sounds and vibration: a short message sound through a SoundPool, a one-shot
 * vibration, a looping incoming ring with a pattern vibration and a screen-waking wake lock, a
 * prompt on the voice-call stream, and an alert tone. The ring and the voice prompt share one
 * static MediaPlayer. Whichever call creates it first plays, and the other does nothing until
 * stopRing or stopRealtimeVoice releases it. Calls come in pairs. startRing is ended by stopRing,
 * and setCallMode can move the ring onto the call stream in between. startRealtimeVoice is ended
 * by stopRealtimeVoice, and playAlertTone restores the mode saved when the prompt started.
 */
package com.taltevan.objmgr;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;

import com.taltevan.core.CoService;
import com.taltevan.misc.TaltevanLog;

import im.taltevan.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceVibrateManager
{
    private final int msgSoundRes = R.raw.msg_sound;
    private final int vibrateMs = 200;
    /**
     * With repeat index 0, vibrate(pattern, 0) waits 500 ms, vibrates 500 ms and repeats from the
     * start until cancel() is called.
     */
    private final long[] vibratePattern = {500, 500};

    private CoService service = null;

    private Vibrator vibrator = null;//震动器
    private MediaPlayer msgPlayer = null;//消息铃声
    private boolean soundReady = false;
    private AssetFileDescriptor msgSoundFd = null;
    /**
     * Static, like audioManager and powerManager, so every instance shares it. The constructor
     * overwrites audioManager each time.
     */
    private static MediaPlayer ringPlayer = null;
    private static AudioManager audioManager = null;
    private static PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Holds the mode that startRealtimeVoice reads before switching to MODE_IN_CALL; playAlertTone
     * sets it back.
     */
    private int savedMode = 0;
    private SoundPool soundPool = null;
    private int soundId = 0;
    /**
     * Throttle for playMsgSound. It goes false when a sound is played and turns true again one
     * second later.
     */
    private boolean isPlayMsgVoice = true;

    public VoiceVibrateManager(CoService service)
    {
        super();
        this.service = service;
        msgPlayer = new MediaPlayer();
        audioManager = (AudioManager) this.service.getSystemService(Context.AUDIO_SERVICE);
        // Allows up to 4 simultaneous streams on the ring stream; init loads the message sound
        // into it.
        soundPool = new SoundPool(4, AudioManager.STREAM_RING, 0);
        init();
    }

    private void init()
    {//初始化声音,震动设备
        TaltevanLog.info("VoiceVibrateManager,voice vibrate mgr init");
        try {
            vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
            TaltevanLog.info("VoiceVibrateManager,vibrate device init end");

            msgSoundFd = service.getApplicationContext().getResources().openRawResourceFd(msgSoundRes);
            msgPlayer.setDataSource(msgSoundFd.getFileDescriptor(), msgSoundFd.getStartOffset(), msgSoundFd.getLength());
            msgPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            // After setDataSource the player holds its own reference to the data, so the
            // descriptor can be closed before prepare.
            msgSoundFd.close();
            msgPlayer.prepare();
            // Becomes true only once prepare succeeds. Any earlier exception leaves it false, and
            // then playMsgSound does nothing and stopMsgSound only cancels vibration.
            soundReady = true;
            soundId = soundPool.load(service, R.raw.msg_sound, 1);

            TaltevanLog.info("VoiceVibrateManager,voice device init end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void vibrate()
    {
        // Cancelling first stops any repeating ring pattern, so only the single 200 ms pulse
        // follows.
        vibrator.cancel();
        vibrator.vibrate(vibrateMs);
        TaltevanLog.debug("VoiceVibrateManager device vibrate");
    }

    public void playMsgSound()
    {
        if (!soundReady)
            return;

        if (msgPlayer.isPlaying()) {
            msgPlayer.pause();
        }
        try {
            // For example, messages at 0 ms and 400 ms give one sound, because only the runnable
            // 1000 ms later resets the flag; a third message at 1200 ms plays again.
            if (isPlayMsgVoice) {
                isPlayMsgVoice = false;
                TaltevanLog.debug("VoiceVibrateManager before isPlayMsgVoice =" + isPlayMsgVoice);
                playSoundPool(soundId);
                // new Handler() binds to the calling thread's Looper, so the caller's thread must
                // have one.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        isPlayMsgVoice = true;
                        TaltevanLog.debug("VoiceVibrateManager after isPlayMsgVoice =" + isPlayMsgVoice);
                    }
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TaltevanLog.info("VoiceVibrateManager device play no sound");
    }

    private void playSoundPool(final int soundID)
    {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run()
            {
                if (null != soundPool) {
                    // Plays at full left and right volume, with priority 0, no repeat and normal
                    // rate. A return of 0 means the pool could not start the sound.
                    int streamId = soundPool.play(soundID, 1, 1, 0, 0, 1);// 开始播放
                    if (streamId == 0) {
                        TaltevanLog.debug("soundPool Failed to start sound");
                    }
                }
            }
        }, 0);
    }

    public void stopMsgSound()
    {//停止播放的震动,声音
        vibrator.cancel();
        if (!soundReady) {
            return;
        }

        if (msgPlayer.isPlaying()) {
            msgPlayer.pause();
        }
    }

    public void startRing()
    {
        // Read before the mode changes, then used as the ring player's volume.
        int audioVolumnBeforeRing = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        vibrator.cancel();
        if (powerManager == null) {
            powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        }
        // A new wake lock replaces the field on every call, the one still held released first;
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when it is acquired at the end.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "inc_cc");

        // Normal mode may ring and vibrate, each gated by a flag on the object manager. Silent and
        // vibrate modes only vibrate. Any other mode does neither, yet the wake lock is still
        // acquired below.
        int ringerMode = audioManager.getRingerMode();
        boolean ringPending = false;
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                TaltevanLog.debug("RingTone 常规模式");
                try {
                    if (service.getBackgroundManager().getObjMgr().ringEnabled) {
                        // An existing player, from a ring already running or a realtime prompt, is
                        // left alone and no second ring starts.
                        if (ringPlayer == null) {
                            // Stays true only if an exception hits between creating the player and
                            // start(). The catch then releases the half-built player, so a later
                            // call can build a new one.
                            ringPending = true;
                            ringPlayer = new MediaPlayer();
                            ringPlayer.setDataSource(service, Uri.parse("android.resource://" + service.getPackageName()
                                    + "/2131230720"));
                            TaltevanLog.debug("ringTone volume = " + audioVolumnBeforeRing);
                            ringPlayer.setVolume(audioVolumnBeforeRing, audioVolumnBeforeRing);
                            ringPlayer.setLooping(true);
                            ringPlayer.setAudioStreamType(AudioManager.STREAM_SYSTEM);
                            audioManager.setMode(AudioManager.MODE_RINGTONE);
                            ringPlayer.prepare();
                            ringPlayer.start();
                            ringPending = false;
                        }
                    } else {
                        TaltevanLog.debug("RingTone not need ring");
                    }
                    if (service.getBackgroundManager().getObjMgr().vibrateEnabled) {
                        vibrator.vibrate(vibratePattern, 0);
                        TaltevanLog.debug("RingTone need vibrate");
                    } else {
                        TaltevanLog.debug("RingTone not need vibrate");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (ringPending) {
                        releaseFailedRing();
                    }
                }

                break;
            case AudioManager.RINGER_MODE_SILENT:
                TaltevanLog.debug("RingTone 静音模式");
                if (service.getBackgroundManager().getObjMgr().vibrateEnabled) {
                    vibrator.vibrate(vibratePattern, 0);
                }
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                TaltevanLog.debug("RingTone 震动模式");
                if (service.getBackgroundManager().getObjMgr().vibrateEnabled) {
                    vibrator.vibrate(vibratePattern, 0);
                }
                break;
        }
        // Acquired with no timeout; stopRing releases it.
        wakeLock.acquire();
    }

    public void setCallMode()
    {
        if (ringPlayer != null) {
            int audioVolumnBeforeRing = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            ringPlayer.setVolume(audioVolumnBeforeRing, audioVolumnBeforeRing);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            boolean wasPlaying = ringPlayer.isPlaying();
            // A stopped MediaPlayer must be prepared again before start. The stream type is
            // changed while stopped, so the new prepare uses the voice-call stream.
            ringPlayer.stop();
            ringPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            try {
                ringPlayer.prepare();
                // Resumes only if the ring was sounding before the switch.
                if (wasPlaying)
                    ringPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                // After a failed prepare the shared player is dropped, so the next startRing or
                // startRealtimeVoice creates a new one.
                releaseFailedRing();
            }
            TaltevanLog.trace("audio_dev", "VoiceVibrateManager:setCallMode:227:");
        }
    }


    private void releaseFailedRing()
    {
        ringPlayer.release();
        ringPlayer = null;
    }

    public void setSpeakerOn(boolean on)
    {
        if (audioManager != null)
            audioManager.setSpeakerphoneOn(on);
    }

    public void restoreAudioMode()
    {
        if (audioManager == null)
            audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);

        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    public void stopRing()
    {
        if (ringPlayer != null) {
            // Stop, reset and release free the player. Clearing the field lets the next startRing
            // build a fresh one.
            ringPlayer.stop();
            ringPlayer.reset();
            ringPlayer.release();
            ringPlayer = null;
        }
        vibrator.cancel();
        // isHeld keeps this from releasing a lock that was never acquired or is already released.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        TaltevanLog.debug("RingTone 停止播放铃声");
    }

    public void startRealtimeVoice(int loopCount)
    {
        if (audioManager == null)
            audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);

        // Does nothing while a ring or an earlier prompt holds the shared player.
        if (ringPlayer == null) {
            ringPlayer = new MediaPlayer();
            try {
                ringPlayer.setDataSource(service, Uri.parse("android.resource://" + service.getPackageName()
                        + "/2131230723"));
                int audioVolumnBeforeRing = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                ringPlayer.setVolume(audioVolumnBeforeRing, audioVolumnBeforeRing);
                //MODE_IN_CALL  STREAM_VOICE_CALL  setSpeakerphoneOn false
                savedMode = audioManager.getMode();
                // loopCount 0 loops until stopRealtimeVoice; any other value plays once, and the
                // count is not used beyond that test.
                ringPlayer.setLooping((loopCount == 0) ? true : false);
                ringPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                // With the speakerphone off, the prompt goes to the earpiece.
                audioManager.setSpeakerphoneOn(false);
                TaltevanLog.wtf("realTimeVoice ", "测试 VoiceVibrateManager(setCallMode) 1: setSpeakerphoneOn false");
                ringPlayer.prepare();
                ringPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                releaseFailedRing();
            } catch (SecurityException e) {
                e.printStackTrace();
                releaseFailedRing();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                releaseFailedRing();
            } catch (IOException e) {
                e.printStackTrace();
                releaseFailedRing();
            }
        }
    }

    public void playAlertTone()
    {
        // create prepares the player itself and returns null on failure.
        final MediaPlayer alertPlayer = MediaPlayer.create(service, Uri.parse("android.resource://" + service.getPackageName()
                + "/2131230721"));
        if (audioManager == null)
            audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);

        int audioVolumnBeforeRing = audioManager.getStreamVolume(AudioManager.STREAM_RING);

        // The mode restore and the speakerphone switch run before the null check, so they apply
        // even when no tone can play.
        audioManager.setMode(savedMode);
        audioManager.setSpeakerphoneOn(true);
        TaltevanLog.wtf("realTimeVoice ", "测试 VoiceVibrateManager(setCallMode) 3: setSpeakerphoneOn false");
        if (alertPlayer == null)
            return;
        alertPlayer.setVolume(audioVolumnBeforeRing, audioVolumnBeforeRing);
        alertPlayer.start();
        // 4秒后释放播放器
        new Timer().schedule(new TimerTask() {
            @Override
            public void run()
            {
                // Runs on the Timer's own thread 4000 ms after start, so a longer tone is cut off
                // there; each call starts a new Timer.
                alertPlayer.release();
            }
        }, 4000);

    }

    /** The connection closed: every sound and vibration stops and the audio mode is normal. */
    public void stop()
    {
        stopMsgSound();
        stopRing();
        restoreAudioMode();
    }

    public void stopRealtimeVoice()
    {
        if (ringPlayer != null) {
            // Frees the shared player and turns the speakerphone back on; the audio mode is not
            // changed here.
            ringPlayer.stop();
            ringPlayer.reset();
            ringPlayer.release();
            //MODE_IN_CALL  STREAM_VOICE_CALL  setSpeakerphoneOn true
            audioManager.setSpeakerphoneOn(true);
            TaltevanLog.wtf("realTimeVoice ", "测试 VoiceVibrateManager(setCallMode) 4: setSpeakerphoneOn false");
            ringPlayer = null;
        }
    }
}
