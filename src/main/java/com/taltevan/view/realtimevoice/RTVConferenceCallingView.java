/*
 * Runs the screen for a real-time voice conference call. It shows either a member grid or a single
 * group header depending on the call type held by rtvManager. It turns button presses into
 * RealTimeVoicePM messages sent through the hosting activity. setActivity must run before
 * onCreateView, because it creates rtvManager, hintManager, uiHandler and the listeners that the
 * rest of the class reads; newInstance does this. Command listeners registered in registerHandlers
 * apply incoming mute, mic, record, speaker, signal and group-info updates. While recording, a
 * Timer posts message 0 to uiHandler every second, and release tears the listeners, timer, handler
 * and hint manager down.
 */
package com.taltevan.view.realtimevoice;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.realtimevoice.RTVConferenceCallingActivity;
import com.taltevan.adapter.ConferenceMemberAdapter;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.HintManager;
import com.taltevan.network.ConnectionStateListener;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.RealTimeVoicePM;
import com.taltevan.processPM.SpeakingPM;
import com.taltevan.realTimeVoice.RTVStateMgr;
import com.taltevan.view.BaseView;
import com.taltevan.viewData.ListOption;
import com.taltevan.viewData.TypedListOption;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.WaveAnimator;
import com.taltevan.widget.WaveView;
import com.taltevan.widget.listener.DeviceListListener;
import com.taltevan.widget.rtv.buttons.RTVBottomButtons;
import com.taltevan.widget.rtv.buttons.RTVButtonListener;

import im.taltevan.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The isMute, isMic and isRecording flags are local mirrors of the toggle buttons: presses flip
 * them, and sub-command 10 of command 14 overwrites all three from the incoming message.
 */
public class RTVConferenceCallingView extends BaseView {

    private ImageView backImage = null;
    private GridView memberGrid = null;
    private TextView hintText = null;
    private TextView callHintText = null;
    private TextView nameText = null;
    private ImageView signalImage = null;
    private ImageView headImage = null;
    private TextView signalHintText = null;
    /**
     * One drawable is shared by the on and off steps of the record blink; only its alpha changes,
     * between 255 and 0.
     */
    private Drawable dotDrawable = null;

    private RTVBottomButtons bottomButtons = null;
    private ConferenceMemberAdapter memberAdapter = null;

    private boolean isMute = false;
    private boolean isMic = false;
    private boolean isRecording = false;
    /**
     * Set by speaking sub-command 1 and read when the call ends, to decide whether the feedback
     * screen can open.
     */
    private String peerName = null;
    /**
     * Created in setActivity on the calling thread's looper. The timer thread and the permission
     * callback post to it, and release nulls it so later posts are dropped.
     */
    private Handler uiHandler = null;
    private Timer timer = null;
    private RTVStateMgr rtvManager = null;
    /**
     * Built only for call type 1, keyed by the chat hash key; otherwise it stays null and
     * group-info replies are all skipped.
     */
    private ListOption callData = null;
    private HintManager hintManager = null;
    private RTVConferenceCallingActivity rtvActivity = null;
    private ConnectionStateListener stateListener = null;

    /**
     * The layout id set here is what super.onCreateView inflates.
     */
    public RTVConferenceCallingView() {
        setLayoutId(R.layout.rtv_conference_calling);
    }

    /**
     * setActivity runs here, before any onCreateView, so rtvManager is non-null when the view is
     * built.
     */
    public static RTVConferenceCallingView newInstance(BaseActivity _activity) {
        RTVConferenceCallingView _view = new RTVConferenceCallingView();
        _view.setActivity(_activity);
        return _view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Each new view starts with the denied flag cleared; refuse and hang-up set it back to
        // true before leaving.
        rtvManager.setPermissionDenied(false);
        backImage = (ImageView) rootView.findViewById(R.id.backIv);
        hintText = (TextView) rootView.findViewById(R.id.tv_hint);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        headImage = (ImageView) rootView.findViewById(R.id.iv_head);
        memberGrid = (GridView) rootView.findViewById(R.id.gv_list);
        signalImage = (ImageView) rootView.findViewById(R.id.signalIv);
        callHintText = (TextView) rootView.findViewById(R.id.callHintTv);
        signalHintText = (TextView) rootView.findViewById(R.id.signalHintTv);
        bottomButtons = (RTVBottomButtons) rootView.findViewById(R.id.bottomButtons);
        WaveView _waveView = (WaveView) rootView.findViewById(R.id.waveView);
        // The wave animator is started and not kept in a field, so nothing here stops it.
        WaveAnimator _anim = new WaveAnimator(_waveView);
        _anim.start();
        dotDrawable = ContextCompat.getDrawable(rtvActivity, R.drawable.dot_red);
        // The adapter is built over rtvManager's calling list; later changes to that list arrive
        // through the listener registered in setActivity.
        memberAdapter = new ConferenceMemberAdapter(rtvActivity, memberGrid, rtvManager.getCallingList());
        memberGrid.setAdapter(memberAdapter);
        bindListeners();
        // Call type -1 leaves through backWithRelease, but the rest of this method still runs and
        // returns the root view.
        if(rtvManager.getCallType() == -1) {
            rtvActivity.backWithRelease();
        }
        updateViewVisibility();
        // Permission check states 0 and 2 start with every button disabled; they are enabled again
        // when uiHandler gets message 1 with arg1 1 from checkRecordSpace.
        if(rtvManager.getPermissionCheckState() == 2 || rtvManager.getPermissionCheckState() == 0) {
            bottomButtons.setAllBtnEnable(false);
        }
        return rootView;
    }

    private void bindListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rtvActivity.backWithRelease();
            }
        });
        // Each button callback builds a RealTimeVoicePM with its own sub-command and passes it to
        // registerProcessMessage; sub-command 5 carries mode 1, 2 or 3 for accept, refuse and
        // hang-up.
        bottomButtons.setClickListener(new RTVButtonListener() {
            @Override
            public void onMuteClick() {
                // The flag is flipped before sending, so the message carries the new value. For
                // example, false becomes true, muted=true is sent, the local member's kind becomes
                // 3, and hint 3 is shown.
                isMute = !isMute;
                RealTimeVoicePM _pm = RealTimeVoicePM.createWithSubCmd(0);
                _pm.setMuted(isMute);
                rtvActivity.registerProcessMessage(_pm);
                updateMuteState(isMute);
                if(isMute) {
                    hintManager.hint(3).show();
                }
            }

            @Override
            public void onMicClick() {
                // Hint 4 is shown only when the flag turns on; turning it off sends enabled=false
                // with no hint.
                isMic = !isMic;
                RealTimeVoicePM _micPM = RealTimeVoicePM.createWithSubCmd(3);
                _micPM.setEnabled(isMic);
                rtvActivity.registerProcessMessage(_micPM);
                if(isMic) {
                    hintManager.hint(4).show();
                }
            }

            @Override
            public void onRefuseClick() {
                RealTimeVoicePM _pm = RealTimeVoicePM.createWithSubCmd(5);
                _pm.setMode((byte) 2);
                rtvActivity.registerProcessMessage(_pm);
                // Unlike hang-up, refusing marks permission denied but leaves rtvManager's data
                // uncleared before leaving.
                rtvManager.setPermissionDenied(true);
                rtvActivity.backWithRelease();
            }

            @Override
            public void onRecordClick() {
                // A label is attached only when recording starts. For call type 1 it is the
                // group's record name; otherwise it is the local nickname, or an empty string when
                // there is no user data. Stopping sends active=false with no label, and
                // updateRecordTimer then starts or stops the blink.
                isRecording = !isRecording;
                RealTimeVoicePM _pm = RealTimeVoicePM.createWithSubCmd(32);
                _pm.setActive(isRecording);
                if(isRecording) {
                    String _label;
                    if (rtvManager.getCallType() == 1) {
                        _label = callData.getRecordName();
                    } else {
                        UserViewData userViewData = rtvActivity.getMainApp().getUserViewData();
                        _label = userViewData != null ? userViewData.getNickname() : "";
                    }
                    _pm.setLabel(_label);
                    rtvActivity.showToastRes(R.string.local_record_file_will_save_in_setting);
                }
                rtvActivity.registerProcessMessage(_pm);
                updateRecordTimer();
            }

            @Override
            public void onAcceptClick() {
                // A network status of 0 only shows a toast and sends nothing. Otherwise the accept
                // is sent and the accept button is disabled, so a second tap cannot send it again.
                if(rtvActivity.getMainApp().getNetworkStatus().getStatus() == 0) {
                    rtvActivity.showToast(rtvActivity.getString2(R.string.fail_to_connect_net));
                } else {
                    RealTimeVoicePM _pm = RealTimeVoicePM.createWithSubCmd(5);
                    _pm.setMode((byte) 1);
                    rtvActivity.registerProcessMessage(_pm);
                    rtvManager.setFloatForbidden(true);
                    bottomButtons.setAcceptBtnEnable(false);
                    rtvActivity.setVolumeControlStream(0);
                }
            }

            @Override
            public void onHangUpClick() {
                RealTimeVoicePM _pm = RealTimeVoicePM.createWithSubCmd(5);
                _pm.setMode((byte) 3);
                rtvActivity.registerProcessMessage(_pm);
                rtvManager.setPermissionDenied(true);
                // Data is cleaned before backWithRelease so the activity's release sees an emptied
                // manager.
                rtvManager.cleanAllData();
                rtvActivity.backWithRelease();
            }

            @Override
            public void onChangeVoiceClick() {
                // The menu receives only a weak reference to the activity.
                rtvManager.showVoiceMenu(new WeakReference<BaseActivity>(rtvActivity));
            }
        });
    }

    /**
     * Looks up the local user's entry in the calling list by key. It sets kind 3 when muted and 1
     * otherwise, then asks the adapter to redraw that key with message 1. It does nothing when
     * there is no user data or the user is not in the list.
     */
    private void updateMuteState(boolean _value) {
        UserViewData _localMember = rtvActivity.getMainApp().getUserViewData();
        if(_localMember != null) {
            TypedListOption _localMemberOption = rtvManager.getCallingItem(_localMember.getKey());
            if(_localMemberOption != null) {
                _localMemberOption.setKind(_value ? (byte) 3 : (byte) 1);
                memberAdapter.sendMessage(_localMemberOption.getKey(), 1);
            }
        }
    }

    /**
     * Any running timer is cancelled before a new one starts, so only one ticks at a time. The
     * first tick fires at once, then one every 1000 ms. The handler is copied to a local so that a
     * release between the null check and the send cannot null it mid-use.
     */
    private void updateRecordTimer() {
        if(isRecording) {
            if(timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Handler _handler = uiHandler;
                    if(_handler != null) {
                        _handler.obtainMessage(0).sendToTarget();
                    }
                }
            }, 0L, 1000L);
        } else {
            if(timer != null) {
                timer.cancel();
            }
            timer = null;
        }
    }

    /**
     * Acts only for call type 1. An empty chat key leaves the screen; otherwise it requests group
     * info with sub-command 5, answered by the command 2 listener, and meanwhile shows whatever
     * callData already holds.
     */
    @Override
    public void refreshView() {
        if(rtvManager.getCallType() == 1) {
            String _userId = rtvManager.getChatHashKey();
            if(TextUtils.isEmpty(_userId)) {
                rtvActivity.backWithRelease();
            } else {
                GroupInfoProcess _pm = GroupInfoProcess.createWithText(5, _userId);
                rtvActivity.registerProcessMessage(_pm);
                if(callData != null) {
                    callData.loadImage(rtvActivity, headImage);
                    nameText.setText(callData.getDisplayText());
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Sub-command 22 is registered before super.onResume runs.
        RealTimeVoicePM _readMessage = RealTimeVoicePM.createWithSubCmd(22);
        baseActivity.registerProcessMessage(_readMessage);
        super.onResume();
    }

    @Override
    public void onStop() {
        // Leaving the foreground asks the manager to show float window 1.
        rtvManager.showFloatWindow(1);
        super.onStop();
    }

    @Override
    public void setActivity(BaseActivity _activity) {
        // The identity check makes repeat calls with the same activity a no-op, so listeners are
        // added once per activity. The cast requires an RTVConferenceCallingActivity and throws
        // ClassCastException for any other BaseActivity.
        if(rtvActivity != _activity) {
            rtvActivity = (RTVConferenceCallingActivity) _activity;
            rtvManager = rtvActivity.getMainApp().getRtvStateMgr();
            // The listener is registered under the same key that release removes. The adapter null
            // checks matter because this runs before onCreateView creates the adapter.
            rtvManager.addListener("notify_rtv_calling_list", new DeviceListListener() {

                @Override
                public void onChanged(boolean _mainChange) {
                    if(memberAdapter != null) {
                        memberAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onItemChanged(int _changePos, int kind, String _changedKey) {
                    if(memberAdapter != null) {
                        memberAdapter.sendMessage(_changedKey, 1);
                    }
                }
            });
            // Only a hint at position 0 is written into hintText. The null checks cover hints that
            // arrive before the view exists.
            hintManager = new HintManager(rtvActivity, new HintManager.HintListener() {
                @Override
                public void onShowHint(int _hintPos, String _hintText) {
                    if (_hintPos == 0 && hintText != null) {
                        hintText.setVisibility(View.VISIBLE);
                        hintText.setText(_hintText);
                    }
                }

                @Override
                public void onHideHint() {
                    if (hintText != null) {
                        hintText.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // Network state 0 shows hint 1 and state 3 cancels hints; every other state leaves the
            // current hint as it is.
            stateListener = new ConnectionStateListener() {
                @Override
                public void onStateChange(int _oldState, int _newState) {
                    AppLog.debug("realTimeVoice  OnStateChange  _oldState=" + _oldState + ", _newState=" + _newState);
                    if (hintManager != null) {
                        if (_newState == 0) {
                            hintManager.hint(1).show();
                        } else if (_newState == 3) {
                            hintManager.cancel();
                        }
                    }
                }
            };

            // Message 0 is the recording blink tick; message 1 carries the permission result in
            // arg1, where 1 means passed and 2 means denied. Returning false lets the Handler's
            // own handleMessage run afterwards.
            uiHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch(msg.what) {
                        case 0:
                            // blink the red dot beside the call hint while recording
                            callHintText.setCompoundDrawablePadding(15);
                            dotDrawable.setAlpha(255);
                            callHintText.setCompoundDrawablesWithIntrinsicBounds(dotDrawable, null, null, null);
                            // With ticks every 1000 ms and the dot cleared after 300 ms, the dot
                            // shows for about 300 ms of each second.
                            callHintText.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dotDrawable.setAlpha(0);
                                    callHintText.setCompoundDrawablesWithIntrinsicBounds(dotDrawable, null, null, null);
                                }
                            }, 300L);
                            break;
                        case 1:
                            if(rtvActivity != null) {
                                switch(msg.arg1) {
                                    case 1:
                                        // Call type 0 sends the keys of the calling list. Type 1
                                        // sends a null list with the third argument 1. Type 2
                                        // sends nothing but still gets its buttons enabled.
                                        switch (rtvManager.getCallType()) {
                                            case 0:
                                                ArrayList<String> _memberList = new ArrayList<String>(rtvManager.getCallingList().keys());
                                                rtvManager.sendMemberList(rtvActivity, 1, 0, _memberList);
                                                break;
                                            case 1:
                                                rtvManager.sendMemberList(rtvActivity, 1, 1, null);
                                                break;
                                        }
                                        bottomButtons.setAllBtnEnable(true);
                                        // msg.what is 1 in this branch, so float mode becomes 1
                                        // after checkRecordSpace had set it to 0.
                                        rtvManager.setFloatMode(msg.what);
                                        break;
                                    case 2:
                                        // A denied check goes to the exit dialog, and the float
                                        // mode is likewise set to 1.
                                        confirmExit();
                                        rtvManager.setFloatMode(msg.what);
                                        break;
                                    default:
                                        break;
                                }
                            } break;
                    }
                    return false;
                }
            });
            // Removed again in release, which needs rtvActivity still set to reach the network
            // status.
            rtvActivity.getMainApp().getNetworkStatus().addStateListener(stateListener);
            // Call type 2 skips the storage and permission check entirely.
            if(rtvManager.getCallType() != 2) {
                checkRecordSpace();
            }
            // callData is created once; a later setActivity with a different activity keeps the
            // existing one.
            if(rtvManager.getCallType() == 1 && callData == null) {
                callData = new ListOption(rtvManager.getChatHashKey());
            }
            super.setActivity(_activity);
        }
    }

    private void updateViewVisibility() {
        // Type 1 shows the head image and name, hides the grid, and uses button layout 1. Other
        // types show the grid with layout 0, and only type 2 shows the signal icon and its hint.
        headImage.setVisibility(rtvManager.getCallType() == 1 ? View.VISIBLE : View.GONE);
        memberGrid.setVisibility(rtvManager.getCallType() == 1 ? View.GONE : View.VISIBLE);
        nameText.setVisibility(rtvManager.getCallType() == 1 ? View.VISIBLE : View.GONE);
        bottomButtons.setLayoutMode(rtvManager.getCallType() == 1 ? 1 : 0);
        signalImage.setVisibility(rtvManager.getCallType() == 2 ? View.VISIBLE : View.GONE);
        signalHintText.setVisibility(rtvManager.getCallType() == 2 ? View.VISIBLE : View.GONE);
        hintText.setVisibility(View.INVISIBLE);
        // Call types other than 0, 1 and 2 leave callHintText unchanged.
        switch(rtvManager.getCallType()) {
            case 0:
                callHintText.setText(R.string.wait_other_join_conference);
                break;
            case 1:
                callHintText.setText(R.string.invite_you_join_rtv_meeting);
                break;
            case 2:
                callHintText.setText(R.string.rtv_connecting);
                break;
        }
    }


    /**
     * Works only when the permission check state is 2, and resets float mode to 0 first. The
     * free-space threshold is compared in whatever unit getAvailableSpace returns. The
     * asynchronous callback checks uiHandler because release may already have cleared it.
     */
    private void checkRecordSpace() {
        if(rtvManager.getPermissionCheckState() == 2) {
            rtvManager.setFloatMode(0);
            long _freeSize = rtvActivity.getMainApp().getFileUtils().getAvailableSpace();
            AppLog.debug("realTimeVoice rtv checkPermission _freeSize = " + _freeSize);
            // with little free space the permission check is skipped and treated as passed
            if (_freeSize < 1024L) {
                uiHandler.obtainMessage(1, 1, 0).sendToTarget();
            } else {
                rtvManager.checkRecordPermission(rtvActivity, new RTVStateMgr.PermissionCheckCallback() {
                    @Override
                    public void onPermissionResult(boolean _ok) {
                        if(uiHandler != null) {
                            uiHandler.obtainMessage(1, _ok ? 1 : 2, 0).sendToTarget();
                        }
                    }
                });
            }
        }
    }

    /**
     * When the dialog is not allowed: type 2 sends sub-command 5 mode 2, type 1 sends mode 3, type
     * 0 sends nothing, and all types clean data. When allowed, only type 0 cleans data. Every path
     * then calls backWithRelease.
     */
    private void confirmExit() {
        rtvManager.showRecordPermissionDialog(rtvActivity, new RTVStateMgr.RecordPermissionCallback() {
            @Override
            public void onPermissionResult(boolean _allow) {
                if(!_allow) {
                    if(rtvManager.getCallType() == 2) {
                        RealTimeVoicePM _pm = RealTimeVoicePM.createWithSubCmd(5);
                        _pm.setMode((byte) 2);
                        rtvActivity.registerProcessMessage(_pm);
                    } else if(rtvManager.getCallType() == 1) {
                        RealTimeVoicePM _pm = RealTimeVoicePM.createWithSubCmd(5);
                        _pm.setMode((byte) 3);
                        rtvActivity.registerProcessMessage(_pm);
                    }
                    rtvManager.cleanAllData();
                } else if(rtvManager.getCallType() == 0) {
                    rtvManager.cleanAllData();
                } rtvActivity.backWithRelease();
            }
        });
    }

    /**
     * Levels 3 and 4 map to rtv_state2 and level 5 to rtv_state3. Every other value, including 0
     * to 2 and anything above 5, keeps rtv_state1; for example, level 4 shows rtv_state2.
     */
    private void updateSignalIcon(int _level) {
        int _resourceId = R.drawable.rtv_state1;
        switch (_level) {
            case 3: case 4:
                _resourceId = R.drawable.rtv_state2;
                break;
            case 5:
                _resourceId = R.drawable.rtv_state3;
                break;
        }
        signalImage.setImageResource(_resourceId);
    }

    @Override
    public void release() {
        // The network listener must be removed before rtvActivity is nulled on the next step,
        // since the removal goes through the activity.
        if(stateListener != null) {
            rtvActivity.getMainApp().getNetworkStatus().removeStateListener(stateListener);
            stateListener = null;
        }
        // After this, uiHandler's message 1 branch sees a null activity and does nothing.
        rtvActivity = null;
        rtvManager.removeListener("notify_rtv_calling_list");
        memberAdapter.release();
        // The record timer is stopped before the handler is dropped.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        // Dropping the handler makes any permission callback that arrives later skip its post.
        uiHandler = null;
        if (hintManager != null) {
            hintManager.release();
            hintManager = null;
        }
        super.release();
    }

    @Override
    protected void registerHandlers() {
        // Command 14 carries RealTimeVoicePM sub-commands from the call service.
        rtvActivity.registerCmdListener(14, new MessageHandler() {
            @Override
            public void onMessage(Message msg) {
                RealTimeVoicePM _pm = RealTimeVoicePM.fromBundle(msg.getData());
                switch (_pm.getSubCMD()) {
                    case 2: {
                        // Feedback opens only when voice feedback is enabled and a peer name
                        // arrived earlier through speaking sub-command 1.
                        if (rtvActivity.getMainApp().isVoiceFeedbackEnabled() && !TextUtils.isEmpty(peerName)) {
                            ActivitySwitcher.openRTVFeedback(rtvActivity, 1, peerName);
                        }
                        rtvManager.cleanAllData();
                        rtvActivity.backWithRelease();
                    } break;
                    case 7:
                        // The switch goes through getRtvManager rather than rtvManager;
                        // updateViewVisibility then re-reads the call type to relayout.
                        rtvActivity.getMainApp().getRtvManager().switchCallType(1, 2);
                        updateViewVisibility();
                        break;
                    case 8:
                        confirmExit();
                        break;
                    case 9: {
                        // Non-empty text is toasted and shows hint 0, the only position that
                        // reaches hintText. Null or empty text cancels hints.
                        String _hintMessage = _pm.getMessageText();
                        if (_hintMessage != null && !_hintMessage.equals("")) {
                            rtvActivity.showToast(_hintMessage);
                            hintManager.hint(0).show();
                        } else {
                            hintManager.cancel();
                        }
                    } break;
                    case 10:
                        // Sub-command 10 resyncs all local state: button press states, the local
                        // member icon, and recording, which is on when the label is non-empty. It
                        // then starts or stops the timer to match.
                        isMute = _pm.isMuted();
                        isMic = _pm.isEnabled();
                        bottomButtons.setIsMutePress(isMute);
                        bottomButtons.setIsMicPress(isMic);
                        updateMuteState(isMute);
                        String _label = _pm.getLabel();
                        isRecording = !TextUtils.isEmpty(_label);
                        updateRecordTimer();
                        bottomButtons.setIsRecordPress(isRecording);
                        break;
                }
            }
        });
        // Command 42 carries SpeakingPM updates: signal level, peer name and active speakers.
        rtvActivity.registerCmdListener(42, new MessageHandler() {
            @Override
            public void onMessage(Message msg) {
                SpeakingPM _speakingPm = SpeakingPM.fromBundle(msg.getData());
                switch(_speakingPm.getSubCMD()) {
                    case 0:
                        // The level is applied only for call type 2, the only type that shows the
                        // signal icon.
                        if(rtvManager.getCallType() == 2) {
                            updateSignalIcon(_speakingPm.getSignalLevel());
                        }
                        break;
                    case 1:
                        // The peer name replaces the call hint text and is kept for the feedback
                        // screen.
                        peerName = _speakingPm.getPeerName();
                        callHintText.setText(peerName);
                        break;
                    case 2:
                        int _count = _speakingPm.getSpeakerCount();
                        for (int i = 0; i < _count; i++) {
                            // Each speaker id is turned into a key with HashKeys.makeKey(0, id),
                            // and the adapter is sent message 2 for that key.
                            String _key = HashKeys.makeKey(0, _speakingPm.getSpeakerId(i));
                            if(memberAdapter != null) {
                                memberAdapter.sendMessage(_key, 2);
                            }
                        }
                        break;
                }
            }
        });
        rtvActivity.registerCmdListener(2, new MessageHandler() {
            @Override
            public void onMessage(Message msg) {
                GroupInfoProcess _pm = GroupInfoProcess.fromBundle(msg.getData());
                // getOption is used as the number of entries to scan.
                int _count = _pm.getOption();
                for (int i = 0; i < _count; i++) {
                    String _gid = _pm.getEntryText(i);
                    // Entries whose key differs from callData's are skipped; with callData null,
                    // every entry is skipped.
                    if(callData == null || !callData.getKey().equals(_gid)) {
                        continue;
                    }
                    switch (_pm.getSubCMD()) {
                        // Only sub-command 3 copies the group fields, marks callData disabled, and
                        // redraws the head image and name.
                        case 3:
                            callData.setText(_pm.getThirdText(i));
                            callData.setTitle(_pm.getIconUrl(i));
                            callData.setCreator(_pm.getCreator(i));
                            callData.setMemberCount(_pm.getMemberCount(i));
                            callData.setNotice(_pm.getNotice(i));
                            callData.setRemark(_pm.getRemark(i));
                            callData.setGroupType(_pm.getGroupType(i));
                            callData.setDisabled(true);
                            callData.loadImage(rtvActivity, headImage);
                            nameText.setText(callData.getDisplayText());
                            break;
                    }
                    // This break leaves the for loop after the first matching entry, so any later
                    // entry with the same key is ignored.
                    break;
                }
            }
        });
    }
}
