/*
 * Wraps a voice engine client for one call at a time. The constructor binds the client,
 * startEngine hands it a login config along with this object, startOrResumeCall starts the call or
 * pauses and resumes it, and stopCall ends and releases it. The mute, speaker, preview-sound and
 * voice-mode settings are kept in fields so that each start or resume can push them again. Engine
 * callbacks become PM messages sent through CoService. Auth and heartbeat results go through
 * RealTimeHandler, which shares the handled and errorHandled flags with this class. reset()
 * returns every flag to its start value.
 */
package com.taltevan.realTimeVoice;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zallarix.audio.manager.AudioDeviceManager;
import com.zallarix.audio.manager.VoiceTypesDef;
import com.zallarix.audio.manager.e;
import com.zallarix.audio.manager.g;
import com.zallarix.audio.manager.j;
import com.taltevan.core.CoService;
import com.taltevan.core.MainApp;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.StatsHelper;
import com.taltevan.net.NetWorkStateMgr;
import com.taltevan.net.VoiceStatsTracker;
import com.taltevan.processPM.RealTimeVoicePM;
import com.taltevan.processPM.SpeakingPM;
import com.taltevan.protocol.HangupProtocolSender;
import com.taltevan.protocol.RealTimeVoiceProtocol;
import com.taltevan.protocol.error.ProtocolErrorHandler;

import im.taltevan.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Receives engine callbacks through j.b. Auth results and heartbeat timeouts post message 0 or 1
 * to RealTimeHandler, which acts on the first of them, and on one later error after a success,
 * until reset() clears handled.
 */
public class RealTimeAudioEngine implements j.b {

    /**
     * Kept so that startOrResumeCall can reapply it; setMuted passes the inverse of this value to
     * audioClient.
     */
    private boolean muted = false;
    /**
     * Set by RealTimeHandler after it acts on a message; together with errorHandled it gates later
     * auth and heartbeat messages until reset().
     */
    private boolean handled = false;
    private boolean errorHandled = false;
    /**
     * callStarted chooses between start and pause-and-resume in startOrResumeCall, and decides
     * whether stopCall ends the call first. deviceAlerted limits the device PM to one per call.
     * engineStarted makes startEngine run once and selects the speaker routing path.
     */
    private boolean speakerOn = false, callStarted = false, deviceAlerted = false, engineStarted = false;
    /**
     * Last known speaking state per uid; created on the first speaking callback and dropped by
     * reset().
     */
    private IndexedMap<Integer, Boolean> speakingStates = null;
    /**
     * Created in the constructor with Handler's default constructor, so it dispatches on the
     * looper of the thread that built the engine.
     */
    private RealTimeHandler messageHandler;
    private VoiceStatsTracker netStats;
    private RealTimeVoiceTimer timer;
    private com.zallarix.audio.manager.c audioClient;
    /**
     * Holds the caller's mode number, not the code sent to the engine; setPreviewSoundOn reads it.
     */
    private int voiceMode = 0;
    /**
     * Holds the requested preview state; what is actually sent also depends on voiceMode.
     */
    private boolean previewSoundOn = false;
    /** A headset plugged in during a call takes the call's audio from the speaker. */
    private final AudioDeviceManager.DeviceCallback deviceCallback = new AudioDeviceManager.DeviceCallback() {
        @Override
        public void onDeviceChanged(VoiceTypesDef.DEVICE_STATUS status, VoiceTypesDef.DEVICE_TYPE type, String name) {
            // Only plug-in events for wired headsets or Bluetooth HFP are acted on; unplugs and
            // other device types leave the route unchanged.
            if (status == VoiceTypesDef.DEVICE_STATUS.DEVICE_PLUG_IN && (type == VoiceTypesDef.DEVICE_TYPE.DEVICE_HEADSET
                    || type == VoiceTypesDef.DEVICE_TYPE.DEVICE_BLUETOOTH_HFP)) {
                // The speaker is turned off first, which also stores speakerOn as false for later
                // reapplication; then the plugged device is selected by name.
                setSpeakerOn(false);
                CoService.getInstance().getAudioDeviceManager().switchDevice(name);
            }
        }
    };

    public RealTimeAudioEngine() {
        // The handler must exist before any engine callback can post to it.
        messageHandler = new RealTimeHandler(this);
        netStats = new VoiceStatsTracker(CoService.getInstance());
        timer = new RealTimeVoiceTimer(CoService.getInstance());
        audioClient = j.b();
        audioClient.a(new j.a() {
            @Override
            public void a() {
                AppLog.info("rtv_trace", "RealTimeAudioEngine:OnAudioServiceConnected:22:");
            }

            @Override
            public void b() {
                AppLog.info("rtv_trace", "RealTimeAudioEngine:OnAudioServiceDisconnected:28:");
                // When the service disconnects, audioClient is given CoService again.
                audioClient.a(CoService.getInstance());
            }
        });

        audioClient.a(MainApp.getInstance().getApplicationContext());
    }

    /**
     * 设置免提
     *
     * @param isSpeakerOn true表示免提开 false表示免提关
     */
    public void setSpeakerOn(boolean isSpeakerOn) {
        AppLog.debug("realTimeVoice " , "RealTimeAudioEngine audioClient switchSpeaker : " + isSpeakerOn);
        // Before startEngine, the route goes directly to the AudioDeviceManager; once the engine
        // is started, it goes through audioClient instead.
        if (engineStarted) {
            audioClient.a(VoiceTypesDef.L, (isSpeakerOn ? VoiceTypesDef.b : VoiceTypesDef.a));
        } else {
            CoService.getInstance().getAudioDeviceManager().switchDevice(isSpeakerOn ? VoiceTypesDef.DEVICE_SPEAKER : VoiceTypesDef.DEVICE_RECEIVER);
        }
        // Stored whichever path ran, so that startOrResumeCall can push the same value again.
        speakerOn = isSpeakerOn;
    }

    /**
     * 静音
     *
     * @param isMuted 是否静音
     */
    public void setMuted(boolean isMuted, int channelId) {
        AppLog.debug("realTimeVoice " , "audioClient switchMute : " + isMuted);
        // The client takes the opposite flag, so muting passes false for the given channel.
        audioClient.a(!isMuted, channelId);
        muted = isMuted;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public String getTimerText() {
        return timer.getElapsedText();
    }

    public void resetTimer() {
        // The timer is started by reportNetworkState on a successful auth; this stops it and
        // clears the shown text.
        timer.stopWork();
        timer.clearElapsedText();
    }

    /**
     * 初始化语音引擎
     */
    public void startEngine(int channelId) {
        // Runs once per engine session; reset() clears engineStarted so that the next call logs in
        // again.
        if (!engineStarted) {
            // 引擎登录参数
            g config = new g();
            config.a(CoService.getInstance().getUserSession().userId);
            config.a("taltevan");
            config.c(0);
            config.b(1);
            config.d(channelId);
            config.e(20000);
            config.c("");
            config.b(CoService.getInstance().getStorageManager().getDirectory("RTV_ENGINE_FTP_LOG"));
            config.f(10000);
            // Passes this object along with the config; it implements j.b, whose methods are
            // overridden below.
            audioClient.a(this, config);
            engineStarted = true;
        }
    }

    public void startOrResumeCall(e callInfo) {
    	// A null call info does nothing: no call starts and no settings are reapplied.
    	if (callInfo == null) {
            return;
        }
        RealTimeVoiceMgr manager = CoService.getInstance().getRealTimeVoiceManager();
        // The first use after reset logs as StartCall. Later uses log PauseCall on channel
        // callInfo.g(), which is skipped while the manager reports calling mute, and then
        // ResumeCall.
        if (!callStarted) {
            int callRes = audioClient.a(callInfo);
            AppLog.info("rtv_trace", "RealTimeAudioEngine:startOrReCall:156: StartCall res=" + callRes);
            callStarted = true;
        } else {
            if (!manager.isCallingMute()) {
                int pauseRes = audioClient.a(callInfo.g());
                AppLog.info("rtv_trace", "RealTimeAudioEngine:startOrReCall:160: PauseCall res=" + pauseRes);
            }
            int resumeRes = audioClient.a(callInfo);
            AppLog.info("rtv_trace", "RealTimeAudioEngine:startOrReCall:163: ResumeCall res=" + resumeRes);
        }
        // The call's fields are copied into the stats tracker every time, so a resume refreshes
        // them too.
        netStats.setCallInfo(callInfo.j(), callInfo.k(), callInfo.e(), callInfo.f(), callInfo.c(), callInfo.g(), callInfo.i(), callInfo.h());
        // Settings are reapplied in this order. setVoiceMode calls setPreviewSoundOn again, so the
        // preview value sent last always matches the final voice mode.
        audioClient.a( !muted, callInfo.g());
        setSpeakerOn(speakerOn);
        setPreviewSoundOn(previewSoundOn);
        setVoiceMode(voiceMode);
	}

    public void setPreviewSoundOn(boolean previewSoundOn){
        this.previewSoundOn = previewSoundOn;
        String pSoundMode = "0";
        // Preview is sent as on only while a voice mode is active. Example: previewSoundOn true
        // with voiceMode 0 sends "0"; with voiceMode 2 it sends "1". The requested flag is stored
        // first either way, so a later voice-mode change can turn preview on.
        if(voiceMode != 0){
            pSoundMode = (previewSoundOn) ? "1" : "0";
        }
        AppLog.trace("rtv_trace", "RealTimeAudioEngine:setPreviewSound:188:previewSound=" + pSoundMode);
        audioClient.a(VoiceTypesDef.Z, pSoundMode);
    }

    /** A call comes in: the engine stops playing its sound preview (the reason is logged). */
    public void stopPlay(int reason) {
        AppLog.info("rtv_trace", "RealTimeAudioEngine:stopPlay:reason=" + reason);
        // Stores the preview flag as false, so later resumes keep preview off until it is set
        // again.
        setPreviewSoundOn(false);
    }

    public void setVoiceMode(int mode){
        // This local holds the engine code and shadows the field, which keeps the caller's mode.
        int voiceMode;
        AppLog.info("rtv_trace", "RealTimeAudioEngine:changeVoiceMode:189:mode="+mode);
        this.voiceMode = mode;

        // Modes 1 to 4 map to 10001 to 10004; 0 and any other value map to 10000. Example: mode 3
        // sends "10003", and mode 7 sends "10000".
        switch(mode){
            case 1:
                voiceMode = 10001;
                break;
            case 2:
                voiceMode = 10002;
                break;
            case 3:
                voiceMode = 10003;
                break;
            case 4:
                voiceMode = 10004;
                break;
            default:
                voiceMode = 10000;
        }
        // Called after the field is updated, so the preview gate uses the new mode; switching to
        // mode 0 forces preview to "0".
        setPreviewSoundOn(previewSoundOn);
        audioClient.a(VoiceTypesDef.R, String.valueOf(voiceMode));
    }

    /**
     * 结束语音
     *
     * @param endReason 通话结束原因
     */
    public void stopCall(int endReason) {
        // The ending call with the reason runs only if a call was started, while the release call
        // below runs every time. callStarted itself is cleared only by reset().
        if (callStarted) {
            int languageId = audioClient.a(endReason);
            AppLog.info("realTimeVoice " , "RealTimeVoiceMgr(resetRtvClient) StopCall: res=" + languageId);
        }
        int languageId = audioClient.a();
        AppLog.info("rtv_trace", "RealTimeAudioEngine:stopCall:127:Release="+languageId);
    }

    public void endCallStats(int endReason) {
        if (netStats.isReporting()) {
            // A call end is counted only while the tracker is reporting and the reason is 4 or
            // lower; reporting is switched off in every case.
            if (endReason <= 4) {
                StatsHelper.recordCallEnd();
            }
        }
        netStats.setReporting(false);
    }

    /**
     * 获取音量大小
     *
     * @return 音量值
     */
    public int getVolume(int minVolume) {
        return audioClient.b(minVolume);
    }

    public void sendExtraInfo(String updateJson, int msgType) {
        // Null or empty payloads are dropped without reaching the engine.
        if (!TextUtils.isEmpty(updateJson)) {
            audioClient.a(msgType, updateJson, 5);
        }
    }

    /**
     * Clears the call flags and settings, but leaves the timer, the stats tracker and any queued
     * handler messages as they are.
     */
    public void reset() {
        callStarted = false;
        deviceAlerted = false;
        speakerOn = false;
        speakingStates = null;
        muted = false;
        handled = false;
        errorHandled = false;
        engineStarted = false;
        previewSoundOn = false;
        voiceMode = 0;
    }

    public void onPlaceholder() {
    }

    /**
     * 发送网络状态变化
     */
    public void reportNetworkState() {
        // Called when auth succeeds, so the elapsed time counts from that point.
        timer.startWork();
        // Sub-command 29 carries the current network type in its count field.
        RealTimeVoicePM voicePM = RealTimeVoicePM.createWithSubCmd(29);
        voicePM.setCount(NetWorkStateMgr.getNetworkType(CoService.getInstance()));
        CoService.getInstance().sendPM(voicePM);
    }

    private void handleCallError() {
        RealTimeVoiceMgr mgr = CoService.getInstance().getRealTimeVoiceManager();
        // The recall notice is sent first, whatever the call type.
        CoService.getInstance().sendStringPM(CoService.getInstance().getResources().getString(R.string.rtv_exception_please_recall));
        // Types 0 and 1 end the call through the manager, and type 2 leaves the room if one is
        // set. Any other type goes straight to the shared cleanup below.
        switch (mgr.getCallType()) {
            case 0:
                // A call record is inserted only while the call state is 0 and the peer uid is not
                // -1.
                if (mgr.getCallState() == 0
                        && mgr.getPeerUid() != -1) {
                    CoService.getInstance().getChatMsgManager().insertCallMsg(true, true, mgr.getPeerUid(),
                            16, null);
                }
                HangupProtocolSender.send(CoService.getInstance(), (byte) 2, mgr.getChannelId(), (byte) 3);
                mgr.sendCallNotice(1500, null);
                mgr.endCall();
                break;
            case 1:
                final ArrayList<Integer> uids = new ArrayList<Integer>();
                uids.add(CoService.getInstance().getUserSession().userId);
                int channelId = mgr.getChannelId();
                // For type 1, the list sent with option 1 holds only this user's uid.
                RealTimeVoiceProtocol.sendOptionUsers(CoService.getInstance(), channelId, (byte) 1, uids);
                mgr.sendCallNotice(0, null);
                mgr.endCall();
                break;
            case 2:
                if (mgr.getCallState() == 0
                        && mgr.getPeerUid() != -1) {
                    CoService.getInstance().getChatMsgManager().insertCallMsg(true, true, mgr.getPeerUid(),
                            27, null);
                }

                int roomId = mgr.getRoomId();
                // With room id 0, neither the room exit nor the PM is sent.
                if (roomId != 0) {
                    ProtocolErrorHandler.exitRoom(roomId);
                    CoService.getInstance().sendPM(RealTimeVoicePM.createVoiceOption((byte) 1));
                }
                break;
        }
        // This cleanup runs for every call type, in order: audio, device monitoring, voice
        // resources, then manager parameters.
        CoService.getInstance().getAudioManager().stopRealtimeVoice();
        CoService.getInstance().getAudioDeviceManager().stop();
        mgr.releaseVoiceResources();
        mgr.resetParams();
    }

    @Override
    public void a(int channelId, int
            result) {
        AppLog.debug("realTimeVoice ", "RealTimeAudioEngine onAuth = " + result + ",channelId="+channelId);
        // Results other than success and the three listed failure kinds send nothing.
        VoiceTypesDef.AUTH_RESULT voiceResult = VoiceTypesDef.AUTH_RESULT.compareValue(result);
        switch (voiceResult) {
            case AUTH_SUCCESS:
                // The message is posted from a new thread but is still handled on the handler's
                // looper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        messageHandler.sendEmptyMessage(0);
                    }
                }).start();
                break;
            case AUTH_FAIL:
            case AUTH_OVERTIME:
            case AUTH_DNSERR:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        messageHandler.sendEmptyMessage(1);
                    }
                }).start();
            default:

        }

    }

    @Override
    public void a(int roomId, int status, int uid) {
        VoiceTypesDef.HEARTBEAT_STATUS heartbeatStatus = VoiceTypesDef.HEARTBEAT_STATUS.compareValue(status);
        AppLog.debug("realTimeVoice " , "RealTimeAudioEngine HeartBeatStatus result = " + heartbeatStatus);
        // Only a heartbeat timeout for this user's own uid counts as an error; other uids and
        // statuses are only logged.
        if (CoService.getInstance().getUserSession().userId == uid
                && heartbeatStatus == VoiceTypesDef.HEARTBEAT_STATUS.HEARTBEAT_OVERTIME) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    messageHandler.sendEmptyMessage(1);
                }
            }).start();
        }
    }

    @Override
    public void a(int eventResCode, int status, int errcode, String errString) {
        AppLog.info("rtv_trace", "RealTimeAudioEngine:DeviceResult:60:status="+status);
        // Statuses outside the range 1 to 7 are ignored.
        if (status > 7 || status < 1) {
            return;
        }

        // Only the first in-range status per call sends sub-command 8; deviceAlerted stays set
        // until reset().
        if (!deviceAlerted) {
            RealTimeVoicePM voicePM = RealTimeVoicePM.createWithSubCmd(8);
            CoService.getInstance().sendPM(voicePM);
            deviceAlerted = true;
        }
    }

    @Override
    public void a(int i, int i2, int i3, int i4, String s, String s2) {
        AppLog.debug(
                "realTimeVoice ", "RealTimeAudioEngine sendPackCnt =" + i3 + ", recvPackCnt=" + i4 + ", statBuf=" + s + ", extraStatBuf=" + s2 + ", time=" + i2);
        // i2 becomes the duration before refresh; i3 and i4 are the sent and received packet
        // counts, with s as the stat buffer.
        netStats.setDuration(i2);
        netStats.refresh();
        netStats.updatePackCount(i3, i4, s);
    }

    @Override
    public void a(String s) {
    }

    @Override
    public void a(int channelId, int[] ids, int[] values, int count) {
        // Values 0 and 1 are read as send and receive volume, and the ids array is not read. With
        // a count below 2, nothing is sent.
        if (count >= 2) {
            int sendVolume = values[0];
            int recvVolume = values[1];
            SpeakingPM volumePM = SpeakingPM.createWithSubCmd(0);
            volumePM.setRecvVolume(recvVolume);
            volumePM.setSendVolume(sendVolume);
            CoService.getInstance().sendPM(volumePM);
        }
    }

    @Override
    public void a(int i, int i2, int i3, float f) {
    }

    /**
     * 音量超过30视为正在说话，只上报说话状态有变化的用户
     */
    @Override
    public void a(int channelId, int[] uids, float[] volumes, int count) {
        // The loop covers the whole uids array and reads volumes at the same index; count is not
        // used.
        int length = uids.length;
        SpeakingPM speakingPM = SpeakingPM.createWithSubCmd(2);
        int changedCount = 0;
        for (int index = 0; index < length; index++) {
            int uid = uids[index];
            boolean speaking = volumes[index] > 30.0F;
            if (speakingStates == null) {
                speakingStates = new IndexedMap<>();
            }
            // A uid's first reading is stored but not reported. Example: uid 7 first seen at 45 is
            // stored as speaking with no PM; a later reading of 10 flips it, so uid 7 is sent.
            if (!speakingStates.containsKey(uid)) {
                speakingStates.put(uid, speaking);
            } else if (speakingStates.get(uid).booleanValue() != speaking) {
                speakingStates.put(uid, speaking);
                // Changed uids are packed from slot 0 upward, and the PM goes out only if at least
                // one uid changed.
                speakingPM.setUid(changedCount, uid);
                changedCount++;
            }
        }
        if (changedCount > 0) {
            speakingPM.setUidCount(changedCount);
            CoService.getInstance().sendPM(speakingPM);
        }
    }

    @Override
    public void a(byte[] bytes, int i) {
    }

    @Override
    public void a(int i, byte[] bytes, int i2, int i3) {
    }

    @Override
    public void b(int i, int i2) {
    }

    @Override
    public void a(int i, int i2, byte[] bytes, int i3) {
    }

    @Override
    public void a(int errCode) {
    }

    @Override
    public void b(int i, int i2, int i3, String s) {
    }

    /**
     * Static with a weak reference to the engine, so queued messages do not keep the engine alive.
     */
    static class RealTimeHandler extends Handler {
        private WeakReference<RealTimeAudioEngine> engineReference;

        RealTimeHandler(RealTimeAudioEngine engine) {
            engineReference = new WeakReference(engine);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RealTimeAudioEngine audioEngine = engineReference.get();
            if (audioEngine == null) {
                // Once the engine has been collected, every queued message and callback on this
                // handler is dropped.
                removeCallbacksAndMessages(null);
                return;
            }
            // The first message after reset is acted on, whether it is success or error; after a
            // success, the first error is still acted on.
            if (audioEngine.handled && (msg.what != 1 || audioEngine.errorHandled)) {
                return;
            }
            AppLog.info("rtv_trace", "TmpHandler:handleMessage:352: msg.what="+msg.what);

            switch (msg.what) {
                case 0:
                    RealTimeVoiceMgr mgr = CoService.getInstance().getRealTimeVoiceManager();
                    // Returning here for type 1 or -1 skips setting handled, so a later message is
                    // still acted on.
                    if (mgr.getCallType() == 1) {
                        return;
                    } else if (mgr.getCallType() == -1) {
                        // No call: a success that came after the call's end.
                        return;
                    } else if (mgr.getCallType() == 0) {
                        // Device monitoring starts only while the call state is 0; after that the
                        // call moves to type 0, state 2.
                        if (mgr.getCallState() == 0) {
                            CoService.getInstance().getAudioDeviceManager().setCallback(audioEngine.deviceCallback);
                            CoService.getInstance().getAudioDeviceManager().start();
                        }
                        mgr.changeTypeAndState(0, 2);
                    }
                    audioEngine.reportNetworkState();
                    int startRtvRes = R.string.start_rtv;
                    // Type 2 gets the video start notice; every other type gets the plain one.
                    if(mgr.getCallType() == 2){
                        startRtvRes =  R.string.start_rtv_video;
                    }
                    CoService.getInstance().sendStringPM(CoService.getInstance().getString(startRtvRes));
                    break;
                case 1:
                    // Set before handleCallError; together with handled being set below, no
                    // further message is acted on until reset().
                    audioEngine.errorHandled = true;
                    audioEngine.handleCallError();
                    break;
            }

            audioEngine.handled = true;
        }
    }
}
