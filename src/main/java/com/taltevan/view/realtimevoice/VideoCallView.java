/*
 * Runs a one-to-one video call screen from the app's shared RTVStateMgr. The peer key is read from
 * the manager when the activity is set, the layout follows the manager's state, and button presses
 * and incoming commands change that state. onCreateView asks for the peer's info, starts the
 * outgoing call when the state is 0, and then lays out the buttons. Listeners on commands 14, 42
 * and 2 update the state, the status line and the peer's name. Sub-command 2 of command 14, a
 * local Decline or a Hang up each reset the manager and close the view.
 */
package com.taltevan.view.realtimevoice;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.RealTimeVoicePM;
import com.taltevan.processPM.SpeakingPM;
import com.taltevan.realTimeVoice.RTVStateMgr;
import com.taltevan.view.BaseView;

import im.taltevan.R;

import java.util.ArrayList;

/**
 * A video call with one person (the call's chat key): the peer's name and the call's state, Decline
 * and Accept while it rings here, Hang up while it calls out or talks. The picture is the maker's
 * video SDK's (VideoCallSdk, a stand-in that draws none).
 */
@ViewLayoutId(R.layout.video_call)
public class VideoCallView extends BaseView {
    private TextView nameTv = null;
    private TextView callHintTv = null;
    private View refuseButton = null;
    private View acceptButton = null;
    private View finishButton = null;

    /**
     * Call state held by the app; this view reads it, applies updates to it and resets it.
     */
    private RTVStateMgr rtvManager = null;
    /**
     * The call's chat key; replies to command 2 are matched against it to find the peer's entry.
     */
    private String peerName = null;

    public static VideoCallView newInstance(BaseActivity _activity) {
        VideoCallView instance = new VideoCallView();
        instance.setActivity(_activity);
        return instance;
    }

    /**
     * The manager and peer are read before the base setActivity runs, so both are set by the time
     * the view is created.
     */
    @Override
    public void setActivity(BaseActivity _activity) {
        rtvManager = _activity.getMainApp().getRtvStateMgr();
        peerName = rtvManager.getChatHashKey();
        super.setActivity(_activity);
    }

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
        super.onCreateView(_inflater, _container, _savedInstanceState);
        nameTv = (TextView) rootView.findViewById(R.id.name);
        callHintTv = (TextView) rootView.findViewById(R.id.callHintTv);
        refuseButton = rootView.findViewById(R.id.refuseButton);
        acceptButton = rootView.findViewById(R.id.acceptButton);
        finishButton = rootView.findViewById(R.id.finishButton);
        // Without a peer there is no call to show, so the view closes at once and skips the setup
        // below.
        if (TextUtils.isEmpty(peerName)) {
            baseActivity.backWithRelease();
            return rootView;
        }
        // Asks for the peer's info; the command-2 handler below puts the returned name into
        // nameTv.
        baseActivity.registerProcessMessage(GroupInfoProcess.createWithText(0, peerName));
        // calling out: the call goes to the peer with type 2 (RealTimeVoiceMgr invites him by video)
        if (rtvManager.getRtvState() == 0) {
            ArrayList<String> memberList = new ArrayList<>();
            memberList.add(peerName);
            // The peer is sent as the only member, together with the current state, which is 0
            // here.
            rtvManager.sendMemberList(baseActivity, 2, rtvManager.getRtvState(), memberList);
        }
        updateLayoutByState();
        return rootView;
    }

    /** State 0 calls out, 1 rings here (Decline, Accept), 2 talks (the call's time shows). */
    private void updateLayoutByState() {
        int state = rtvManager.getRtvState();
        // State 1 shows Decline and Accept and hides Hang up, while 0, 2 and any other value show
        // only Hang up. The hint is set only for 0 and 1, so in other states it keeps the text the
        // command-42 handler last wrote.
        refuseButton.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        acceptButton.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        finishButton.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
        if (state == 0) {
            callHintTv.setText(R.string.rtv_connecting);
        } else if (state == 1) {
            callHintTv.setText(R.string.video_call);
        }
    }

    /** Accept (0), Decline (2, leaving the room) and Hang up (3, cancelling the call) go to RealTimeVoiceMgr as sub 28. */
    @Override
    public void onClickView(View v) {
        if (v == acceptButton) {
            baseActivity.registerProcessMessage(RealTimeVoicePM.createVoiceOption((byte) 0));
            // Disabling the button stops a second tap from sending another accept; the layout
            // changes later, when command 14 reports the new state.
            acceptButton.setEnabled(false);
            callHintTv.setText(R.string.rtv_connecting);
        } else if (v == refuseButton || v == finishButton) {
            baseActivity.registerProcessMessage(RealTimeVoicePM.createVoiceOption(v == refuseButton ? (byte) 2 : (byte) 3));
            // The manager is reset before the view closes so the next call starts from a cleared
            // state.
            rtvManager.resetAll();
            baseActivity.backWithRelease();
        }
    }

    @Override
    protected void registerHandlers() {
        // Sub 4 applies the slot and volume values to the manager's state and lays the buttons out
        // again; sub 2 ends the call. Any other sub-command is ignored.
        baseActivity.registerCmdListener(14, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                RealTimeVoicePM rtvPM = RealTimeVoicePM.fromBundle(msg.getData());
                switch (rtvPM.getSubCMD()) {
                    case 4:
                        rtvManager.applyRtvState(rtvPM.getSlot(), rtvPM.getVolume());
                        updateLayoutByState();
                        break;
                    case 2:
                        // the call ended elsewhere: the peer hung up or declined, or could not be reached
                        rtvManager.resetAll();
                        baseActivity.backWithRelease();
                        break;
                }
            }
        });
        baseActivity.registerCmdListener(42, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                SpeakingPM statePM = SpeakingPM.fromBundle(msg.getData());
                // Only sub 1 carries a label, and that label replaces the hint line.
                if (statePM.getSubCMD() == 1) {
                    callHintTv.setText(statePM.getLabel());
                }
            }
        });
        baseActivity.registerCmdListener(2, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoProcess gip = GroupInfoProcess.fromBundle(msg.getData());
                // getOption is the entry count, and only sub-3 replies are read; just the entry
                // whose key equals the peer's sets the displayed name.
                for (int i = 0; i < gip.getOption(); ++i) {
                    if (gip.getSubCMD() == 3 && gip.getEntryText(i).equals(peerName)) {
                        nameTv.setText(gip.getThirdText(i));
                    }
                }
            }
        });
    }
}
