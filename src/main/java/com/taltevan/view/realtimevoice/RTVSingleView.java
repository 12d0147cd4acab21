/*
 * Runs the one-to-one real-time voice call screen. It binds the layout's views and turns button
 * taps into RealTimeVoicePM requests that it registers with the activity. It redraws itself from
 * command listeners the activity calls for group info (2), call events (14) and speaking state
 * (42). setActivity must run before onCreateView, because it fetches the shared RTVStateMgr and
 * creates the network listener and HintManager that later steps use. Timer threads never touch
 * views; they post to the main-thread handler. finishCall is the shared exit for the back arrow,
 * the hang-up and refuse buttons, and the end-of-call timer.
 */
package com.taltevan.view.realtimevoice;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.realtimevoice.RTVSingleActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.network.ConnectionStateListener;
import com.taltevan.misc.HintManager;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.RealTimeVoicePM;
import com.taltevan.processPM.SpeakingPM;
import com.taltevan.realTimeVoice.RTVStateMgr;
import com.taltevan.view.BaseView;
import com.taltevan.viewData.ListOption;
import com.taltevan.widget.WaveAnimator;
import com.taltevan.widget.WaveView;
import com.taltevan.widget.rtv.buttons.RTVBottomButtons;
import com.taltevan.widget.rtv.buttons.RTVButtonListener;

import im.taltevan.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@ViewLayoutId(R.layout.rtv_calling)
public class RTVSingleView extends BaseView{
    private RTVSingleActivity activity = null;
    private TextView nameTv = null;
    private TextView hintTv = null;
    private ImageView headIv = null;
    private ImageView backIv = null;
    private ImageView signalIv = null;
    private TextView callHintTv = null;
    private TextView signalHintTv = null;
    private WaveAnimator waveController = null;
    private RTVBottomButtons bottomButtons = null;

    /**
     * Local copies of the mute, mic and recording toggles. Button taps flip them, and sub-command
     * 10 overwrites them so the pressed buttons follow the state the call reports.
     */
    private boolean isMuted = false;
    private boolean isMicOn = false;
    private boolean isRecording = false;

    /**
     * The chat key from the state manager. It matches group-info entries and is the only member
     * sent once permission is granted; if it is empty, setActivity leaves the screen.
     */
    private String peerName = "";
    /**
     * Loaded in onCreateView; the blink in handler case 2 relies on that having run.
     */
    private Drawable dotDrawable = null;

    private RTVStateMgr rtvManager = null;
    private ListOption contactData = null;

    /**
     * Fires every 1000 ms while recording. updateRecordTimer cancels the old timer before making a
     * new one, so at most one exists.
     */
    private Timer recordTimer = null;
    /**
     * A one-shot 1500 ms close timer armed by call-end sub-command 2. While it is non-null a close
     * is pending; handler case 3, sub-command 4 with volume 1, or onDestroyView clears it.
     */
    private Timer hintTimer = null;

    private HintManager hintPresenter = null;
    private ConnectionStateListener stateListener = null;

    // 0: signal level, 1: permission result, 2: recording dot blink, 3: close after the peer ended the call
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // arg2 carries the value the speaking listener packs as `voice`
                    // (obtainMessage(0, sender, voice)); arg1 is not read here.
                    int level = msg.arg2;
                    updateSignalIcon(level);
                    break;
                case 1:
                    // Maps true to 1 and false to 2, and the same number becomes the float mode.
                    // checkPermissions set the mode to 0, so it only leaves 0 once this result
                    // arrives.
                    int granted = (Boolean)msg.obj ? 1 : 2;
                    if(granted == 1) {
                        // Re-enables the buttons checkPermissions disabled, then sends a member
                        // list holding only the peer.
                        bottomButtons.setAllBtnEnable(true);

                        ArrayList<String> memberList = new ArrayList<>();
                        memberList.add(peerName);

                        rtvManager.sendMemberList(activity, 0, rtvManager.getRtvState(), memberList);
                    } else if(granted == 2) {
                        requestRecordPermission();
                    }
                    rtvManager.setFloatMode(granted);

                    TaltevanLog.debug("realTimeVoice  RealTimeVoiceView m_isHavePermission=" + granted);
                    break;
                case 2:
                    // On each tick the red dot is drawn at full alpha and hidden 300 ms later.
                    // With the 1000 ms timer, the dot shows for about 300 ms of every second.
                    callHintTv.setCompoundDrawablePadding(15);
                    dotDrawable.setAlpha(255);
                    callHintTv.setCompoundDrawablesWithIntrinsicBounds(dotDrawable, null, null,null);
                    callHintTv.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            dotDrawable.setAlpha(0);
                            callHintTv.setCompoundDrawablesWithIntrinsicBounds(dotDrawable, null, null,null);
                        }
                    }, 300);
                    break;
                case 3:
                    // Release-on-switch-out is set before finishCall starts the next screen.
                    // hintTimer is cleared afterwards so a later call-end event can arm a new one.
                    activity.setReleaseOnSwitchOut(true);
                    finishCall();

                    hintTimer = null;
                    break;
            }
            return false;
        }
    });

    /**
     * Calls setActivity before any lifecycle callback, so rtvManager and the hint helpers exist by
     * the time onCreateView runs.
     */
    public static RTVSingleView newInstance(BaseActivity _activity) {
        RTVSingleView instance = new RTVSingleView();
        instance.setActivity(_activity);
        return instance;
    }

    @Override
	public void onResume() {
        // Registers a sub-command 22 request each time the screen comes back to the foreground.
        RealTimeVoicePM pm = RealTimeVoicePM.createWithSubCmd(22);
        activity.registerProcessMessage(pm);

		super.onResume();
	}
    @Override
	public void onStop() {
        // Asks the state manager for float window mode 0 whenever the screen stops.
        rtvManager.showFloatWindow(0);

		super.onStop();
	}
    @Override
    public void setActivity(BaseActivity _activity) {
        // Passing the same activity again does nothing, so the listener and HintManager are not
        // created or registered twice.
        if(activity != _activity) {
            activity = (RTVSingleActivity) _activity;

            rtvManager = activity.getMainApp().getRtvStateMgr();

            stateListener = new ConnectionStateListener() {
                @Override
                public void onStateChange(int _oldState, int _newState) {
                    TaltevanLog.debug("realTimeVoice  OnStateChange  _oldState=" + _oldState + ", _newState=" + _newState);
                    if(hintPresenter != null) {
                        // Network state 0 disables accept and shows hint 1, and state 3 re-enables
                        // accept and cancels the hint; other states change nothing. The null
                        // checks matter because the listener is registered before hintPresenter is
                        // created and before onCreateView binds the buttons.
                        if (_newState == 0) {
                            if(bottomButtons != null) bottomButtons.setAcceptBtnEnable(false);
                            hintPresenter.hint(1)
                                    .show();
                        } else if (_newState == 3) {
                            if(bottomButtons != null) bottomButtons.setAcceptBtnEnable(true);
                            hintPresenter.cancel();
                        }
                    }
                }
            };
            activity.getMainApp().getNetworkStatus().addStateListener(stateListener);

            hintPresenter = new HintManager(activity, new HintManager.HintListener() {
                @Override
                public void onShowHint(int _priority, String _text) {
                    // Only priority-0 hints are written to hintTv; other priorities are ignored by
                    // this view.
                    if (_priority == 0 && hintTv != null) {
                        hintTv.setVisibility(View.VISIBLE);
                        hintTv.setText(_text);
                    }
                }
                @Override
                public void onHideHint() {
                    if(hintTv != null) {
                        hintTv.setVisibility(View.INVISIBLE);
                    }
                }
            });

            peerName = rtvManager.getChatHashKey();
            // With no chat key there is no call to show, so the screen leaves at once. Otherwise a
            // contact placeholder is made and group info is requested for the peer; the cmd 2
            // listener answers that request.
            if (TextUtils.isEmpty(peerName)) {
                activity.backWithRelease();
            } else {
                contactData = new ListOption(peerName);
                activity.registerProcessMessage(GroupInfoProcess.createWithText(0, peerName));
            }
            super.setActivity(_activity);
        }
	}
    @Override
	public void onShow() {
		super.onShow();

		// Runs only once the views exist and the float mode is 1, which is the granted result.
		// onAcceptClick sets float-forbidden, so a re-shown screen keeps accept disabled after the
		// call was accepted.
		if(bottomButtons != null && rtvManager.getFloatMode() == 1) {
            TaltevanLog.info("realTimeVoice ", "RealTimeVoiceView(onShow) : m_isCalled =" + rtvManager.isFloatForbidden());
            bottomButtons.setAcceptBtnEnable(!rtvManager.isFloatForbidden());
		}
	}
    /**
     * States 0 and 2 use layout mode 0 and notify onRtvActive. State 1 uses mode 1 with the
     * calling hint. State 2 also shows the back arrow and signal views and clears hintTv. Any
     * other value, such as -1, leaves the layout as it is.
     */
    public void updateLayoutByState() {
        switch(rtvManager.getRtvState()) {
            case 0:
                activity.getMainApp().getRtvStateMgr().onRtvActive();
                bottomButtons.setLayoutMode(0);
                break;
            case 1:
                bottomButtons.setLayoutMode(1);

                callHintTv.setText(R.string.rtv_name);
                break;
            case 2:
                hintTv.setText("");
                backIv.setVisibility(View.VISIBLE);
                signalIv.setVisibility(View.VISIBLE);
                signalHintTv.setVisibility(View.VISIBLE);
                bottomButtons.setLayoutMode(0);

                activity.getMainApp().getRtvStateMgr().onRtvActive();
                break;

        }
    }
    @Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
		super.onCreateView(_inflater, _container, _savedInstanceState);

        // Clears the denied flag each time the view is built; refuse and hang-up set it back to
        // true.
        rtvManager.setPermissionDenied(false);

        nameTv = (TextView) rootView.findViewById(R.id.name);
        headIv = (ImageView) rootView.findViewById(R.id.head);
        backIv = (ImageView) rootView.findViewById(R.id.backIv);
        callHintTv = (TextView) rootView.findViewById(R.id.callHintTv);
        hintTv = (TextView) rootView.findViewById(R.id.hintTv);
        signalIv = (ImageView) rootView.findViewById(R.id.signalIv);
        signalHintTv = (TextView) rootView.findViewById(R.id.signalHintTv);
        bottomButtons = (RTVBottomButtons) rootView.findViewById(R.id.bottomButtons);

        // The wave animation starts with the view; releaseResources stops it.
        waveController = new WaveAnimator((WaveView) rootView.findViewById(R.id.waveView));
        waveController.start();

        dotDrawable = ContextCompat.getDrawable(activity, R.drawable.dot_red);
        // Runs only after every findViewById, because checkPermissions and the listeners use
        // bottomButtons and backIv.
        bindButtonListeners();
        checkPermissions();

        // State -1 means there is no call; the view is still fully built before backWithRelease
        // leaves.
        if(rtvManager.getRtvState() == -1) {
            activity.backWithRelease();
        }

		return rootView;
	}
    private void bindButtonListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCall();
            }
        });

        bottomButtons.setClickListener(new RTVButtonListener() {
            @Override
            public void onMuteClick() {
                // The flag is flipped before the request is built, so sub-command 0 carries the
                // new value. Hint 3 appears only when muting turns on.
                isMuted = !isMuted;
                StatsReporter.report(10205, 0);

                RealTimeVoicePM clientPM = RealTimeVoicePM.createWithSubCmd(0);
                clientPM.setMute(isMuted);

                activity.registerProcessMessage(clientPM);

                if (isMuted) {
                    hintPresenter.hint(3)
                            .show();
                }
            }
            @Override
            public void onMicClick() {
                // Same pattern as mute: the flipped value goes out with sub-command 3, and hint 4
                // appears only when the mic turns on.
                isMicOn = !isMicOn;
                StatsReporter.report(10204, 0);

                RealTimeVoicePM clientPM = RealTimeVoicePM.createWithSubCmd(3);
                clientPM.setMicEnabled(isMicOn);

                activity.registerProcessMessage(clientPM);

                if (isMicOn) {
                    hintPresenter.hint(4)
                            .show();
                }
            }
            @Override
            public void onRefuseClick() {
                // Refuse, accept and hang-up all send sub-command 5, with operation 2, 1 and 3
                // respectively. Refuse does not set release-on-switch-out, while hang-up does.
                RealTimeVoicePM sendPM = RealTimeVoicePM.createWithSubCmd(5);
                sendPM.setOperation((byte) 2);

                activity.registerProcessMessage(sendPM);

                rtvManager.setPermissionDenied(true);
                finishCall();
            }
            @Override
            public void onRecordClick() {
                // The record name is attached only when recording starts. The blink timer is
                // updated after the request is registered.
                isRecording = !isRecording;
                StatsReporter.report(10203, 0);

                RealTimeVoicePM sendPM = RealTimeVoicePM.createWithSubCmd(32);
                sendPM.setRecordFile(isRecording);
                if (isRecording) {
                    sendPM.setRecordName(contactData.getRecordName());

                    activity.showToastRes(R.string.local_record_file_will_save_in_setting);
                }
                activity.registerProcessMessage(sendPM);

                updateRecordTimer();
            }
            @Override
            public void onAcceptClick() {
                // Network status 0 only shows a toast; nothing is sent and the buttons stay as
                // they are.
                if(activity.getMainApp().getNetworkStatus().getStatus() == 0) {
                    activity.showToast(activity.getString2(R.string.fail_to_connect_net));
                } else {
                    RealTimeVoicePM sendPM = RealTimeVoicePM.createWithSubCmd(5);
                    sendPM.setOperation((byte) 1);

                    activity.registerProcessMessage(sendPM);

                    // After accepting, float is forbidden and accept is disabled, so a second tap
                    // cannot send another accept. The volume keys then control the voice-call
                    // stream.
                    rtvManager.setFloatForbidden(true);
                    bottomButtons.setAcceptBtnEnable(false);
                    callHintTv.setText(R.string.rtv_connecting);
                    activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                }
            }
            @Override
            public void onHangUpClick() {
                RealTimeVoicePM sendPM = RealTimeVoicePM.createWithSubCmd(5);
                sendPM.setOperation((byte) 3);

                activity.registerProcessMessage(sendPM);

                rtvManager.setPermissionDenied(true);
                activity.setReleaseOnSwitchOut(true);
                finishCall();
            }
            @Override
            public void onChangeVoiceClick() {
                // The menu receives the activity only through a WeakReference.
                rtvManager.showVoiceMenu(new WeakReference<BaseActivity>(activity));
            }
        });
    }
    /**
     * Safe to call repeatedly. Starting cancels any running timer and begins a new one with delay
     * 0, so the first blink is immediate. Stopping cancels the timer and clears the field.
     */
    private void updateRecordTimer() {
        if(isRecording) {
            if(recordTimer != null) {
                recordTimer.cancel();
            }
            recordTimer = new Timer();
            recordTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.obtainMessage(2).sendToTarget();
                }
            }, 0, 1000);
        } else {
            if(recordTimer != null) {
                recordTimer.cancel();
            }
            recordTimer = null;
        }
    }
    private void checkPermissions() {
        // Runs only when the float mode is 2 and the state is 0 or 1. The mode is set to 0 and all
        // buttons are disabled until handler case 1 delivers a result.
        boolean isFloating = (rtvManager.getFloatMode() == 2);
        boolean isInCalling = (rtvManager.getRtvState() == 1 ||
                rtvManager.getRtvState() == 0);

        if (isInCalling && isFloating) {
            rtvManager.setFloatMode(0);
            bottomButtons.setAllBtnEnable(false);

            long freeSize = activity.getMainApp().getFileUtils().getAvailableSpace();
            TaltevanLog.info("realTimeVoice ", "RTVSingleView(checkPermission) :freeSize = " + freeSize);
            // Below 1024 the permission check is skipped and treated as granted. For example,
            // freeSize 512 posts message 1 with true, which re-enables the buttons and sets the
            // float mode to 1.
            if (freeSize >= 1024) {
                rtvManager.checkRecordPermission(activity, new RTVStateMgr.PermissionCheckCallback() {
                    @Override
                    public void onPermissionResult(boolean _granted) {
                        // The result can arrive later, so it is posted to the handler rather than
                        // touching views here.
                        if(handler != null) {
                            handler.obtainMessage(1, _granted).sendToTarget();
                        }
                    }
                });
            } else {
                handler.obtainMessage(1, true).sendToTarget();
            }
        }
    }
    private void requestRecordPermission() {
        rtvManager.showRecordPermissionDialog(activity, new RTVStateMgr.RecordPermissionCallback() {
            @Override
            public void onPermissionResult(boolean _granted) {
                // A false result sends sub-command 5 with operation 3 when the state is 1 and
                // operation 2 otherwise. A true result closes the screen through finishCall. Both
                // branches then clear all call data.
                if(!_granted) {
                    RealTimeVoicePM clientPM = RealTimeVoicePM.createWithSubCmd(5);
                    if (rtvManager.getRtvState() == 1) {
                        clientPM.setOperation((byte) 3);
                    } else {
                        clientPM.setOperation((byte) 2);
                    }
                    activity.registerProcessMessage(clientPM);
                } else {
                    finishCall();
                }

                rtvManager.cleanAllData();
            }
        });
    }
    private void updateSignalIcon(int _level)
    {
            // 255 is only logged and the icon is left unchanged. 0 to 5 shows rtv_state1 plus hint
            // 2, 6 to 12 shows rtv_state2, and 13 to 20 shows rtv_state3. Negatives and values
            // above 20 show rtv_state1 without the hint. For example, 12 meets the 6–12 test first
            // and gets rtv_state2.
            if (_level == 255)
            {
                TaltevanLog.error("RealTimeVoiceViewgetOppRtvRes 255!");
            }
            else if (_level >= 0 && _level < 6)
            {
                signalIv.setImageResource(R.drawable.rtv_state1);
                hintPresenter.hint(2)
                             .show();
            }
            else if (_level >= 6 && _level <= 12)
            {
                signalIv.setImageResource(R.drawable.rtv_state2);
            }
            else if (_level >= 12 && _level <= 20)
            {
                signalIv.setImageResource(R.drawable.rtv_state3);
            }
            else
            {
                signalIv.setImageResource(R.drawable.rtv_state1);
            }
    }
    /**
     * Each part is null-checked and then cleared, so a second call does nothing. Timers are not
     * touched here; onDestroyView handles them.
     */
    public void releaseResources() {
        if(stateListener != null) {
            activity.getMainApp().getNetworkStatus().removeStateListener(stateListener);
            stateListener = null;
        }

        if(waveController != null) {
            waveController.stop();
            waveController = null;
        }

        if(hintPresenter != null) {
            hintPresenter.release();
            hintPresenter = null;
        }
    }
    /** The screen is gone: its call-end timer goes too, or it would close the call again over later screens. */
    @Override
    public void onDestroyView() {
        if(hintTimer != null) {
            hintTimer.cancel();
            hintTimer = null;
        }
        if(recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }
    public void finishCall() {
        // The next screen is started before onBackPressed closes this one: the recent intent
        // slides in if there is one, otherwise the main activity opens.
        Intent recentIntent = activity.getRecentIntent();
        if(recentIntent == null) {
            ActivitySwitcher.openMainActivityDefault(activity);
        } else {
            activity.startActivityInSlide(recentIntent);
        }

        activity.onBackPressed();
    }
    private void updateContactInfo() {
        // With neither a title nor a big-head URL, the placeholder image and an empty name are
        // shown. Otherwise the image is loaded and the name is taken from the contact text.
        if(contactData.getTitle() == null && contactData.getBigHeadUrl() == null) {
            headIv.setImageResource(R.drawable.cc_chamfer);
            nameTv.setText("");
        } else {
            contactData.loadImage(activity, headIv);
            nameTv.setText(contactData.getText());
        }
    }
    @Override
	protected void registerHandlers() {
		// Scans the getOption() entries and stops at the first one whose text equals peerName.
		// Only sub-command 3 copies fields into contactData, marks it disabled and redraws the
		// header.
		activity.registerCmdListener(2, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				GroupInfoProcess gip = GroupInfoProcess.fromBundle(msg.getData());
				int count = gip.getOption();
				for (int i = 0; i < count; ++i) {
					String text = gip.getEntryText(i);
					if (text.equals(peerName)) {
						switch (gip.getSubCMD()) {
                            case 3:
                                if (contactData != null) {
                                    contactData.setText(gip.getThirdText(i));
                                    contactData.setSubtitle(gip.getTextA16(i));
                                    contactData.setSubtitle(gip.getDigitId(i));
                                    contactData.setHint(gip.getTextA9(i));
                                    contactData.setTitle(gip.getIconUrl(i));
                                    contactData.setIndex(gip.getFourthNumber(i));
                                    contactData.setTitle2(gip.getTextA11(i));
                                    contactData.setDisabled(true);

                                    updateContactInfo();
                                }
                                break;
						}
						break;
					}
				}
			}
		});

		activity.registerCmdListener(14, new MessageHandlers.MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
                RealTimeVoicePM rtvPM = RealTimeVoicePM.fromBundle(msg.getData());
				switch (rtvPM.getSubCMD()) {
                    case 4:
                        // Applies slot and volume to the state manager. Volume 1 while a close is
                        // pending cancels the timer and closes at once. The layout is refreshed in
                        // both cases.
                        rtvManager.applyRtvState(rtvPM.getSlot(), rtvPM.getVolume());
                        if(rtvPM.getVolume() == 1 && hintTimer != null) {
                            hintTimer.cancel();
                            hintTimer = null;

                            activity.setReleaseOnSwitchOut(true);
                            finishCall();
                        }
                        updateLayoutByState();
                        break;
                    case 2:
                        // A call-end event. A non-empty title is shown as a toast and as a hint,
                        // and the state manager is reset. The close timer is armed only if none is
                        // pending, so repeated events still close 1.5 s after the first one.
                        String title = rtvPM.getTitle();
                        if(title != null && !title.equals("")) {
                            activity.showToast(title);

                            hintPresenter.hint(title, Integer.MAX_VALUE, -1)
                            .show();
                        }
                        rtvManager.resetAll();
                        if(hintTimer == null) {
                            hintTimer = new Timer();
                            hintTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.obtainMessage(3)
                                        .sendToTarget();
                                }
                            }, 1500);

                        }
                        break;
                    case 9:
                        // A non-empty text is shown as a toast and in hintTv; otherwise hintTv is
                        // cleared and hidden.
                        String comment = rtvPM.getTitle();
                        if(comment != null && !comment.equals("")) {
                            activity.showToast(comment);

                            hintTv.setText(comment);
                            hintTv.setVisibility(View.VISIBLE);
                        } else {
                            hintTv.setText("");
                            hintTv.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 10:
                        // Syncs the toggles from the call. Recording counts as on when the caption
                        // is non-empty, and updateRecordTimer starts or stops the blink to match.
                        isMuted = rtvPM.getMuted();
                        isMicOn = rtvPM.getEnabled();
                        bottomButtons.setIsMutePress(isMuted);
                        bottomButtons.setIsMicPress(isMicOn);

                        isRecording = !TextUtils.isEmpty(rtvPM.getCaption());
                        updateRecordTimer();
                        bottomButtons.setIsRecordPress(isRecording);
                    break;
                    case 8:
                        // Sub-command 8 opens the record-permission dialog described above.
                        requestRecordPermission();
                        break;
                    case 29:
                        // Stores the tag as the call title in the state manager.
                        rtvManager.setCallTitle(rtvPM.getTag());
                        break;
				}
			}
		});

        activity.registerCmdListener(42, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                // Sub-command 1 writes the label into the call hint. Sub-command 0 is used only in
                // state 2: it forwards the second value as arg2, which drives the signal icon. For
                // example, 8 shows rtv_state2.
                SpeakingPM statePM = SpeakingPM.fromBundle(msg.getData());
                switch (statePM.getSubCMD()) {
                    case 1:
                        String text = statePM.getLabel();
                        callHintTv.setText(text);
                        break;
                    case 0:
                        if(rtvManager.getRtvState() == 2) {
                            int sender = statePM.getThird();
                            int voice = statePM.getSecond();
                            handler.obtainMessage(0, sender, voice)
                                    .sendToTarget();
                        }
                        break;
                }
            }
        });
	}
}
