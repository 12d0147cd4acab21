/*
 * Binds a chat row for a message the current user sent. Setup matches the received holder: four
 * content sub-holders, a progress view handed to the adapter, and listeners on the avatar, cancel
 * icon, fail icon and voice strip, all reading the last bound msgData. bindMsg picks the content
 * sub-holder by type, then fills audio label, voice strip, avatar, time and name. Send-state
 * widgets follow getSendState: state 1 shows the sending controls and transmit text, and state 3
 * shows the fail icon.
 */
package com.taltevan.widget.chatitem;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.adapter.MsgAdapter;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.audio.player.AudioPlayCallback;
import com.taltevan.misc.imageEngine.ImageEngine;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.ViewDataGroup;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.widget.PhotoProgressView;
import com.taltevan.widget.RecordTranslate.AudioPlayingView;
import com.taltevan.widget.bar.ChatFootBar;
import com.taltevan.widget.menu.MsgTipMenu;
import com.taltevan.widget.menu.ResendMenu;

import im.taltevan.R;

public class SentMsgHolder extends BaseMsgHolder {
    private RelativeLayout msgLayout = null;
    private RelativeLayout headContainer = null;
    private ImageView headView = null;
    private TextView timeView = null;
    private RelativeLayout nameContainer = null;
    private TextView nameView = null;
    private TextView typeView = null;
    private TextView progressText = null;
    private ProgressBar sendingBar = null;
    private ImageView cancelView = null;
    private ImageView failView = null;
    private TextView audioLenView = null;
    private TextContentHolder textHolder = null;
    private WebFileContentHolder webFileHolder = null;
    private LocationContentHolder locationHolder = null;
    private ImageContentHolder imageHolder = null;
    private PhotoProgressView progressView = null;
    private AudioPlayingView audioView = null;
    private View lineView = null;

    SentMsgHolder(BaseActivity act, MsgAdapter adapter, View itemView) {
        // Passes 1 to the base. initViews must run before initListeners, which attaches listeners
        // to the views it finds.
        super(act, adapter, itemView, 1);

        initViews();
        initListeners();
    }

    private void initViews() {
        msgLayout = (RelativeLayout) rootView.findViewById(R.id.msg_send);
        headContainer = (RelativeLayout) rootView.findViewById(R.id.head_container_send);
        headView = (ImageView) rootView.findViewById(R.id.head_send);
        timeView = (TextView) rootView.findViewById(R.id.time_send);
        nameContainer = (RelativeLayout) rootView.findViewById(R.id.rlNameSend);
        nameView = (TextView) rootView.findViewById(R.id.name_send);
        lineView = rootView.findViewById(R.id.sendRecordMsgLine);
        audioView = (AudioPlayingView)rootView.findViewById(R.id.recordMsgLayout);
        typeView = (TextView) rootView.findViewById(R.id.tvSendType);
        progressText = (TextView) rootView.findViewById(R.id.tv_progress);
        sendingBar = (ProgressBar) rootView.findViewById(R.id.sending);
        cancelView = (ImageView) rootView.findViewById(R.id.cancelSendIv);
        failView = (ImageView) rootView.findViewById(R.id.send_fail);
        audioLenView = (TextView) rootView.findViewById(R.id.textView_audio_len_send);

        View textView = rootView.findViewById(R.id.msg_item_text_send);
        View webFileView = rootView.findViewById(R.id.msg_item_webfile_send);
        View locView = rootView.findViewById(R.id.msg_item_location_send);
        View imageView = rootView.findViewById(R.id.msg_item_image_send);

        progressView = (PhotoProgressView) rootView.findViewById(R.id.snapProgressSend);

        textHolder = new TextContentHolder(activity, adapter, textView, 1);
        webFileHolder = new WebFileContentHolder(activity, webFileView, 1);
        locationHolder = new LocationContentHolder(activity, locView, 1);
        imageHolder = new ImageContentHolder(activity, imageView, 1);

        adapter.addProgressView(progressView);
    }

    private void initListeners() {
        headContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatMsgManager chatManager = activity.getMainApp().getChatMsgManager();
                // The stat is reported on every avatar click, before branching. Key type 8 opens
                // channel detail, and any other chat opens the user's own information editor.
                StatsReporter.report(10210, 0);
                String hashKey = chatManager.getHashKey();
                int keyType = HashKeys.getType(hashKey);
                boolean isFeed = (keyType == 8);
                if (isFeed) {
                    ActivitySwitcher.openChannelDetail(activity, chatManager.getHashKey());
                } else {
                    ActivitySwitcher.openMyInformationEdit(activity, chatManager.getChatName(), chatManager.getHashKey());
                }
            }
        });

        headContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgData != null) {
                    ChatMsgManager manager = activity.getMainApp().getChatMsgManager();
                    manager.handleHeadLongClick(activity, msgData.getChatIndex());
                }
                // Returning true consumes the long press, so the avatar click does not also fire.
                return true;
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only inside ChatActivity. Clears the input, then cancels the upload only when
                // there is exactly one video id and it is greater than 0.
                if (activity instanceof ChatActivity) {
                    ChatActivity chatActivity = (ChatActivity) activity;
                    if (chatActivity.getChatView() != null) {
                        chatActivity.getChatView().collapseInput();
                    }
                    int videoId = -1;
                    if (msgData.getVideoIds().size() == 1) {
                        videoId = msgData.getVideoIds().get(0);
                    }
                    if (videoId > 0) {
                        activity.getMainApp().getShortVideoManager().cancelUpload(activity, videoId);
                    }
                }
            }
        });
        failView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgData != null && activity instanceof ChatActivity) {
                    // A non-zero freeze-reason resource blocks any retry, even before the input is
                    // collapsed.
                    if (ChatFootBar.getFreezeReasonRes(activity) != 0) {
                        return;
                    }
                    ChatActivity chatActivity = (ChatActivity) activity;
                    if (chatActivity.getChatView() != null) {
                        chatActivity.getChatView().collapseInput();
                    }
                    // Extra flags 0, 3, 4 and 5 open the resend menu, 1 and 2 show the tip menu
                    // for the message key, and other values do nothing.
                    switch (msgData.getExtraFlag()) {
                    case 0:
                    case 3:
                    case 4:
                    case 5: {
                        ResendMenu.create(activity, msgData);
                        break;
                    }
                    case 1:
                    case 2: {
                        MsgTipMenu.show(activity, msgData.getKeyId(), false);
                        break;
                    }
                    default:
                        break;
                    }
                }
            }
        });

        audioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the strip into and out of its playing state as the audio controller
                // starts and stops playback.
                AudioPlayCallback cb = new AudioPlayCallback() {
                    @Override
                    public void onPlayStart() {
                        audioView.startPlaying();
                    }

                    @Override
                    public void onPlayStop() {
                        audioView.stopPlaying();
                    }
                };
                activity.getMainApp().getAudioController().play(msgData.getMsgId(), msgData.getTextPairFirst(), msgData.getSourceType(), cb);
            }
        });

    }

    @Override
    protected void bindMsg(MsgViewData msgData) {
        if (null == msgData) {
            return;
        }

        // Type 3 uses the image holder only for a single image text, 5 uses web file, 9 uses
        // location, and other types use text. Unlike the received holder, there is no
        // ready-to-play override.
        MsgContentHolder subHolder = textHolder;
        switch (msgData.getMsgType()) {
        case 3: {
            if (msgData.isSingleImageText()) {
                subHolder = imageHolder;
            }
            break;
        }
        case 5:
            subHolder = webFileHolder;
            break;
        case 9:
            subHolder = locationHolder;
            break;
        }

        this.textHolder.setShown(subHolder == textHolder);
        webFileHolder.setShown(subHolder == webFileHolder);
        locationHolder.setShown(subHolder == locationHolder);
        imageHolder.setShown(subHolder == imageHolder);

        if (msgData.isAudio()) {
            progressView.setProgress(msgData.getProgress());
        }

        int state = msgData.getSendState();
        // The tag holds the message for audio and null otherwise.
        progressView.setTag((msgData.isAudio()) ? msgData : null);
        // Audio shows the progress view except in send states 1 and 3, where the spinner or fail
        // icon apply instead. For example, state 2 shows it and state 1 hides it.
        progressView.setVisibility(msgData.isAudio() && !ArrayUtil.contains(state,
                new int[]{1, 3}) ? View.VISIBLE : View.GONE);

        // Cleared first so that text from a previous bind does not stay. Status 1 takes precedence
        // over span kind one.
        audioLenView.setText("");
        if (msgData.getStatusCode() == 1) {
            audioLenView.setText(activity.getString2(R.string.simple_sms));
        } else if (msgData.isSpanKindOne()) {
            audioLenView.setText(this.msgData.getTextPairSecond());
        }

        // The voice strip and divider show together, only for span kind two with a non-empty
        // second text.
        if (msgData.isSpanKindTwo() && !TextUtils.isEmpty(this.msgData.getTextPairSecond())) {
            audioView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        } else {
            audioView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        subHolder.bind(msgData);

        ChatMsgManager chatManager = activity.getMainApp().getChatMsgManager();
        ViewDataGroup data = chatManager.getUserData(this.msgData.getChatIndex());
        int keyId = HashKeys.getId(chatManager.getHashKey());
        int type = HashKeys.getType(chatManager.getHashKey());
        ImageEngine imageEngine = activity.getMainApp().getImageEngine();
        // Checked before the channel case: in the chat whose key id is 5, the user's own messages
        // show the rounded R.drawable.fav image instead of a profile image.
        if (keyId == 5 && this.msgData.getChatIndex() == activity.getMainApp().getUserViewData().getUserId()) {
            headView.setImageDrawable(imageEngine.toRounded(activity, activity.getResources().getDrawable(R.drawable.fav)));
        } else if (type == 8) { //频道消息
            String url = chatManager.getTranslation(chatManager.getHashKey());
            imageEngine.displayUri(activity, headView, Uri.parse(url),
                    imageEngine.toRounded(activity, activity.getResources().getDrawable(R.drawable.head_channel)));
        } else {
            data.loadImage(activity, headView);
        }

        timeView.setText(this.msgData.getTimeText());

        // Names show only in group chats. Elsewhere, INVISIBLE keeps the spacing that GONE would
        // collapse.
        if (chatManager.isCurrentGroup()) {
            nameContainer.setVisibility(View.VISIBLE);

            int keyType = HashKeys.getType(chatManager.getHashKey());
            boolean isAdmin = chatManager.isAdminOrHost(activity.getMainApp().getUserViewData().getUserId());
            // In a channel, a non-admin sees the chat name. Otherwise each sender's display name
            // is shown.
            nameView.setText((keyType == 8 && !isAdmin)
                    ? chatManager.getChatName()
                    : chatManager.getDisplayName(activity, this.msgData.getChatIndex(), false, false));
            chatManager.setIdentifyView(this.msgData.getChatIndex(), typeView);
        } else {
            nameContainer.setVisibility(View.INVISIBLE);
        }

        // The spinner needs state 1 and a message not pending upload, cancel needs state 1 and a
        // single special file, and fail needs state 3. With state 1 and a pending upload, the
        // spinner stays hidden while the transmit text still shows.
        sendingBar.setVisibility((!this.msgData.isPendingUpload() && state == 1) ? View.VISIBLE : View.GONE);
        cancelView.setVisibility((this.msgData.isSingleSpecialFile() && state == 1) ? View.VISIBLE : View.GONE);
        failView.setVisibility((state == 3) ? View.VISIBLE : View.GONE);
        // This local is true for state 1 alone, independent of isPendingUpload(), and it only
        // drives the transmit text.
        boolean isPendingUpload = (state == 1);
        progressText.setVisibility(isPendingUpload ? View.VISIBLE : View.GONE);
        if (isPendingUpload) {
            progressText.setText(this.msgData.getTransmitName());
        }

        // Marking before submitting keeps later binds of the same sender from repeating the
        // request while the flag is set. Disabled data never triggers it.
        if (!data.isDisabled() && !data.isNeedsRefresh()) {
            data.markNeedsRefresh();
            activity.submitTask(GroupInfoProcess.createWithTextFlag(
                    5, data.getKey(), true));
        }
    }

    /**
     * 控制整个holder是否展示出来
     *
     * @param show
     */
    @Override
    public void setItemVisible(boolean show) {
        msgLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
