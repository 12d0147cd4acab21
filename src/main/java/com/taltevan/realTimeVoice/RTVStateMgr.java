/*
 * Keeps the UI-side state of one real-time voice or video call and tells observers when that state
 * changes. Call screens move the call through its type and stage with applyRtvState and
 * createOrEnterChannel, and send RealTimeVoicePM process messages through a BaseActivity. The
 * listeners added by registerMessageHandlers update the same fields and the calling list. That
 * list holds one TypedListOption per member, plus a placeholder entry whenever it has fewer than
 * nine entries. resetAll returns every field to idle, and cleanAllData also stamps the close time
 * that makes checkEnterResult refuse a new call for two seconds.
 */
package com.taltevan.realTimeVoice;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zallarix.video.VideoCallSdk;
import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.realtimevoice.RTVConferenceCallingActivity;
import com.taltevan.activity.realtimevoice.RTVSingleActivity;
import com.taltevan.activity.realtimevoice.VideoCallActivity;
import com.taltevan.bus.EventBus;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.FileUtils;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.PhoneCallMonitor;
import com.taltevan.misc.RefUtil;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.VoiceEffectUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.channel.ObservableManager;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.RealTimeVoicePM;
import com.taltevan.serialization.selectMember.CreateRTVConferenceItem;
import com.taltevan.viewData.TypedListOption;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.RecordTranslate.audio.record.AudioRecorder;
import com.taltevan.widget.menu.VoiceChangeMenu;
import com.taltevan.widget.menu.VoiceChangeMenu.VoiceItem;
import com.taltevan.widget.newDialog.Dialog;
import com.taltevan.widget.newDialog.Dialog.ButtonClickListener;
import com.taltevan.widget.newDialog.Dialog.DialogBuilder;

import im.taltevan.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理实时对话ui操作时的状态
 */
public class RTVStateMgr extends ObservableManager {

    /**
     * Receives the result of checkRecordPermission: true only when the short test recording
     * captured audio.
     */
    public interface PermissionCheckCallback {
        void onPermissionResult(boolean hasPermission);
    }

    /**
     * Receives the button chosen in showRecordPermissionDialog: true for the settings button,
     * false for cancel.
     */
    public interface RecordPermissionCallback {
        void onPermissionResult(boolean hasPermission);
    }

    private MainApp mainApp;

    /**
     * Call type, -1 when no call; createOrEnterChannel sets 0 or 2, and openCallScreen opens the
     * single screen for 0, the video screen for 2 and the conference screen for anything else.
     */
    private int rtvType;
    /**
     * Call stage, -1 when idle; checkEnterResult treats only 0, 1 and 2 as a live call and any
     * other value as an error.
     */
    private int rtvState;
    /**
     * Drops back to 2 whenever the stage goes idle; other values arrive only through setFloatMode.
     */
    private int floatMode;
    private String chatHashKey;
    private String callTitle;
    private boolean floatForbidden;
    /**
     * Keyed by member hash key, with VoiceEffectUtil.DEFAULT_TAG as the placeholder key; each
     * entry's kind holds that member's state byte.
     */
    private IndexedMap<String, TypedListOption> callingList;//正在呼叫列表的信息
    /**
     * Video call connection parameters, filled by sub-command 27 and set back to null by resetAll.
     */
    private VideoCallSdk.Params voiceParams;
    private boolean conferenceActive;
    /**
     * While true, showFloatWindow and sendFloatMessage do nothing; both resetAll and
     * showRecordPermissionDialog set it.
     */
    private boolean permissionDenied;
    /**
     * The try-voice toggle from the voice menu, shown again the next time the menu opens.
     */
    private boolean voiceEnabled;
    /**
     * The selected voice change type, matching the five types 0 to 4 built in buildVoiceMenuItems.
     */
    private int voiceType;
    /**
     * Compared in checkEnterResult against the same TimeUtil.getElapsedMillis clock that
     * cleanAllData reads.
     */
    private long lastCloseTime;//关闭时间

    /**
     * Starts idle, with no type or stage, float mode 2 and an empty calling list; chatHashKey
     * starts null, whereas resetAll leaves it as an empty string.
     */
    public RTVStateMgr(MainApp _app) {
        mainApp = _app;
        rtvType = -1;
        rtvState = -1;
        callTitle = "";
        floatForbidden = false;
        chatHashKey = null;
        conferenceActive = false;
        floatMode = 2;
        permissionDenied = false;
        voiceEnabled = false;
        voiceType = 0;
        lastCloseTime = 0;
        callingList = new IndexedMap<>();//正在呼叫列表
    }

    /**
     * Sends the list-wide notification with true whenever the list holds any entry, the
     * placeholder included.
     */
    private void updateCallingListFlag() {
        notifyObservers("notify_rtv_calling_list", callingList.size() > 0);
    }

    /**
     * Uses the same key as the list-wide notification but names one member, so an observer can
     * redraw a single row.
     */
    private void notifyCallingKey(String hashKey) {
        notifyItemChanged("notify_rtv_calling_list", hashKey);
    }

    /**
     * An idle stage (-1) also returns the float mode to 2 and clears floatForbidden and
     * conferenceActive; any other stage only notifies. Both branches post the same
     * notify_rtv_state key, so observers must read getRtvState to tell them apart.
     */
    public void applyRtvState(int _rtvType, int _rtvState) {
        TaltevanLog.wtf("realTimeVoice ", "测试 RTVStateMgr(setRTVState) : type=" + _rtvType + ",state=" + _rtvState);
        rtvType = _rtvType;
        rtvState = _rtvState;
        if (rtvState == -1) {
            floatMode = 2;
            // The notification goes out before floatForbidden and conferenceActive are cleared, so
            // an observer reading them during it still sees the old values.
            mainApp.getRtvStateMgr().onRtvIdle();
            floatForbidden = false;
            conferenceActive = false;
        } else {
            mainApp.getRtvStateMgr().onRtvActive();
        }
    }

    public int getRtvState() {//获取实时对话状态
        return rtvState;
    }

    /** Moves the call in progress to this type and stage (a conference that starts talking, sub 7). */
    public void switchCallType(int type, int state) {
        applyRtvState(type, state);
    }

    /** The stage of the call in progress: -1 none, 0 calling out, 1 invited, 2 talking. */
    public int getCallType() {
        return rtvState;
    }

    // The screen the last call screen was opened from.
    private WeakReference<BaseActivity> callerActivity;

    /**
     * Held weakly, so the stored screen does not stay in memory after it closes.
     */
    public void setCallerActivity(BaseActivity activity) {
        callerActivity = new WeakReference<BaseActivity>(activity);
    }

    /** The float mode: 2 before the record permission is checked, 0 while it is, 1 after. */
    public int getPermissionCheckState() {
        return floatMode;
    }

    /** Whether the floating call window may show: always (floatForbidden only disables Accept). */
    public boolean isEnabled() {
        return true;
    }

    /** A call ended: the call screens and the float window hear it. */
    public void onRtvIdle() {
        notifyChange("notify_rtv_state");
    }

    /** A call is under way (or changed stage). */
    public void onRtvActive() {
        notifyChange("notify_rtv_state");
    }

    public void setChatHashKey(String _hashKey) {
        TaltevanLog.wtf("debugTest", "YGD RTVStateMgr(setChatHashKey) : _hashKey=" + _hashKey);
        TaltevanLog.logStack();
        chatHashKey = _hashKey;
    }

    public String getChatHashKey() {
        return chatHashKey;
    }

    public void setFloatForbidden(boolean _value) {
        floatForbidden = _value;
    }

    public boolean isFloatForbidden() {
        return floatForbidden;
    }

    /**
     * Broadcasts a key with no payload to the ObservableManager observers.
     */
    public void notifyChange(String _notify) {
        super.notifyObservers(_notify);
    }

    public void setFloatMode(int _floatMode) {
        floatMode = _floatMode;
    }

    public int getFloatMode() {
        return floatMode;
    }

    public VideoCallSdk.Params getVoiceParams() {
        return voiceParams;
    }

    public void setPermissionDenied(boolean _value) {
        permissionDenied = _value;
    }

    public int getVoiceType() {
        return voiceType;
    }

    /**
     * Does nothing when float windows are blocked, when no call is active, or when the requested
     * type is not the current call's type, so a stale request for another call type is dropped.
     */
    public void showFloatWindow(int _type) {
        if (permissionDenied
                || !mainApp.getRtvStateMgr().isEnabled()
                || rtvState == -1
                || _type != rtvType) {
            return;
        }

        // The dialog and the process message both need a live screen; with an empty activity stack
        // nothing is shown.
        final BaseActivity activity = mainApp.getActivityStack().getTopActivity();
        if (activity == null) {
            TaltevanLog.info("realTimeVoice ", "RTVStateMgr(showFloatWindow) : activity is null");
            return;
        }

        if (!checkFloatPermission(activity)) {
            return;
        }

        // Sends sub-command 25 for a video call (type 2) and 23 otherwise.
        activity.registerProcessMessage(RealTimeVoicePM.createWithSubCmd(_type == 2 ? 25 : 23));

    }

    /**
     * Only two cases count as missing permission: a XiaoMi device on API 23 or later, or any
     * device above API 24, each without overlay permission. Other devices on API 23 and 24 pass
     * unchecked. The version test runs first, so Settings.canDrawOverlays is only reached on API
     * 23 and above.
     */
    private boolean checkFloatPermission(final BaseActivity activity) {
        if ((android.os.Build.MANUFACTURER.equalsIgnoreCase("XiaoMi")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity))//对小米处理
                ||
                (Build.VERSION.SDK_INT > Build.VERSION_CODES.N && !Settings.canDrawOverlays(activity))
                ) {
            TaltevanLog.wtf("debugTest", "YGD RTVStateMgr(checkFloatPermission) : ");
            new DialogBuilder(activity)
                    .setStyle(2)
                    .setTitle(R.string.float_permission_failed)
                    .setMessage(rtvType == 2 ? R.string.video_permission_failed_content : R.string.float_permission_failed_content)
                    .setPositiveButton(R.string.open_float_permission, new ButtonClickListener() {
                        @Override
                        public boolean onClick(Dialog dlg) {
                            TaltevanLog.wtf("debugTest", "YGD RTVStateMgr(onClick) : ");
                            String pkgName = mainApp.getPackageName();
                            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                                    Uri.parse("package:" + pkgName));
                            activity.startActivity(intent);//跳转到悬浮窗设置界面
                            activity.setPendingRecheck(true);
                            return true;
                        }
                    })
                    .show();
            // Returns false whether or not the user goes to settings, so the caller sends nothing
            // this time.
            return false;
        }
        return true;
    }

    /**
     * 申请悬浮窗
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void sendFloatMessage(BaseActivity activity) {
        TaltevanLog.wtf("debugTest", "YGD RTVStateMgr(sendFloatPM) : mIsHideAlertWindow=" + permissionDenied);
        if (permissionDenied) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(activity)) {
            activity.registerProcessMessage(RealTimeVoicePM.createWithSubCmd(rtvType == 2 ? 25 : 23));
        }
    }

    /**
     * Adds the user's own key as calling (kind 1), then each listed member not yet present with a
     * default item, skipping duplicates. Example: own key plus 7 members gives 8 entries, so the
     * placeholder is added for 9; with 8 members there are already 9 entries and no placeholder.
     */
    public void refreshCallingList(List<String> memberList) {
        addCallingItem(mainApp.getUserViewData().getKey());
        for (String v : memberList) {
            if (!callingList.containsKey(v)) {
                callingList.put(v, new TypedListOption(v));
            }
        }
        if (callingList.size() < 9) {
            addCallingItem(VoiceEffectUtil.DEFAULT_TAG);
        }
    }

    public IndexedMap<String, TypedListOption> getCallingList() {
        return callingList;
    }

    /**
     * Stages 0 and 2 send sub-command 5 with mode 2, the invited stage 1 sends mode 3, and any
     * other stage sends nothing. The local state is reset in every case.
     */
    public void sendRtvStop(BaseActivity activity) {
        if (rtvState == 2 || rtvState == 0) {
            RealTimeVoicePM pm = RealTimeVoicePM.createWithSubCmd(5);
            pm.setMode((byte) 2);
            activity.registerProcessMessage(pm);
        } else if (rtvState == 1) {
            RealTimeVoicePM pm = RealTimeVoicePM.createWithSubCmd(5);
            pm.setMode((byte) 3);
            activity.registerProcessMessage(pm);
        }
        resetAll();
    }

    /**
     * 发送通话成员列表
     */
    public void sendMemberList(BaseActivity activity, int rtvType, int speakerLimit, ArrayList<String> memberList) {
        RealTimeVoicePM pm = RealTimeVoicePM.createWithSubCmd(8);
        pm.setSlot(rtvType);
        pm.setVolume(speakerLimit);
        pm.setStringList(memberList);
        activity.registerProcessMessage(pm);
    }

    /**
     * 检查能否进入实时对话
     *
     * @param hashKey 会话key
     * @param type    类型
     * @return 0 可进入, 1 已在同一会话中, 2 正在其他对话中, 负值表示失败
     */
    public int checkEnterResult(BaseActivity activity, String hashKey, int type) {
        int checkResult = 0;
        if (activity == null) {
            checkResult = -2;
        } else if (type == 0 && (hashKey == null || hashKey.equals(""))) {
            checkResult = -2;
        } else if (TimeUtil.getElapsedMillis() - lastCloseTime < 2000L) {
            TaltevanLog.error("mirror_zh", "RTVStateMgr:checkEnterRes:287: mCloseRtvTime=" + lastCloseTime);
            checkResult = -5;
        } else if (PhoneCallMonitor.getCallState(activity) == TelephonyManager.CALL_STATE_OFFHOOK) {
            activity.showToast(activity.getString(R.string.rtv_opp_gsm_offhook));
            checkResult = -4;
        } else if (rtvType != -1) {//当前有在对话的状态
            switch (rtvState) {
                // The type is set but the stage is idle: the stale type is cleared and the result
                // stays 0.
                case -1:
                    rtvType = -1;
                    break;
                case 0:
                case 1:
                case 2:
                    // A call whose type is neither 0 nor 2, such as a conference, always reports
                    // busy, even for the same key.
                    if (!ArrayUtil.contains(rtvType, new int[]{0, 2})) {
                        checkResult = 2;
                        break;
                    }
                    // A single or video call already running on the same key reports 1, which
                    // createOrEnterChannel uses to reopen its screen.
                    checkResult = (chatHashKey != null && chatHashKey.equals(hashKey)) ?
                            1 :
                            2;
                    break;
                default:
                    checkResult = -1;
                    break;
            }
        }

        return checkResult;
    }

    /**
     * Reloads the app's voice change setting, then sends it as sub-command 35.
     */
    public void sendVoiceTypeMessage(BaseActivity activity) {
        voiceType = mainApp.getVoiceChangeSetting();
        RealTimeVoicePM pm = RealTimeVoicePM.createWithSubCmd(35);
        pm.setOffset(voiceType);
        activity.registerProcessMessage(pm);
    }

    /**
     * Returns with a toast when the network status is 0 or the user is banned from speaking.
     * Returns silently when there is no user data. Only then does it call checkEnterResult.
     */
    public void createOrEnterChannel(BaseActivity activity, String hashKey, int option) {
        if (activity.getMainApp().getNetworkStatus().getStatus() == 0) {
            activity.showToast(activity.getString2(R.string.net_error_please_check));
            return;
        }
        UserViewData viewData = activity.getMainApp().getUserViewData();
        if (viewData == null) {
            return;
        }
        if (viewData.isBanSpeak()) {
            activity.showToastRes(R.string.you_already_ban_speak);
            return;
        }
        int enterType = checkEnterResult(activity, hashKey, option);

        TaltevanLog.info("realTimeVoice ", "RTVStateMgr(createOrEnterRtvChannel) :m_curRTVType=" + rtvType
                + ",m_curRTVState=" + rtvState
                + ",_enterType=" + enterType);

        switch (enterType) {
            case 0://加入或者创建会话
                // Types 0 and 2 set type, stage 0 and key before opening their screen, so the new
                // screen reads the calling-out state.
                switch (option) {
                    case 0:
                        rtvType = option;
                        rtvState = 0;
                        chatHashKey = hashKey;
                        ActivitySwitcher.openRTVSingle(activity);
                        break;
                    // A conference leaves the state unchanged here. With no key it opens member
                    // selection to build a new conference; with a key it opens the conference
                    // calling screen.
                    case 1:
                        if (TextUtils.isEmpty(hashKey)) {//创建多人语音对话
                            ActivitySwitcher.openSelectMember(activity, new CreateRTVConferenceItem());
                        } else {
                            ActivitySwitcher.openRTVConferenceCalling(activity);
                        }
                        break;
                    case 2:
                        rtvType = option;
                        rtvState = 0;
                        chatHashKey = hashKey;
                        ActivitySwitcher.openVideoCall(activity, hashKey);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                activity.showToast(activity.getString2(R.string.rtv_is_busy));
                break;
            // Only a single call reopens its screen; an existing video call on the same key does
            // nothing.
            case 1:
                if (option == 0) {
                    ActivitySwitcher.openRTVSingle(activity);
                }
                break;
            // Negative results end silently here; the -4 case has already shown its toast.
            default:
                break;
        }
    }

    /**
     * Shows nothing, and never calls the callback, unless the activity is one of the three call
     * screens.
     */
    public void showRecordPermissionDialog(final BaseActivity activity, final RecordPermissionCallback callback) {
        if (activity != null
                && (activity instanceof RTVConferenceCallingActivity
                || activity instanceof RTVSingleActivity
                || activity instanceof VideoCallActivity)) {
            // Marked denied before the dialog shows, so float windows stay blocked whichever
            // button is chosen.
            setPermissionDenied(true);
            new DialogBuilder(activity)
                    .setStyle(0)
                    .setMessage(R.string.has_no_permission_to_record)
                    .setPositiveButton(R.string.settings, new ButtonClickListener() {
                        @Override
                        public boolean onClick(Dialog dlg) {
                            // The callback gets true before the general settings screen opens, not
                            // after the permission is granted.
                            callback.onPermissionResult(true);
                            Intent intent = new Intent("android.settings.SETTINGS");
                            activity.startActivity(intent);
                            return true;
                        }
                    })
                    .setNegativeButton(R.string.cancel, new ButtonClickListener() {
                        @Override
                        public boolean onClick(Dialog dlg) {
                            callback.onPermissionResult(false);
                            return true;
                        }
                    }).show();
        }
    }

    /**
     * The menu opens on the current type and toggle. Selecting a type sends sub-command 35, and
     * toggling try-voice sends sub-command 36. The field is updated before the message, so
     * reopening the menu shows the new choice.
     */
    public void showVoiceMenu(final WeakReference<BaseActivity> activityRef) {
        List<VoiceItem> items = buildVoiceMenuItems();

        VoiceChangeMenu.show(activityRef.get(),
                items,
                voiceEnabled,
                new VoiceChangeMenu.VoiceListener() {
                    @Override
                    public void onVoiceSelected(int type) {
                        // Drops the choice when the screen has gone, leaving voiceType unchanged.
                        if (RefUtil.isInvalid(activityRef)) {
                            return;
                        }
                        voiceType = type;
                        RealTimeVoicePM pm = RealTimeVoicePM.createWithSubCmd(35);
                        pm.setOffset(type);
                        activityRef.get().registerProcessMessage(pm);
                    }

                    @Override
                    public void onTryVoiceChanged(boolean locked) {
                        if (RefUtil.isInvalid(activityRef)) {
                            return;
                        }
                        voiceEnabled = locked;
                        RealTimeVoicePM pm = RealTimeVoicePM.createWithSubCmd(36);
                        pm.setLocked(locked);
                        activityRef.get().registerProcessMessage(pm);
                    }

                    @Override
                    public void onConfirm() {
                        // Confirmation only posts event 2 with no arguments; the choices have
                        // already been sent.
                        EventBus.getInstance().post(2, new Object[0]);
                    }
                });
    }

    /**
     * The five voice types 0 to 4 in menu order; the one equal to voiceType is marked selected.
     */
    private List<VoiceChangeMenu.VoiceItem> buildVoiceMenuItems() {
        List<VoiceItem> items = new ArrayList<>();
        addVoiceMenuItem(0, R.string.original_voice, R.drawable.normal_voice, R.drawable.normal_voice_selected, items);
        addVoiceMenuItem(1, R.string.old_uncle_voice, R.drawable.old_uncle, R.drawable.old_uncle_selected, items);
        addVoiceMenuItem(2, R.string.luo_li_voice, R.drawable.luo_li, R.drawable.luo_li_selected, items);
        addVoiceMenuItem(3, R.string.ghost_voice, R.drawable.ghost, R.drawable.ghost_selected, items);
        addVoiceMenuItem(4, R.string.robot_voice, R.drawable.robot, R.drawable.robot_selected, items);
        return items;
    }

    private void addVoiceMenuItem(int type, int title_res, int icon_res, int icon_sel_res, List<VoiceItem> items) {
        boolean selected = voiceType == type;
        items.add(new VoiceItem(type,
                selected,
                title_res,
                icon_res,
                icon_sel_res));
    }

    /**
     * Records for 500 ms into a temporary file and reports whether anything was captured. The
     * result comes asynchronously through the callback. `new Handler()` binds to the calling
     * thread's Looper, so this must be called on a thread that has one.
     */
    @SuppressLint("HandlerLeak")
    public void checkRecordPermission(BaseActivity activity, final PermissionCheckCallback callback) {
        final String filePath = activity.getMainApp().getFileUtils().getDirectory("U_AUD") + "temp.amr";
        final AudioRecorder recorder = new AudioRecorder();
        final Handler handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                recorder.stop();
                boolean hasPermission = recorder.hasRecorded();
                TaltevanLog.debug("realTimeVoice checkPermission = success =" + hasPermission);
                callback.onPermissionResult(hasPermission);
                FileUtils.delete(filePath);
            }
        };
        try {
            TaltevanLog.debug("realTimeVoice checkPermission start 0");
            recorder.start(filePath);//开始录音
            TaltevanLog.info("realTimeVoice ", "测试 RTVStateMgr(checkPermission) :start 1 ");
            handler.sendEmptyMessageDelayed(0, 500L);
            TaltevanLog.info("realTimeVoice ", "测试 RTVStateMgr(checkPermission) :start 2 ");
        } catch (Exception e) {
            TaltevanLog.error("realTimeVoice ", e);
            try {
                recorder.stop();
            } catch (Exception stopError) {
                TaltevanLog.error("realTimeVoice ", stopError);
            }
            FileUtils.delete(filePath);
            callback.onPermissionResult(false);
        }
    }

    /**
     * applyRtvState posts the idle notification first, so observers notified then still see the
     * old key, calling list and parameters, which are cleared only after it.
     */
    public void resetAll() {
        applyRtvState(-1, -1);
        // Leaves an empty string rather than null; checkEnterResult's key comparison then fails
        // for any non-empty key.
        chatHashKey = "";
        floatForbidden = false;
        floatMode = 2;
        // Float windows stay blocked after a reset until setPermissionDenied(false) is called.
        permissionDenied = true;
        voiceParams = null;
        callingList.clear();
        conferenceActive = false;
        permissionDenied = true;
        voiceEnabled = false;
        // voiceType is reloaded from the app setting rather than set to 0, so the next menu opens
        // on the saved voice.
        voiceType = mainApp.getVoiceChangeSetting();
    }

    /**
     * Existing entries keep their kind; only a missing key is added, as kind 1.
     */
    private void addCallingItem(String hashKey) {
        if (!callingList.containsKey(hashKey)) {
            TypedListOption cell = new TypedListOption(hashKey);
            cell.setKind((byte) 1);
            callingList.put(hashKey, cell);
        }
    }

    /** The calling list's item of hashKey, added (as calling) when missing. */
    public TypedListOption getCallingItem(String hashKey) {
        addCallingItem(hashKey);
        return callingList.get(hashKey);
    }

    /**
     * The close stamp feeds the two-second guard in checkEnterResult. The base ObservableManager
     * is reset before resetAll, so resetAll's own notification goes out after that base reset.
     */
    public void cleanAllData() {
        TaltevanLog.wtf("debugTest", "YGD RTVStateMgr(cleanAllData) : ");
        lastCloseTime = TimeUtil.getElapsedMillis();
        super.reset();
        resetAll();
    }

    /**
     * Listens for command 14, call process messages, and command 2, group member info. Both
     * listeners change the fields shared with the call screens.
     */
    public void registerMessageHandlers(BaseActivity activity) {

        activity.registerCmdListener(14,
                new MessageHandlers.MessageHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        RealTimeVoicePM rtvpm = RealTimeVoicePM.fromBundle(msg.getData());
                        int cmd = rtvpm.getSubCMD();

                        StringBuilder builder = new StringBuilder("realTimeVoice " + "RTVStateMgr(onBackGroundMsg) cmd=" + cmd);

                        switch (cmd) {
                            case 1:
                                // An invitation: the call screen of its type opens on who calls.
                                applyRtvState(rtvpm.getSlot(), 1);
                                // Stored after applyRtvState has already notified, so observers of
                                // that notification see the previous key. openCallScreen reads
                                // this key for the video screen.
                                chatHashKey = rtvpm.getPositionString();
                                openCallScreen(activity);
                                break;
                            case 4:
                                // the call ended, also while its screen is closed
                                if (rtvpm.getVolume() == -1) {
                                    // Any other volume value leaves the call state untouched.
                                    resetAll();
                                }
                                break;
                            case 22:
                                // a tap on the floating window: the call screen of its type opens
                                openCallScreen(activity);
                                break;
                            // Rebuilds the list from scratch: own key as kind 1, then each listed
                            // name with its own state byte. A listed own key overwrites the own
                            // entry's kind, and the placeholder is added when fewer than nine
                            // entries remain.
                            case 11: {
                                int size = rtvpm.getCount();
                                callingList.clear();//清空
                                UserViewData viewData = mainApp.getUserViewData();
                                if (viewData != null) {
                                    addCallingItem(viewData.getKey());
                                } else {
                                    TaltevanLog.error("mirror_zh", "RTVStateMgr:onBackGroundMsg:502: viewData = null");
                                }
                                for (int i = 0; i < size; i++) {
                                    String hashKey = rtvpm.getNameAt(i);
                                    TypedListOption option = new TypedListOption(hashKey);
                                    option.setKind(rtvpm.getByteAt(i));
                                    callingList.put(hashKey, option);
                                }
                                if (callingList.size() < 9) {
                                    addCallingItem(VoiceEffectUtil.DEFAULT_TAG);
                                }
                                updateCallingListFlag();
                            }
                            break;
                            // Mode 0 adds members, mode 1 removes them and mode 2 changes their
                            // state; any other mode changes nothing. Observers hear only when an
                            // entry actually changed.
                            case 12:
                                byte opt = rtvpm.getMode();
                                int size = rtvpm.getCount();
                                builder.append(",size=").append(size).append(",opt=").append(opt).append("[");
                                boolean isChange = false;
                                if (opt == 0) {//添加成员
                                    // The placeholder is removed before counting, so new members
                                    // take its slot. Example: 7 members plus placeholder, add 2,
                                    // gives 9 members and no placeholder.
                                    callingList.remove(VoiceEffectUtil.DEFAULT_TAG);
                                    for (int i = 0; i < size; i++) {
                                        String hashKey = rtvpm.getNameAt(i);
                                        builder.append(",hashKey=").append(hashKey);
                                        if (!callingList.containsKey(hashKey)) {
                                            TypedListOption item = new TypedListOption(hashKey);
                                            builder.append(",mRTVMemList.size()=").append(size).append(",size=").append(size);
                                            // New members enter as kind 0, while addCallingItem
                                            // uses kind 1.
                                            item.setKind((byte) 0);
                                            callingList.put(hashKey, item);
                                            isChange = true;
                                        }
                                    }
                                    if (callingList.size() < 9) {
                                        addCallingItem(VoiceEffectUtil.DEFAULT_TAG);
                                    }
                                    builder.append("]");
                                } else if (opt == 1) {//移除成员
                                    for (int i = 0; i < size; i++) {
                                        String hashKey = rtvpm.getNameAt(i);
                                        if (callingList.containsKey(hashKey)) {
                                            callingList.remove(hashKey);
                                            // The placeholder comes back only when it is missing
                                            // and the list is below nine. Example: 9 members,
                                            // remove 1, gives 8 members plus the placeholder.
                                            if (!callingList.containsKey(VoiceEffectUtil.DEFAULT_TAG)) {
                                                if (callingList.size() < 9) {
                                                    addCallingItem(VoiceEffectUtil.DEFAULT_TAG);
                                                }
                                            }
                                            isChange = true;
                                        }
                                    }
                                } else if (opt == 2) {//改变成员状态
                                    // Only members already in the list get the new state byte;
                                    // unknown keys are skipped.
                                    for (int i = 0; i < size; i++) {
                                        String hashKey = rtvpm.getNameAt(i);
                                        byte state = rtvpm.getByteAt(i);
                                        if (callingList.containsKey(hashKey)) {
                                            callingList.get(hashKey).setKind(state);
                                            builder.append(",hashKey=").append(hashKey).append(",state=").append(state);
                                            isChange = true;
                                        }
                                    }
                                }
                                if (isChange)
                                    updateCallingListFlag();
                                break;
                            // Any non-zero kind ends the call state completely, float mode
                            // included; 0 is ignored.
                            case 28: {
                                int state = rtvpm.getKind();
                                if (state != 0) {
                                    mainApp.getRtvStateMgr().setFloatMode(2);
                                    mainApp.getRtvStateMgr().resetAll();
                                }
                                break;
                            }
                            // Replaces any earlier parameters: address and port come from the
                            // message under keys "18/" and "20/", and the user id from the current
                            // user.
                            case 27:
                                TaltevanLog.info("VIDEO_CALL", "VideoCallView(onBackGroundMsg) : SUB_VC_PARAMS");
                                voiceParams = new VideoCallSdk.Params();
                                voiceParams.address = rtvpm.getString("18/");
                                voiceParams.port = rtvpm.getInt("20/");
                                voiceParams.userId = String.valueOf(mainApp.getUserViewData().getUserId());
                                break;
                            default:
                                break;
                        }

                        TaltevanLog.debug(builder.toString());

                    }
                });

        // Entries of the group info message are matched to the calling list by hash key. Keys not
        // in the list are ignored.
        activity.registerCmdListener(2,
                new MessageHandlers.MessageHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        GroupInfoProcess gipm = GroupInfoProcess.fromBundle(msg.getData());
                        // The message's option value is used as the entry count.
                        int count = gipm.getOption();
                        for (int i = 0; i < count; i++) {
                            String hashKey = gipm.getEntryText(i);
                            if (!callingList.containsKey(hashKey)) {
                                continue;
                            }
                            switch (gipm.getSubCMD()) {
                                // Sub-command 3 copies the member's profile fields into the list
                                // item, marks it disabled and asks observers to redraw only that
                                // member.
                                case 3:
                                    TypedListOption optionPm = callingList.get(hashKey);
                                    optionPm.setText(gipm.getThirdText(i));
                                    optionPm.setSubtitle(gipm.getTextA16(i));
                                    optionPm.setDigitId(gipm.getDigitId(i));
                                    optionPm.setSignature(gipm.getTextA9(i));
                                    optionPm.setTitle(gipm.getIconUrl(i));
                                    optionPm.setFourthNumber(gipm.getFourthNumber(i));
                                    optionPm.setTitle2(gipm.getTextA11(i));
                                    optionPm.setDisabled(true);
                                    notifyCallingKey(hashKey);
                                    break;
                                default:
                                    break;
                            }
                            continue;
                        }
                    }
                });
    }

    /** Opens the call screen of the call's type. */
    private void openCallScreen(BaseActivity activity) {
        if (rtvType == 0) {
            ActivitySwitcher.openRTVSingle(activity);
        } else if (rtvType == 2) {
            ActivitySwitcher.openVideoCall(activity, chatHashKey);
        } else {
            // Any other type, -1 included, opens the conference calling screen.
            ActivitySwitcher.openRTVConferenceCalling(activity);
        }
    }

    public void setCallTitle(String title) {
        callTitle = title;
    }

    public String getCallTitle() {
        return callTitle;
    }

    public boolean isConferenceActive() {
        return conferenceActive;
    }

    public void setConferenceActive(boolean active) {
        conferenceActive = active;
    }

}
