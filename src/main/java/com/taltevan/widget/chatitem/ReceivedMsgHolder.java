/*
 * Binds a chat row for a message received from another member. initViews finds the row's views,
 * wraps four content areas in text, web-file, location and image sub-holders, and hands the
 * progress view to the adapter. bindMsg shows one sub-holder chosen by message type, then fills
 * avatar, time, sender name, audio label, voice strip, unread dot and progress from the message
 * and the ChatMsgManager's current chat. The listeners read the msgData field from the base class,
 * so they act on the last bound message: the avatar click routes to a detail screen or submits a
 * task, and the long click and voice strip delegate to the chat manager and audio controller.
 */
package com.taltevan.widget.chatitem;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SendFriendApplyActivity;
import com.taltevan.adapter.MsgAdapter;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.misc.audio.player.AudioPlayCallback;
import com.taltevan.misc.imageEngine.ImageEngine;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.serialization.MediaAttachment;
import com.taltevan.viewData.ViewDataGroup;
import com.taltevan.viewData.GroupViewData;
import com.taltevan.viewData.ImageViewData;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.PhotoProgressView;
import com.taltevan.widget.RecordTranslate.AudioPlayingView;

import im.taltevan.R;

public class ReceivedMsgHolder extends BaseMsgHolder {
    private RelativeLayout msgLayout = null;
    private RelativeLayout headContainer = null;
    private ImageView headView = null;
    private TextView timeView = null;
    private RelativeLayout nameContainer = null;
    private TextView nameView = null;
    private TextView typeView = null;
    private TextView audioLenView = null;
    private ImageView unreadView = null;
    private TextContentHolder textHolder = null;
    private WebFileContentHolder webFileHolder = null;
    private LocationContentHolder locationHolder = null;
    private ImageContentHolder imageHolder = null;
    private PhotoProgressView progressView = null;
    private AudioPlayingView audioView;
    private View lineView = null;

    /**
     * Passes 2 to the base. initViews must run before initListeners, which attaches listeners to
     * the views it finds.
     */
    ReceivedMsgHolder(BaseActivity act, MsgAdapter adapter, View itemView) {
        super(act, adapter, itemView, 2);

        initViews();
        initListeners();
    }

    private void initViews() {
        msgLayout = (RelativeLayout) rootView.findViewById(R.id.msg_rec);
        headContainer = (RelativeLayout) rootView.findViewById(R.id.head_container_rec);
        lineView = rootView.findViewById(R.id.recRecordMsgLine);
        audioView = (AudioPlayingView)rootView.findViewById(R.id.recordMsgLayoutRec);
        headView = (ImageView) rootView.findViewById(R.id.head_rec);
        timeView = (TextView) rootView.findViewById(R.id.time_rec);
        nameContainer = (RelativeLayout) rootView.findViewById(R.id.rlNameRec);
        nameView = (TextView) rootView.findViewById(R.id.name_rec);
        typeView = (TextView) rootView.findViewById(R.id.tvRecType);
        audioLenView = (TextView) rootView.findViewById(R.id.textView_audio_len_rec);
        unreadView = (ImageView) rootView.findViewById(R.id.imageView_unread);

        View textView = rootView.findViewById(R.id.msg_item_text_rec);
        View webFileView = rootView.findViewById(R.id.msg_item_webfile_rec);
        View locView = rootView.findViewById(R.id.msg_item_location_rec);
        View imageView = rootView.findViewById(R.id.msg_item_image_rec);

        progressView = (PhotoProgressView) rootView.findViewById(R.id.snapProgressRec);

        // Each sub-holder gets 0 as its last argument, where SentMsgHolder passes 1.
        textHolder = new TextContentHolder(activity, adapter, textView, 0);
        webFileHolder = new WebFileContentHolder(activity, webFileView, 0);
        locationHolder = new LocationContentHolder(activity, locView, 0);
        imageHolder = new ImageContentHolder(activity, imageView, 0);

        adapter.addProgressView(progressView);
    }

    private void initListeners() {
        headContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens before a message is bound, and clicks on sender index 694038984
                // also stop here.
                if (msgData != null) {
                    int chatIndex = msgData.getChatIndex();
                    if (chatIndex == 694038984) {
                        return;
                    }

                    ChatMsgManager chatManager = activity.getMainApp().getChatMsgManager();
                    String hashKey = chatManager.getHashKey();
                    String chatName = chatManager.getChatName();
                    ViewDataGroup userData = chatManager.getUserData(chatIndex);
                    // True for indexes 5 and 0, and for any sender whose user data exists and is a
                    // stranger.
                    boolean isSpecial = (chatIndex == 5
                            || chatIndex == 0
                            || (userData != null && (userData.getSizeType() == 1
                                    && userData.isStranger()))
                            || (userData != null && userData.isStranger()));

                    // A non-special index 24 never opens a screen. It submits a GroupInfoPM built
                    // for sub-command 13, with the pending count as group id and unread count 1,
                    // then returns.
                    if (!isSpecial && 24 == chatIndex) {
                        int serviceId = chatManager.getPendingCount();
                        GroupInfoPM pm = GroupInfoPM.forSubCmdType8(13);
                        pm.setGroupId(serviceId);
                        pm.setUnreadCount(1);
                        activity.submitTask(pm);
                        return;
                    }

                    if (isSpecial) {
                        ActivitySwitcher.openSpecialAccountDetail(activity, hashKey, chatName);
                    } else {
                        // For the rest, the chat's key type decides: 8 opens channel detail, 1 is
                        // a group, and anything else goes straight to the profile.
                        int keyType = HashKeys.getType(hashKey);
                        boolean isFeedMsg = (keyType == 8);
                        boolean isGroupMsg = (keyType == 1);
                        if (isFeedMsg) {
                            ActivitySwitcher.openChannelDetail(activity, hashKey);
                            return;
                        } else {
                            if (isGroupMsg) {
                                GroupViewData group =
                                        activity.getMainApp().getNormalGroupManager().findItem(HashKeys.getId(hashKey));
                                // A group that is found but not visible blocks the click. An
                                // unknown group (null) falls through, and the profile still opens.
                                if ((null != group) && (!group.isVisible())) {
                                    return;
                                }
                            }

                            // The key is made from type 0 and the sender index. For a group, the
                            // attachment also gets the group key, the sender's display name,
                            // whether the current user is admin or host (-1 when no user is
                            // loaded), and whether the sender is the host.
                            MediaAttachment attachment = new MediaAttachment(
                                    HashKeys.makeKey(0, chatIndex));
                            if (isGroupMsg) {
                                attachment.setPosition(1);
                                attachment.setSelected(true);
                                attachment.setLocalPath(hashKey);
                                attachment.setRemark(chatManager.getDisplayName(activity, chatIndex, true, false));
                                UserViewData user = activity.getMainApp().getUserViewData();
                                attachment.setReady(chatManager.isAdminOrHost(
                                        (null != user) ? user.getUserId() : -1));
                                attachment.setVisible(chatIndex == chatManager.getHostUid());
                                // updateFromInfo runs before the screen opens: with 3 and the
                                // group name here, or with 0 and an empty string for other chats.
                                SendFriendApplyActivity.updateFromInfo(3, chatName);
                                ActivitySwitcher.openFriendDetail(activity, attachment);
                            } else {
                                SendFriendApplyActivity.updateFromInfo(0, "");
                                ActivitySwitcher.openFriendDetail(activity, attachment);
                            }
                        }
                    }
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
                // Returning true consumes the long press, so Android does not also deliver the
                // click that opens a detail screen.
                return true;
            }
        });

        audioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback lets the audio controller switch the strip into and out of its
                // playing state as playback starts and stops.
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
        // location, and anything else uses text. A ready-to-play message overrides all of these
        // and goes back to text.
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
        if (msgData.isReadyToPlay()) {
            subHolder = textHolder;
        }

        // Every sub-holder's shown flag is set on each bind, so exactly one content area is
        // visible.
        this.textHolder.setShown(subHolder == textHolder);
        webFileHolder.setShown(subHolder == webFileHolder);
        locationHolder.setShown(subHolder == locationHolder);
        imageHolder.setShown(subHolder == imageHolder);

        if (subHolder == textHolder) {
            // Kind 3 marks the ready-to-play case; otherwise kind 0 is used.
            int kind = msgData.isReadyToPlay() ? 3 : 0;
            this.textHolder.setDisplayType(kind);
        }

        subHolder.bind(msgData);

        // Only audio messages update progress, put themselves in the progress view's tag and show
        // it. Other messages clear the tag and hide it.
        if (msgData.isAudio()) {
            progressView.setProgress(msgData.getProgress());
        }
        progressView.setTag((msgData.isAudio()) ? msgData : null);
        progressView.setVisibility((msgData.isAudio()) ? View.VISIBLE : View.GONE);

        ChatMsgManager chatManager = activity.getMainApp().getChatMsgManager();
        ImageViewData data = chatManager.getUserData(this.msgData.getChatIndex());
        ImageEngine imageEngine = activity.getMainApp().getImageEngine();
        // Channel chats (key type 8) and sender index 24 take the avatar from the URL stored for
        // the chat key, with a rounded channel drawable passed along. Other senders load their own
        // image.
        if (HashKeys.getType(chatManager.getHashKey()) == 8
                || this.msgData.getChatIndex() == 24) { //频道消息
            String url = chatManager.getTranslation(chatManager.getHashKey());
            imageEngine.displayUri(activity, headView, Uri.parse(url),
                    imageEngine.toRounded(activity, activity.getResources().getDrawable(R.drawable.head_channel)));
        } else {
            data.loadImage(activity, headView);
        }

        timeView.setText(this.msgData.getTimeText());

        // Names show only in group chats. Elsewhere, INVISIBLE keeps the row's spacing, which GONE
        // would collapse.
        if (chatManager.isCurrentGroup()) {
            nameContainer.setVisibility(View.VISIBLE);

            int keyType = HashKeys.getType(chatManager.getHashKey());
            boolean isAdmin = chatManager.isAdminOrHost(activity.getMainApp().getUserViewData().getUserId());
            if (this.msgData.getChatIndex() == 24) {
                nameView.setText(R.string.group_channel);
            } else {
                // In a channel, a non-admin sees the chat name for every sender. Admins, and
                // members of other groups, see each sender's display name.
                nameView.setText((keyType == 8 && !isAdmin)
                        ? chatManager.getChatName()
                        : chatManager.getDisplayName(activity, this.msgData.getChatIndex(), false, false));
            }
            chatManager.setIdentifyView(this.msgData.getChatIndex(), typeView);
        } else {
            nameContainer.setVisibility(View.INVISIBLE);
        }

        // Cleared first so that text from a previous bind does not stay when neither case applies.
        // Status 1 takes precedence over span kind one.
        audioLenView.setText("");
        if (msgData.getStatusCode() == 1) {
            audioLenView.setText(activity.getString2(R.string.simple_sms));
        } else if (msgData.isSpanKindOne()) {
            audioLenView.setText(this.msgData.getTextPairSecond());
        }

        // The voice strip and its divider show together, and only for span kind two with a
        // non-empty second text.
        if (msgData.isSpanKindTwo() && !TextUtils.isEmpty(this.msgData.getTextPairSecond())) {
            audioView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        } else {
            audioView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }

        // The unread dot needs span kind one, a message not yet visible, and not ready to play.
        boolean unread = this.msgData.isSpanKindOne() && !msgData.isVisible() && !msgData.isReadyToPlay();
        unreadView.setVisibility(unread ? View.VISIBLE : View.GONE);

        // Marking the user data before submitting means later binds of the same sender skip the
        // request while the flag stays set. Disabled data never triggers it.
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
