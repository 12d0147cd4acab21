/*
 * Keeps one real-time voice or video call for the service process and drives it from messages sent
 * by the activity side. The constructor registers a handler for message kind 14. Its sub-commands
 * start, answer, mute, hang up and record calls, bind the voice and video float services and
 * forward history requests, each turning into protocol sends, calls on the service's voice
 * recorder and audio manager, and RealTimeVoicePM replies. Call parameters reach the fields
 * through the setters, and startRtvCall then hands them to the engine, so setRtvLists must come
 * first or reportCallParams only logs and returns. The fields are shared by the handler, the GSM
 * listener, binder callbacks and the 30-second network timer, whose check runs on the main thread;
 * endCall tears everything down and resetParams returns the fields to their idle values.
 */
package com.taltevan.realTimeVoice;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zallarix.audio.manager.EngineParams;
import com.zallarix.video.core.VideoEngineService;
import com.taltevan.core.CoService;
import com.taltevan.core.FileUtils;
import com.taltevan.core.FloatButtonService;
import com.taltevan.core.FloatListener;
import com.taltevan.core.FloatManager;
import com.taltevan.core.MessageDispatcher;
import com.taltevan.misc.PathUtils;
import com.taltevan.misc.PhoneCallMonitor;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.VoiceEffectUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.AudioUtils;
import com.taltevan.net.NetWorkStateMgr;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.DataHelper;
import com.taltevan.objmgr.VideoFloatListener;
import com.taltevan.objmgr.VideoFloatService;
import com.taltevan.processPM.RealTimeVoicePM;
import com.taltevan.protocol.HangupProtocolSender;
import com.taltevan.protocol.HistoryProtocol;
import com.taltevan.protocol.RealTimeVoiceProtocol;
import com.taltevan.protocol.video.VideoCancelProtocol;
import com.taltevan.protocol.video.VideoContinueProtocol;
import com.taltevan.protocol.video.VideoInviteProtocol;
import com.taltevan.protocol.video.VideoLeaveProtocol;
import com.taltevan.viewData.RTVRecordItemData;

import im.taltevan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance holds at most one call at a time. When idle, callType and callState are -1,
 * channelId and roomId are 0, and the server lists and room key are null; resetParams restores
 * these values after each call.
 */
public class RealTimeVoiceMgr {
    private PhoneCallMonitor gsmStateListener = null;// GSM通话监听
    /**
     * -1 when unknown. It is set from the first invite key in sub-command 8. reportCallParams
     * reads it only for one-to-one calls (type 0), and it is handed to the video float service as
     * the peer.
     */
    private int peerUid = -1;
    private int callType = -1; // 0表示一对一语音通话；1表示多人语音通话；2表示视频通话
    private int callState = -1; // -1表示未通话

    /**
     * -1 is the idle value, restored by resetPendingState and resetParams; the shown code only
     * reads it back through getPendingState.
     */
    private int pendingState = -1;

    /**
     * Set when a GSM call starts during call state 0, 1 or 2, and cleared when the GSM call ends
     * or the GSM listener is released. It decides whether the end of a GSM call restores anything.
     */
    private boolean isCallingMute = false; // 表示通话是否停止了（由于gsm电话）
    /**
     * Read when the 30-second timer fires; clearing it through setNetDownTimerActive(false) turns
     * that fire into a no-op without cancelling the Timer.
     */
    private boolean isNetDownTimerActive = false; // 表示网绝断超时是否起动了
    /**
     * A non-zero value blocks a new outgoing call in sub-command 8. When answering in sub-command
     * 8 (state 1), a zero value means the call cannot go on, and it is ended with an error text.
     */
    private int channelId = 0; // 通话通道ID，没有是0；
    private String roomKey = null; // 通话主题ID，非房间为null；
    /**
     * roomType and roomSource go straight into EngineParams in reportCallParams; -1 means unset.
     */
    private int roomType = -1; // 房间类型;
    private int roomSource = -1; // 房间来源;
    /**
     * Each start creates a new java.util.Timer, which runs its task on its own thread;
     * cancelNetDownTimer cancels it and sets the field back to null.
     */
    private Timer netDownTimer = null; // 网络断掉等待时间

    /** 视频 */
    private ServiceConnection videoServiceConnection; // VideoFloatLayer连接
    private VideoFloatListener videoService; // IVideoFloatLayer用来调用VideoFloatLayer
    private FloatListener videoFloatCallback; // VideoFloatLayerListener是用来回调VideoFloatLayer的
    private boolean isVideoServiceBound; // VideoFloatLayer是否已经绑定
    /**
     * Wanted visibility of the voice float. Binding is asynchronous, so onServiceConnected applies
     * whatever this holds when the connection arrives, not the value at the time of binding.
     */
    private boolean isFloatShown = false;
    /**
     * Default 3. reportCallParams maps it to a voice type (0 and 1 give 0, every other value gives
     * 1). It also uses it as the codec version, except in multi-person calls, which send 0.
     */
    private byte audioVersion = 3; // 音频版本
    private int roomId = 0; // 房间id
    /**
     * Only the first entry of each list is used, as the server address passed to the engine; both
     * are null outside a call.
     */
    private String[] rtvIpList; // 声音IP
    private int[] rtvPortList; // 声音port
    /**
     * videoIp and videoPort are read when the video float service connects and are passed to its
     * onProgress call, so saveVideoParams must run before that connection.
     */
    private String videoIp = null; // cmic视频需要的ip
    private int videoPort = -1; // cmic视频需要的port
    /**
     * Set by sub-command 25 and cleared by sub-command 26 and unbindServices. While it is set,
     * changeTypeAndState binds the video float as soon as type and state both become 2.
     */
    private boolean isVideoFloatRequested = false; // 是否请求视频浮动条
    /**
     * Stored for other code to read through getLayoutParams; resetParams drops it at the end of
     * each call.
     */
    private WindowManager.LayoutParams layoutParams; // 悬浮窗参数

    /** 保存录音 */
    private String recordPath = null;
    /**
     * 浮动条
     */
    private FloatManager voiceFloatService; // FloatLayer用来调用FloatLayer
    private ServiceConnection voiceFloatConnection; // FloatLayerService连接
    private FloatListener voiceFloatCallback; // FloatLayerListener是用来回调FloatLayer的
    /**
     * Holds the return of bindService, which is true once the bind has been requested, before the
     * connection is actually made.
     */
    private boolean isVoiceFloatBound;// FloatLayer是否已经绑定
    // 声音浮动条Intent对象
    private Intent voiceFloatIntent;
    // 视频浮动条Intent对象
    private Intent videoFloatIntent;
    // 多媒体编解码服务的Intent
    private Intent videoEngineIntent;

    /**
     * 初始化数据
     */
    @SuppressLint("HandlerLeak")
    public RealTimeVoiceMgr() {
        // Each new instance adds its own handler for message kind 14 to CoService.
        // CoService.getInstance() must already return the running service here, since every line
        // of the constructor calls it.
        registerActivityHandler();
        // The three intents are built once and reused for every bind, unbind, start and stop, so
        // the same service components are addressed each time.
        voiceFloatIntent = new Intent(CoService.getInstance(), FloatButtonService.class);
        videoFloatIntent = new Intent(CoService.getInstance(), VideoFloatService.class);
        videoEngineIntent = new Intent(CoService.getInstance(), VideoEngineService.class);
    }

    /**
     * Used by reportCallParams when the engine starts. resetParams sets them back to null and -1,
     * so they must be saved again for each call.
     */
    public void saveRoomParams(String roomKey, int roomType,int roomSource) {
        this.roomKey = roomKey;
        this.roomType = roomType;
        this.roomSource=roomSource;
    }

    /**
     * roomId also selects the video branch of the net-down timer (type 2 with a non-zero room),
     * and the room is the target of the continue, leave and cancel protocols in sub-command 28.
     */
    public void saveVideoParams(int roomId, String vip, int vport) {
        TaltevanLog.wtf("debugTest", "YGD RealTimeVoiceMgr(saveVideoParams) : vid=" + roomId + " videoIp=" + vip + " videoPort=" + vport);
        this.roomId = roomId;
        videoIp = vip;
        videoPort = vport;
    }

    /**
     * Takes effect at the next reportCallParams. resetParams does not touch it, so a version set
     * for one call stays for the next.
     */
    public void setAudioVersion(byte version) {
        TaltevanLog.info("realTimeVoice ", "audioVersion = " + version);
        audioVersion = version;
    }

    /**
     * 获取FloatService
     */
    public FloatManager getVoiceFloatService() {
        return voiceFloatService;
    }

    public void setPeerUid(int _uid) {
        peerUid = _uid;
    }

    public int getPeerUid() {
        return peerUid;
    }

    public void setChannelId(int _channel) {
        channelId = _channel;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int _roomId) {
        roomId = _roomId;
    }

    public int getCallState() {
        return callState;
    }

    public boolean isCallingMute() {
        return isCallingMute;
    }

    public int getCallType() {
        return callType;
    }

    public void setNetDownTimerActive(boolean _active) {
        isNetDownTimerActive = _active;
    }

    /**
     * Only callState is tested: any state other than -1 counts as in call, whatever callType
     * holds.
     */
    public boolean isInCall() {
        return callState != -1;
    }

    /**
     * 重置pendingState
     */
    public void resetPendingState() {
        pendingState = -1;
    }

    /**
     * 获取pendingState
     */
    public int getPendingState() {
        return pendingState;
    }

    /**
     * 设置通话IP列表和Port列表
     */
    public void setRtvLists(String[] _rtvIpList, int[] _rtvPortList) {
        // Both arrays must be non-null, since clone is called on each. The copies keep later
        // changes by the caller from reaching the engine parameters.
        rtvIpList = _rtvIpList.clone();
        rtvPortList = _rtvPortList.clone();
    }

    /**
     * 视频通话中开始声音
     */
    public void startVoiceInVideo() {
        // Turns the speaker on before the engine starts, then reports the network state once the
        // call parameters have been sent.
        TaltevanLog.wtf("debugTest", "YGD RealTimeVoiceMgr(startVoiceInVideo) : ");
        CoService.getInstance().getVoiceRecorder().setSpeakerOn(true);
        startRtvCall();
        CoService.getInstance().getVoiceRecorder().reportNetworkState();
    }

    /**
     * 开始声音通话
     */
    public void startRtvCall() {
        // The order matters. prepareVoiceCall switches audio to call mode and stops the ring
        // before reportCallParams starts or resumes the engine. sendExtraInfo then passes
        // recordPath, which is null unless sub-command 32 started a recording. The GSM listener
        // also calls this to resume a talking call it paused.
        prepareVoiceCall();
        reportCallParams();
        CoService.getInstance().getVoiceRecorder().sendExtraInfo(recordPath, channelId);
    }

    /**
     * 申请多媒体通话资源
     */
    public void prepareVoiceCall() {
        CoService.getInstance().getAudioManager().setCallMode();
        CoService.getInstance().getAudioManager().stopRing();
        DataHelper.notifyCallState(CoService.getInstance(), 3, null);
        // Type and state are read through CoService's manager rather than this instance's fields.
        RealTimeVoiceMgr rtvMgr = CoService.getInstance().getRealTimeVoiceManager();
        // Only a multi-person call (type 1) in state 0 or 1 moves to state 2 here, announced by
        // changeTypeAndState and a sub-command 7 message. For example, type 1 in state 1 becomes
        // type 1 in state 2, while a type 0 call keeps its state.
        if (rtvMgr.getCallType() == 1
                && (rtvMgr.getCallState() == 1
                || rtvMgr.getCallState() == 0)) {
            // 多人通话中，切换到通话状态
            rtvMgr.changeTypeAndState(rtvMgr.getCallType(), 2);
            CoService.getInstance().getVoiceRecorder().reportNetworkState();
            RealTimeVoicePM rtvMHandler = RealTimeVoicePM.createWithSubCmd(7);
            CoService.getInstance().sendPM(rtvMHandler);
        }
    }

    /**
     * 发送通话参数
     */
    public void reportCallParams() {
        // Without server lists nothing is passed to the engine and only an error is logged.
        if (rtvIpList == null || rtvPortList == null) {
            TaltevanLog.error("realTimeVoice ", "mRTVIpList == null || mRTVPortList == null");
            return;
        }
        int netType = NetWorkStateMgr.getNetType();
        // The engine receives the signed-in user's id as a decimal string.
        String cmicId = Integer.toString(CoService.getInstance().getUserSession().userId);
        // A peer uid goes to the engine only in one-to-one calls; multi-person and video calls
        // send 0.
        int toCmic = (callType == 0) ? peerUid : 0;
        EngineParams engineParams = new EngineParams();
        // Multi-person calls use codec version 0 whatever audioVersion holds.
        engineParams.setCodecVersion(callType == 1 ? 0 : audioVersion);
        int voiceType = 0;
        // Worked case: the default audioVersion 3 gives voice type 1, version 1 gives 0, and any
        // value above 3 falls to the default branch and gives 1.
        switch (audioVersion) {
            case 0:
                voiceType = 0;
                break;
            case 1:
                voiceType = 0;
                break;
            case 2:
                voiceType = 1;
                break;
            case 3:
                voiceType = 1;
                break;
            default:
                voiceType = 1;
                break;
        }
        engineParams.setVoiceType(voiceType);
        engineParams.setNetType(netType);
        engineParams.setPeerUid(toCmic);
        engineParams.setUserId(cmicId);
        engineParams.setRoomKey(roomKey);
        engineParams.setChannelId(channelId);
        engineParams.setRoomType(roomType);
        engineParams.setRoomSource(roomSource);
        // Only the first server of each list is passed on.
        engineParams.setServerIp(rtvIpList[0]);
        engineParams.setServerPort(rtvPortList[0]);
        CoService.getInstance().getVoiceRecorder().startOrResumeCall(engineParams);
    }

    /**
     * 停止声音通话
     */
    public void endCall() {
        // Teardown order: the float services are unbound first, so the video layer gets
        // onFinished, and then the video engine service is stopped. saveCallRecord and
        // releaseVoiceResources run before resetParams because they read recordPath and channelId,
        // which resetParams clears.
        unbindServices();
        if (videoEngineIntent != null) {
            CoService.getInstance().stopService(videoEngineIntent);
        }
        saveCallRecord();
        releaseVoiceResources();
        CoService.getInstance().getAudioManager().stopRing();
        resetParams();
    }

    /**
     * Sends the text-less notice that closes the call screens, then ends the call, on the main thread, in
     * order with the call's start and its timer's tick there (a tick checking the call, then showing its
     * notification, could otherwise show it again after an end on the network thread took it away).
     */
    public void endCallOnMainThread() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sendCallNotice(0, null);
                endCall();
            }
        });
    }

    /**
     * Adds the recording to the call record table only when a path was set and the engine's
     * getVolume for the channel returns 0; the duration is read from the file itself. recordPath
     * is cleared in every case, so a second call does nothing.
     */
    private void saveCallRecord() {
        TaltevanLog.wtf("realTimeVoice ", "测试 RealTimeVoiceMgr(stopRtvCall) : mRTVCallRecordPath=" + recordPath);
        if (!TextUtils.isEmpty(recordPath)
                && CoService.getInstance().getVoiceRecorder().getVolume(channelId) == 0) {
            int duration = AudioUtils.getDuration(recordPath);
            String name = PathUtils.getFileName(recordPath);
            CoService.getInstance().getDataManager().getCallRecordTable().addRecord(CoService.getInstance().getUserSession().userId, recordPath, duration, name);
        }
        recordPath = null;
    }

    /**
     * 发送通话请求响应结果给存根
     */
    public void sendCallNotice(int timeout, String infoText) {
        // Sent with sendPMForce, unlike the other messages here. Ending paths use timeout 0 with
        // no text, the net-down path uses 1500 with no text, and a failed answer in sub-command 8
        // passes its error text.
        RealTimeVoicePM rtvMHandler1 = RealTimeVoicePM.createWithSubCmd(2);
        rtvMHandler1.setTimeout(timeout);
        rtvMHandler1.setTitle(infoText);
        CoService.getInstance().sendPMForce(rtvMHandler1);
    }

    /**
     * 发送通话音量
     */
    public void sendAudioNotice(byte type, String name) {
        // The generic fields of the message carry the data: the type goes in priority and the name
        // in title, with a fixed 1500 timeout.
        RealTimeVoicePM rtvMHandler = RealTimeVoicePM.createWithSubCmd(30);
        rtvMHandler.setTimeout(1500);
        rtvMHandler.setPriority(type);
        rtvMHandler.setTitle(name);
        CoService.getInstance().sendPM(rtvMHandler);
    }

    /**
     * 释放多媒体资源
     */
    protected void releaseVoiceResources() {
        // The GSM listener is released before stopCall, because releaseGsmListener may restart a
        // talking call paused by a GSM call. stopCall then stops it along with the rest, and
        // restoreAudioMode undoes the call mode set in prepareVoiceCall.
        DataHelper.notifyCallState(CoService.getInstance(), 3, null);
        releaseGsmListener();
        CoService.getInstance().getVoiceRecorder().stopCall(channelId);
        CoService.getInstance().getVoiceRecorder().resetTimer();
        CoService.getInstance().getAudioManager().restoreAudioMode();
    }

    /**
     * 清空通话参数
     */
    protected void resetParams() {
        TaltevanLog.info("realTimeVoice ", "RealTimeVoiceMgr(resetParams) : rtvMgr reset");
        // The engine is reset first. changeTypeAndState(-1, -1) then tells listeners the call is
        // idle through a sub-command 4 message, and a pending net-down timer is cancelled before
        // the fields are cleared.
        CoService.getInstance().getVoiceRecorder().reset();
        changeTypeAndState(-1, -1);
        cancelNetDownTimer();
        peerUid = -1;
        callType = -1;
        callState = -1;
        pendingState = -1;
        isCallingMute = false;
        isNetDownTimerActive = false;
        channelId = 0;
        roomId = 0;
        rtvIpList = null;
        rtvPortList = null;
        roomKey = null;
        roomType = -1;
        roomSource = -1;
        recordPath = null;
        layoutParams = null;
    }

    /**
     * 改变通话类型和状态
     */
    public void changeTypeAndState(int newType, int newState) {
        // The new values are stored before the message is built, so the sub-command 4 message
        // carries the type in its slot field and the state in its volume field.
        callType = newType;
        callState = newState;
        RealTimeVoicePM rtvMHandler = RealTimeVoicePM.createWithSubCmd(4);
        rtvMHandler.setSlot(callType);
        rtvMHandler.setVolume(callState);
        CoService.getInstance().sendPM(rtvMHandler);

        TaltevanLog.info("VIDEO_CALL",
                "RealTimeVoiceMgr(changeTypeAndState) : mIsBindVideoService = " + isVideoServiceBound);

        // 确保未绑定
        if (callType == 2
                && callState == 2
                && isVideoFloatRequested
                && !isVideoServiceBound) {
            showVideoFloat();
        }
    }

    /**
     * 获取room displayName
     */
    public String getDisplayName(int uid) {
        // Builds the key with kind 99 for the signed-in user and kind 0 for anyone else.
        return (uid == CoService.getInstance().getUserSession().userId) ? HashKeys.makeKey(99, uid) : HashKeys.makeKey(0, uid);
    }

    /**
     * 将ArrayList<String>转成<Integer>
     */
    private ArrayList<Integer> toUidList(ArrayList<String> _strList) {
        // Maps each hash key to its id in list order; an empty list gives an empty list.
        ArrayList<Integer> rs = new ArrayList<Integer>();
        for (String key : _strList) {
            rs.add(HashKeys.getId(key));
        }
        return rs;
    }

    /**
     * 发送RoomKey到存根
     *
     * @param _roomKey 开启通话后会话ID
     */
    public void sendRoomKey(String _roomKey) {
        // The key travels in the title field of a sub-command 9 message.
        RealTimeVoicePM rtvMHandler = RealTimeVoicePM.createWithSubCmd(9);
        rtvMHandler.setTitle(_roomKey);
        CoService.getInstance().sendPM(rtvMHandler);
    }

    /**
     * 监听GSM通话状态
     */
    public void startGsmListener() {
        // Each call fetches the shared PhoneCallMonitor, adds a new listener to it, then starts it
        // with the service context.
        gsmStateListener = PhoneCallMonitor.getInstance();
        gsmStateListener.addCallStateListener(new PhoneCallMonitor.CallStateListener() {
            @Override
            public void onCallState(int callingState, String number) {
                TaltevanLog.debug("realTimeVoice ",
                        "RealTimeVoiceMgr onGSMChangeCallingState ,m_state=" + callState + " m_isCallingMute = "
                        + isCallingMute + ",_callingState=" + callingState);
                // Phone states 1 and 2 pause the call, and state 0 restores it only if a pause
                // took place; any other state is ignored.
                if (callingState != 2 && callingState != 1) {
                    // GSM通话结束，恢复之前的状态
                    if (callingState == 0 && isCallingMute) {
                        // The restore follows the call state kept during the pause. A talking call
                        // (2) restarts the engine, state 0 restarts the realtime voice sound and
                        // state 1 restarts the ring; option 0 is then reported.
                        if (callState == 2) {
                            startRtvCall();
                        } else if (callState == 0) {
                            CoService.getInstance().getAudioManager().startRealtimeVoice(0);
                        } else if (callState == 1) {
                            CoService.getInstance().getAudioManager().startRing();
                        }
                        HangupProtocolSender.sendHangupOpt(CoService.getInstance(), (byte) 0);
                        isCallingMute = false;
                    }
                } else {
                    if (callState == 2) {
                        // The engine is stopped only once per pause, while the state 1 and state 0
                        // branches repeat their stop on every report.
                        if (!isCallingMute) {
                            CoService.getInstance().getVoiceRecorder().stopCall(channelId);
                            isCallingMute = true;
                        }
                    } else if (callState == 1) {
                        CoService.getInstance().getAudioManager().stopRing();
                        isCallingMute = true;
                    } else if (callState == 0) {
                        CoService.getInstance().getAudioManager().stopRealtimeVoice();
                        isCallingMute = true;
                    }
                    // GSM states 1 and 2 are reported as option 4, the call paused (not hung up).
                    // Restoring the call reports option 0.
                    int opt = 4;
                    // The option is sent whatever callState holds, including -1.
                    HangupProtocolSender.sendHangupOpt(CoService.getInstance(), (byte) opt);
                }
            }
        });
        gsmStateListener.start(CoService.getInstance());
    }

    private void releaseGsmListener() {
        // Null until startGsmListener has run once.
        if (gsmStateListener != null) {
            gsmStateListener.stop();
        }
        // A voice call (state 2) stopped by a GSM interruption is restarted and the flag cleared,
        // so the flag never outlives the call.
        if (isCallingMute) {
            if (callState == 2) {
                startRtvCall();
            }
            isCallingMute = false;
        }
    }

    public void cancelNetDownTimer() {
        // The active flag is cleared only when a timer exists; a flag set through
        // setNetDownTimerActive with no timer stays as it is.
        if (netDownTimer != null) {
            netDownTimer.cancel();
            netDownTimer = null;
            isNetDownTimerActive = false;
        }
    }

    private void unbindServices() {
        // Unbinding clears the bound and shown flags, so a later sub-command 23 binds the voice
        // float again.
        if (isVoiceFloatBound) {
            CoService.getInstance().unbindService(voiceFloatConnection);
            isVoiceFloatBound = false;
            isFloatShown = false;
        }
        if (isVideoServiceBound) {
            // onFinished is called before unbinding so the video layer can release itself. A
            // RemoteException is logged and the unbind still happens.
            try {
                if (videoService != null) {
                    videoService.onFinished(); // release the video layer
                }
            } catch (RemoteException e) {
                TaltevanLog.error("VIDEO_CALL", e);
            }
            if (videoServiceConnection != null) {
                CoService.getInstance().unbindService(videoServiceConnection);
            }
            // All video fields are cleared, so the next showVideoFloat builds a fresh callback and
            // connection.
            isVideoServiceBound = false;
            isVideoFloatRequested = false;
            videoServiceConnection = null;
            videoService = null;
            videoFloatCallback = null;
        }
    }

    /**
     * 网络断开30秒后仍未恢复则结束通话
     */
    public void startNetDownTimer() {
        // Cancelling first keeps at most one timer per manager, and each restart moves the
        // deadline to 30 seconds from now. For example, a start at 0 s followed by another start
        // at 10 s fires at 40 s.
        cancelNetDownTimer();
        if (netDownTimer == null) {
            isNetDownTimerActive = true;
            netDownTimer = new Timer();
            netDownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    TaltevanLog.debug("realTimeVoice rtv startTimerWhenNetDown m_isExistNetDownTimer=" + isNetDownTimerActive
                            + ",m_channelID =" + channelId + " roomId " + roomId + " m_state = " + callState);
                    // The flag and the network are checked again when the timer fires. A cancel or
                    // a reconnect within the 30 seconds makes this a no-op. The check and the
                    // ending are posted from the Timer's own thread to the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (isNetDownTimerActive && !CoService.getInstance().getNetStateManager().isConnected()) {
                                // A video call with a room sends sub-command 6 and ends.
                                // Otherwise, a call with a channel ends and then sends a 1500
                                // notice. With neither, nothing happens. endCall cancels the timer
                                // through resetParams.
                                if (callType == 2 && roomId != 0) {
                                    CoService.getInstance().sendPM(RealTimeVoicePM.createWithSubCmd((byte) 6));
                                    endCall();
                                    netDownTimer = null;
                                } else if (channelId != 0) {
                                    endCall();
                                    netDownTimer = null;
                                    sendCallNotice(1500, null);
                                }
                            }
                        }
                    });
                }
            }, 30000L);
        }
    }

    public void startVideoEngine() {
        TaltevanLog.info("VIDEO_CALL", "start videoEngineService");
        // The same intent is stopped in endCall.
        if (videoEngineIntent != null) {
            CoService.getInstance().startService(videoEngineIntent);
        }
    }

    private void showVideoFloat() {
        TaltevanLog.info("VIDEO_CALL", "RealTimeVoiceMgr(showVideoFloat) : " + isVideoServiceBound);
        // Only one binding is made at a time: while isVideoServiceBound is true this does nothing.
        if (!isVideoServiceBound) {
            // The callback answers the float's update requests with the current type and state as
            // a sub-command 26 message, reading the fields at the time of each update.
            videoFloatCallback = new FloatListener.Stub() {
                @Override
                public void onFloatUpdate() throws RemoteException {
                    RealTimeVoicePM rtvMHandler = RealTimeVoicePM.createWithSubCmd(26);
                    rtvMHandler.setSlot(getCallType());
                    rtvMHandler.setVolume(getCallState());
                    TaltevanLog.info("VIDEO_CALL",
                            "RealTimeVoiceMgr(onFloatCallback) : getCurrentType()=" + getCallType() + " getCurrentState()="
                            + getCallState());
                    CoService.getInstance().sendPM(rtvMHandler);
                }
            };
            videoServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    videoService = VideoFloatListener.Stub.asInterface(service);
                    try {
                        // The listener is registered before onProgress starts the video. peerUid,
                        // videoIp and videoPort are read at connection time, not when the bind was
                        // requested.
                        videoService.onCallback(videoFloatCallback); // register the listener
                        videoService.onProgress(CoService.getInstance().getUserSession().userId, peerUid, videoIp, videoPort); // start the video
                    } catch (RemoteException e) {
                        TaltevanLog.error("realTimeVoice ", e);
                    }
                    TaltevanLog.info("VIDEO_CALL", "RealTimeVoiceMgr(onServiceConnected) : ");
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    TaltevanLog.error("VIDEO_CALL", "RealTimeVoiceMgr(onServiceDisconnected) : ");
                    // On disconnect the connection unbinds itself and clears every video field, so
                    // the next showVideoFloat binds anew.
                    CoService.getInstance().unbindService(this);
                    videoFloatCallback = null;
                    videoServiceConnection = null;
                    videoService = null;
                    isVideoServiceBound = false;
                }
            };
            // true only means the bind was requested; videoService stays null until
            // onServiceConnected runs.
            isVideoServiceBound = CoService.getInstance()
                    .bindService(videoFloatIntent, videoServiceConnection, Context.BIND_AUTO_CREATE);
            TaltevanLog.info("VIDEO_CALL", "RealTimeVoiceMgr(onActivityMsg) : bindService=" + isVideoServiceBound);
        }
    }

    /**
     * 注册处理ACTIVITY发来的通话消息
     */
    public void registerActivityHandler() {
        // All activity messages of kind 14 come here and the sub-command picks a branch. log
        // collects details that are written once at the end, except where sub-command 8 returns
        // early.
        CoService.getInstance().addMessageHandler(14, new MessageDispatcher.Handler() {
            @Override
            public void handleMessage(Message msg) {
                RealTimeVoicePM rtvMHandler = RealTimeVoicePM.fromBundle(msg.getData());
                int cmd = rtvMHandler.getSubCMD();
                String log = "realTimeVoice RealtimevoiceMgr cmd=" + cmd;
                switch (cmd) {
                    case 0: {
                        // Mute always goes to the engine. The network option is sent only for a
                        // multi-person call in state 2 with a channel: 0 for muted and 1 for
                        // unmuted.
                        boolean isMuted = rtvMHandler.getMuted();
                        CoService.getInstance().getVoiceRecorder().setMuted(isMuted, channelId);
                        if (channelId != 0 && callState == 2 && callType == 1) {
                            RealTimeVoiceProtocol.sendOption(CoService.getInstance(), channelId, isMuted ? (byte) 0 : (byte) 1);
                        }
                    }
                    break;
                    case 3: {
                        boolean on = rtvMHandler.getEnabled();
                        CoService.getInstance().getVoiceRecorder().setSpeakerOn(on);
                    }
                    break;
                    case 4: {
                        // The reply is a new sub-command 4 message carrying only the state in its
                        // volume field; its type slot is not set.
                        rtvMHandler = RealTimeVoicePM.createWithSubCmd(4);
                        rtvMHandler.setVolume(callState);
                        CoService.getInstance().sendPM(rtvMHandler);
                    }
                    break;
                    case 5: {
                        // Per type: a one-to-one call sends the hangup with this option and ends
                        // locally only for options 2 and 3. A multi-person call joins on option 1,
                        // closes or removes itself on option 2, exits on option 3, and ends
                        // locally for 2 and 3. Other types do nothing.
                        byte opt = rtvMHandler.getMode();
                        log += ",channelID=" + channelId + ",mType=" + callType + ",opt=" + opt;
                        boolean needStopCall = false;
                        if (callType == 0) {
                            HangupProtocolSender.sendHangupTo(CoService.getInstance(), opt, channelId, (byte) 3);
                            needStopCall = (opt == 3 || opt == 2);
                        } else if (callType == 1) {
                            needStopCall = true;
                            switch (opt) {
                                case 1:
                                    CoService.getInstance().getVoiceRecorder().startEngine(callType);
                                    RealTimeVoiceProtocol.sendJoin(CoService.getInstance(), channelId);
                                    needStopCall = false;
                                    break;
                                case 2:
                                    // Option 2 in state 0 closes the channel, in state 2 sends
                                    // option 1 for a list holding only the signed-in user's uid,
                                    // and in state 1 sends nothing; the call is ended in all three
                                    // cases.
                                    if (callState == 0) {
                                        RealTimeVoiceProtocol.sendClose(CoService.getInstance(), channelId);
                                    } else if (callState == 2) {
                                        ArrayList<Integer> list = new ArrayList<Integer>();
                                        list.add(CoService.getInstance().getUserSession().userId);
                                        RealTimeVoiceProtocol.sendOptionUsers(CoService.getInstance(), channelId, (byte) 1, list);
                                    }
                                    break;
                                case 3:
                                    RealTimeVoiceProtocol.sendExit(CoService.getInstance(), channelId);
                                    break;
                                default:
                                    needStopCall = false;
                            }
                        } else {
                            needStopCall = false;
                        }
                        // The call is ended before the notice with timeout 0 and no text is sent.
                        if (needStopCall) {
                            endCall();
                            sendCallNotice(0, null);
                        }
                    }
                    break;
                    case 6: {
                        byte opt = rtvMHandler.getMode();
                        ArrayList<String> hashKeyList = rtvMHandler.getStringList();
                        // ArrayList.remove(Object) drops only the first DEFAULT_TAG, so a second
                        // copy would reach HashKeys.parse.
                        hashKeyList.remove(VoiceEffectUtil.DEFAULT_TAG);
                        log += ",opt = " + opt + ",hashKeyList=" + hashKeyList.toString();
                        // Sends the option for the remaining users, converted from hash keys to
                        // ids in list order.
                        RealTimeVoiceProtocol.sendOptionUsers(CoService.getInstance(), channelId, opt, toUidList(hashKeyList));
                    }
                    break;
                    case 8: {
                        // These locals shadow the fields, hence RealTimeVoiceMgr.this wherever the
                        // stored values are meant.
                        int callType = rtvMHandler.getSlot();
                        int callState = rtvMHandler.getVolume();
                        ArrayList<String> callList = rtvMHandler.getStringList();
                        log += ", state = " + callState + ",type=" + callType;
                        if (callState == 0) { // 发起通话
                            // A new call starts only from the idle state, with no channel and a
                            // list present; otherwise the message is dropped and nothing is
                            // logged.
                            if (RealTimeVoiceMgr.this.callType != -1 || RealTimeVoiceMgr.this.callState != -1 || callList == null || channelId != 0) {
                                return;
                            }
                            changeTypeAndState(callType, callState);
                            // Uses the field type that changeTypeAndState just set, not the local
                            // callType, although both hold the same value at this point. The engine
                            // logs in before the invitation goes out: the replies, on the network
                            // thread, may start the call before this handler ends.
                            CoService.getInstance().getVoiceRecorder().startEngine(RealTimeVoiceMgr.this.callType);
                            // One default tag is removed before the list is read. The first
                            // remaining entry is the peer, so one-to-one and video calls need at
                            // least one entry or get(0) throws IndexOutOfBoundsException.
                            callList.remove(VoiceEffectUtil.DEFAULT_TAG);
                            log += ",list=" + callList.toString();
                            switch (callType) {
                                case 0: {
                                    String name = callList.get(0);
                                    if (!TextUtils.isEmpty(name)) {
                                        peerUid = HashKeys.getId(name);
                                        CoService.getInstance().getAudioManager().startRealtimeVoice(0);
                                        HangupProtocolSender.sendHangupSpecial(CoService.getInstance(),
                                                2, HashKeys.getId(name), 3);
                                        DataHelper.notifyInvite(CoService.getInstance(), name, callState);
                                    } else {
                                        // An empty peer name undoes the state just set by ending
                                        // the call, and returns without logging.
                                        endCall();
                                        return;
                                    }
                                }
                                break;
                                case 1: // 多人通话
                                {
                                    // Every remaining key becomes a uid for the invitation, and
                                    // the signed-in user's own key names the channel in the
                                    // notice.
                                    ArrayList<Integer> tmpList = new ArrayList<Integer>();
                                    for (String key : callList) {
                                        tmpList.add(HashKeys.getId(key));
                                    }
                                    String channelName = CoService.getInstance()
                                            .getObjectManager().getUser(CoService.getInstance().getUserSession().userId).getKey();
                                    RealTimeVoiceProtocol.sendInviteUsers(CoService.getInstance(), tmpList, 3);
                                    CoService.getInstance().getAudioManager().startRealtimeVoice(0);
                                    DataHelper.notifyCaller(CoService.getInstance(), channelName, callState);
                                }
                                break;
                                case 2: // 请求视频通话
                                {
                                    String name = callList.get(0);
                                    if (!TextUtils.isEmpty(name)) {
                                        peerUid = HashKeys.getId(name);
                                        // The video invite goes out before the ringing sound
                                        // starts and the callee notice is sent.
                                        VideoInviteProtocol.send(CoService.getInstance(), peerUid);
                                        CoService.getInstance().getAudioManager().startRealtimeVoice(0);
                                        DataHelper.notifyCallee(CoService.getInstance(), name, callState);
                                    } else {
                                        endCall();
                                        return;
                                    }
                                }
                                break;
                                default:
                                    break;
                            }
                        } else if (callState == 1) {
                            // State 1 answers a call. With no channel yet, the error text (one
                            // string for one-to-one calls, another for the rest) goes out in the
                            // notice, is also sent as a plain string message for multi-person
                            // calls, and the call ends. A one-to-one call with a channel sends the
                            // channel hangup; other types with a channel do nothing here.
                            if (channelId == 0) {
                                String err = CoService.getInstance().getResources().getString(callType == 0
                                        ? R.string.rtv_exception_please_recall_2 : R.string.rtv_exception_please_recall_1
                                );
                                if (callType == 1) {
                                    CoService.getInstance().sendStringPM(err);
                                }
                                sendCallNotice(0, err);
                                endCall();
                            } else if (callType == 0) {
                                HangupProtocolSender.sendHangupChannel(CoService.getInstance(), channelId);
                            }
                        }
                        break;
                    }
                    case 10:
                        // Answers with the engine's speaker and mute flags and the current
                        // recordPath, which is null when no recording was started.
                        RealTimeAudioEngine video = CoService.getInstance().getVoiceRecorder();
                        RealTimeVoicePM rtvMHandler1 = RealTimeVoicePM.createWithSubCmd(10);
                        rtvMHandler1.setEnabled(video.isSpeakerOn());
                        rtvMHandler1.setMuted(video.isMuted());
                        rtvMHandler1.setCaption(recordPath);
                        CoService.getInstance().sendPM(rtvMHandler1);
                        TaltevanLog.info("VIDEO_CALL", "RealTimeVoiceMgr(onActivityMsg) : isLoudSpeaker() = " + video.isSpeakerOn() + " isMute() = " + video.isMuted());
                        break;
                    case 16:
                        HistoryProtocol.sendHistory(CoService.getInstance());
                        break;
                    case 17:
                        // Cursor, flag byte and other byte are passed through unchanged.
                        HistoryProtocol.sendHistoryRange(CoService.getInstance(), rtvMHandler.getCursor(), rtvMHandler.getFlagByte(), rtvMHandler.getOtherByte());
                        break;
                    case 18:
                        HistoryProtocol.sendHistoryIds(CoService.getInstance(), 1, Collections.singletonList(rtvMHandler.getValue()));
                        break;
                    case 19:
                        HistoryProtocol.clearHistory(CoService.getInstance());
                        break;
                    case 22:
                        TaltevanLog.info("realTimeVoice ", "YGD RealTimeVoiceMgr(onActivityMsg) : SUB_HIDE_RTV_FLOAT" + isVoiceFloatBound);
                        // The flag is cleared before the service call, so a connection still being
                        // made also starts hidden.
                        isFloatShown = false;
                        if (isVoiceFloatBound) {
                            try {
                                if (voiceFloatService != null) {
                                    voiceFloatService.setEnabled(false);
                                }
                            } catch (RemoteException e) {
                                TaltevanLog.error("realTimeVoice ", e);
                            }
                        }
                        break;
                    case 23:
                        TaltevanLog.info("realTimeVoice ", "RealTimeVoiceMgr(onActivityMsg) : SUB_SHOW_RTV_FLOAT");
                        // The flag is set first because onServiceConnected applies isFloatShown.
                        // The later of sub-commands 22 and 23 therefore wins, even before the
                        // connection exists.
                        isFloatShown = true;
                        try {
                            if (isVoiceFloatBound) {
                                if (voiceFloatService != null) {
                                    voiceFloatService.setEnabled(true);
                                }
                            } else {
                                // A float is bound only during a call; outside one, only the flag
                                // is set.
                                if (callState != -1) {
                                    // The callback reports the state and type as a sub-command 22
                                    // message, read when each update comes in.
                                    voiceFloatCallback = new FloatListener.Stub() {
                                        @Override
                                        public void onFloatUpdate() throws RemoteException {
                                            TaltevanLog.wtf("realTimeVoice ", "YGD RealTimeVoiceMgr(onFloatCallback) : ");
                                            RealTimeVoicePM rtvMHandler = RealTimeVoicePM
                                                    .createWithSubCmd(22);
                                            rtvMHandler.setVolume(getCallState());
                                            rtvMHandler.setSlot(callType);
                                            CoService.getInstance().sendPM(rtvMHandler);
                                        }
                                    };
                                    voiceFloatConnection = new ServiceConnection() {
                                        @Override
                                        public void onServiceConnected(ComponentName name, IBinder service) {
                                            TaltevanLog.info("realTimeVoice ", "YGD RealTimeVoiceMgr(onServiceConnected) : " + isFloatShown);
                                            voiceFloatService = (FloatManager.Stub.asInterface(service));
                                            try {
                                                // The listener is registered before the stored
                                                // visibility is applied.
                                                voiceFloatService.registerListener(voiceFloatCallback);
                                                voiceFloatService.setEnabled(isFloatShown);
                                            } catch (RemoteException e) {
                                                TaltevanLog.error("realTimeVoice ", e);
                                            }
                                        }

                                        @Override
                                        public void onServiceDisconnected(ComponentName name) {
                                            TaltevanLog.error("realTimeVoice ", "YGD RealTimeVoiceMgr(onServiceDisconnected) : ");
                                            voiceFloatService = null;
                                            voiceFloatCallback = null;
                                            voiceFloatConnection = null;
                                            isVoiceFloatBound = false;
                                        }
                                    };
                                    // true means the bind was requested; voiceFloatService is set
                                    // only in onServiceConnected.
                                    isVoiceFloatBound = CoService.getInstance()
                                            .bindService(voiceFloatIntent, voiceFloatConnection, Context.BIND_AUTO_CREATE);
                                }
                            }
                        } catch (RemoteException e) {
                            TaltevanLog.error("realTimeVoice ", e);
                        }
                        break;
                    case 24:
                        int thirtySix = rtvMHandler.getThirtySix();
                        TaltevanLog.info("realTimeVoice ", "RealTimeVoiceMgr(onActivityMsg) : RealTimeVoicePM rate=" + thirtySix);
                        // The rate is passed unchanged to the engine's endCallStats.
                        CoService.getInstance().getVoiceRecorder().endCallStats(thirtySix);
                        break;
                    case 25:
                        TaltevanLog.info("VIDEO_CALL", "YGD RealTimeVoiceMgr(onActivityMsg) : SUB_VC_SHOW_FLOAT");
                        // The request is remembered; outside state 2 the bind waits for
                        // changeTypeAndState.
                        isVideoFloatRequested = true;
                        if (callState == 2) {
                            showVideoFloat();
                        }
                        break;
                    case 26:
                        isVideoFloatRequested = false;
                        TaltevanLog.info("VIDEO_CALL", "YGD RealTimeVoiceMgr(onActivityMsg) : mIsBindVideoService=" + isVideoServiceBound);
                        // Unbinds without calling onFinished. Because isVideoServiceBound becomes
                        // false, the next showVideoFloat builds a new callback and connection.
                        if (isVideoServiceBound) {
                            CoService.getInstance().unbindService(videoServiceConnection);
                            isVideoServiceBound = false;
                        }
                        break;
                    case 28: {
                        byte target = rtvMHandler.getKind();
                        // Which targets act depends on the state. In state 1, target 0 continues
                        // the room and resumes voice, and target 2 leaves and ends. In states 0
                        // and 2, target 1 or 3 cancels and ends. Any other pair, such as target 0
                        // in state 2, is ignored.
                        if (callState == 1) {
                            switch (target) {
                                case 0:
                                    VideoContinueProtocol.send(roomId);
                                    CoService.getInstance().resumeVoice();
                                    break;
                                case 2:
                                    VideoLeaveProtocol.send(roomId);
                                    endCall();
                                    break;
                                default:
                                    break;
                            }
                        } else if (callState == 0 || callState == 2) {
                            switch (target) {
                                case 1:
                                case 3:
                                    VideoCancelProtocol.send(roomId);
                                    endCall();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                    case 32: {
                        boolean isRecord = rtvMHandler.getActive();
                        TaltevanLog.wtf("realTimeVoice ", "测试 RealTimeVoiceMgr(onActivityMsg) : isRecord=" + isRecord);
                        // The file name is the first three characters of the peer name (or of the
                        // unknown-name string when none is given), a dash, the server time as
                        // yyyyMMddHHmmss, then .mp3. For example, a peer name abcdef gives a name
                        // starting abc-.
                        if (isRecord) {
                            String peerName = rtvMHandler.getLabel();
                            if (TextUtils.isEmpty(peerName)) {
                                peerName = CoService.getInstance().getStringRes(R.string.unknown_name);
                            }
                            if (peerName.length() > 3) {
                                peerName = peerName.substring(0, 3);
                            }
                            String name = peerName + "-" + TimeUtil.formatTime(TimeUtil.getServerSeconds(),
                                    "yyyyMMddHHmmss") + ".mp3";
                            recordPath = CoService.getInstance().getStorageManager()
                                    .getDirectory("U_RECORD_CALL") + File.separator + name;
                            TaltevanLog.wtf("realTimeVoice ",
                                    "RealTimeVoiceMgr(onActivityMsg) : path=" + recordPath);
                            // The path goes to the engine at once with the current channel;
                            // startRtvCall passes it again when a call starts later.
                            CoService.getInstance().getVoiceRecorder().sendExtraInfo(recordPath, channelId);
                        } else {
                            // Turning recording off stores the record under the same rule as in
                            // endCall and clears the path.
                            saveCallRecord();
                        }
                        break;
                    }
                    case 33: {
                        int uid = CoService.getInstance().getUserSession().userId;
                        ArrayList tmpDataList = CoService.getInstance().getDataManager().getCallRecordTable().getRecords(uid);
                        TaltevanLog.wtf("realTimeVoice ",
                                "测试 RealTimeVoiceMgr(onActivityMsg) : tmpDataList=" + tmpDataList.toString());
                        // An empty table sends no reply at all. Otherwise the count goes in first
                        // and each record at its index.
                        if (!tmpDataList.isEmpty()) {
                            RealTimeVoicePM rtvMHandler2 = RealTimeVoicePM.createWithSubCmd(33);
                            rtvMHandler2.setLimit(tmpDataList.size());
                            for (int i = 0; i < tmpDataList.size(); i++) {
                                rtvMHandler2.setRecordAt(i, (RTVRecordItemData) tmpDataList.get(i));
                            }
                            CoService.getInstance().sendPM(rtvMHandler2);
                        }
                    }
                    break;
                    case 34: {
                        String path = rtvMHandler.getCaption();
                        // The file is deleted before its row; an empty path does neither.
                        if (!TextUtils.isEmpty(path)) {
                            FileUtils.deleteFile(path);
                            CoService.getInstance().getDataManager().getCallRecordTable()
                                    .deleteRecord(CoService.getInstance().getUserSession().userId, path);
                        }
                    }
                    break;
                    case 35: {
                        int effect = rtvMHandler.getOffset();
                        CoService.getInstance().getVoiceRecorder().setVoiceMode(effect);
                    }
                    break;
                    case 36: {
                        boolean isPreviewSound = rtvMHandler.getLocked();
                        TaltevanLog.info("mirror_zh","RealTimeVoiceMgr:onActivityMsg:1001:isPreviewSound=" + isPreviewSound);
                        CoService.getInstance().getVoiceRecorder().setPreviewSoundOn(isPreviewSound);
                    }
                    break;
                    default:
                        break;
                }
                // Reached by every branch except the early returns of sub-command 8.
                TaltevanLog.verbose(log);
            }
        });
    }

    public void setLayoutParams(WindowManager.LayoutParams _layoutParams) {
        // The reference is stored as given and is cleared by resetParams.
        layoutParams = _layoutParams;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }
}
