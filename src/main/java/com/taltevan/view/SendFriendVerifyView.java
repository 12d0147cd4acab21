/*
 * Screen for sending a verification message to a prospective friend: it shows the person's name,
 * digit id and avatar, prefills an editable message, and sends it as a friend request. bindData
 * creates the ListOption model, fills the labels, sends a detail request and loads the avatar. The
 * command-2 handler later merges matching entries into that same model and refreshes the digit id
 * and avatar. Pressing the operation button sends a GroupMemberProcess request with the trimmed
 * message and leaves the screen, while the clear icon empties the message field.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.GroupMemberProcess;
import com.taltevan.viewData.ListOption;
import com.taltevan.viewData.UserViewData;

import im.taltevan.R;

public class SendFriendVerifyView extends BaseView implements View.OnClickListener {
    private static final String TAG = SendFriendVerifyView.class.getSimpleName();

    /**
     * Model of the person being asked; it stays null until bindData runs, and the reply handler
     * ignores every message while it is null.
     */
    private ListOption friend;

    private ImageView avatarView;
    private TextView nameView;
    private TextView digitIdView;
    private EditText verifyMsgInput;
    private ImageView clearIcon;
    private Button operationButton;

    public static SendFriendVerifyView create(BaseActivity activity) {
        SendFriendVerifyView act = new SendFriendVerifyView();
        act.setActivity(activity);

        return act;
    }

    public SendFriendVerifyView() {
        setLayoutId(R.layout.act_send_verify);
    }

    /**
     * Expects onCreateView to have run, since nameView and digitIdView are assigned there; the
     * digit id label is the localized prefix followed by the raw digitId.
     */
    public void bindData(String hashKey, String nickname, String digitId, String sourceInfo) {
        this.friend = new ListOption(hashKey);
        this.friend.setDigitIdText(baseActivity.getString2(R.string.inc_app_digit_id) + digitId);
        this.friend.setText(nickname);
        this.friend.setSourceInfo(sourceInfo);
        nameView.setText(this.friend.getDisplayText());
        digitIdView.setText(this.friend.getDigitIdText());
        // The detail request goes out before the first avatar load, so the image first comes from
        // the freshly bound model and the handler may load it again after the icon URL arrives.
        requestDetail();
        loadAvatar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        avatarView = (ImageView) rootView.findViewById(R.id.iv_head);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        digitIdView = (TextView) rootView.findViewById(R.id.tv_digit_id);
        verifyMsgInput = (EditText) rootView.findViewById(R.id.et_verify_msg);
        clearIcon = (ImageView) rootView.findViewById(R.id.iv_del);
        operationButton = (Button) rootView.findViewById(R.id.btn_operation);
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();

        UserViewData userViewData = baseActivity.getMainApp().getUserViewData();

        if (userViewData != null) {
            // Prefills the message as the localized hint followed by the user's own display name,
            // then moves the cursor to the end so typing appends; without user data the field is
            // left unchanged.
            verifyMsgInput.setText(baseActivity.getString2(R.string.apply_detail_hint) + userViewData.getDisplayText());
            verifyMsgInput.setSelection(verifyMsgInput.getText().toString().length());
        }

        // Listeners are attached on each show rather than in onCreateView; attaching again
        // replaces the earlier listener.
        clearIcon.setOnClickListener(this);
        operationButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_del:
                verifyMsgInput.setText("");
                break;
            case R.id.btn_operation:

                GroupMemberProcess gmPacket = GroupMemberProcess.createWithHashKey(2, friend.getKey());
                // The source hash key is passed as null here, and the message is trimmed of
                // surrounding whitespace before sending.
                gmPacket.setAddSpHashKey(null);
                gmPacket.setNeedCheckOut(true);
                gmPacket.setAnswer(verifyMsgInput.getText().toString().trim());
                baseActivity.registerProcessMessage(gmPacket);
                baseActivity.showToast(baseActivity.getString2(R.string.the_require_information_has_been_sent_please_wait));
                baseActivity.backWithRelease();
                break;
        }
    }

    @Override
    protected void registerHandlers() {
        // Each command 2 message is decoded as a GroupInfoProcess, and only sub-command 3 is acted
        // on.
        baseActivity.registerCmdListener(2, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoProcess gi = GroupInfoProcess.fromBundle(msg.getData());
                if (friend == null) {
                    return;
                }
                switch (gi.getSubCMD()) {
                    case 3: {
                        // option holds the number of entries, so a reply with 5 entries is scanned
                        // at indexes 0 to 4; only entries whose hash key equals the friend's key
                        // are applied, and with several matches the last one wins.
                        int result = gi.getOption();

                        for (int i = 0; i < result; i++) {
                            String hashKey = gi.getEntryText(i);
                            if (hashKey.equals(friend.getKey())) {
                                // The nickname is only logged; the displayed name stays the one
                                // passed to bindData.
                                String nickname = gi.getTextA9(i);
                                String digitId = gi.getDigitId(i);
                                String headUrl = gi.getIconUrl(i);

                                // The icon URL goes into the model's title before loadAvatar runs
                                // again.
                                friend.setTitle(headUrl);
                                friend.setDigitId(digitId);
                                friend.setDigitIdText(baseActivity.getString2(R.string.inc_app_digit_id) + digitId);
                                digitIdView.setText(friend.getDigitIdText());

                                loadAvatar();
                                TaltevanLog.trace("FriendVerify", "SendFriendVerifyView(onBackGroundMsg): " + nickname + "/" + digitId);
                            }
                        }
                    }
                    break;
                }
            }
        });
    }

    private void requestDetail() {
        // Sends a sub-command 5 GroupInfoProcess keyed by the friend's hash key through the
        // activity.
        GroupInfoProcess gi = GroupInfoProcess.createWithText(5, friend.getKey());
        baseActivity.registerProcessMessage(gi);
    }

    private void loadAvatar() {
        // Loads from the model's current data into avatarView, so calling it after the model
        // changes refreshes the image.
        friend.loadImage(baseActivity, avatarView);
    }
}
