/*
 * Binds an outgoing message into its row. The row shows the own avatar, the time, the group name
 * and badge, an audio length or SMS label, one of four content holders chosen by message type, and
 * the send-state widgets. The send state decides which widgets show. State 1 shows the progress
 * text plus either a spinner or a cancel button, depending on whether an upload is pending, and
 * state 3 shows the failure icon. A tap on the failure icon opens a tip or resend menu according
 * to the message's extra flag. A tap on the cancel button cancels a single video upload, and a tap
 * on the avatar opens the profile editor.
 */
package com.taltevan.widget.chatrow;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SafeChatActivity;
import com.taltevan.adapter.SafeChatMsgAdapter;
import com.taltevan.chatMsg.SafeChatFragment;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.audio.play.PlayStateListener;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.ImageViewData;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.widget.PhotoProgressView;
import com.taltevan.widget.RecordTranslate.AudioPlayingView;
import com.taltevan.widget.bar.ChatFootBar;
import com.taltevan.widget.menu.MsgTipMenu;
import com.taltevan.widget.menu.ResendMenu2;

import im.taltevan.R;

public class SentMsgHolder extends ChatItemBase {

    private RelativeLayout sendLayout = null;
    private RelativeLayout sendHeadContainer = null;
    private ImageView sendHeadView = null;
    private TextView sendTimeView = null;
    private RelativeLayout sendLayoutTop;
    private TextView sendNameView = null;
    private TextView sendTypeView = null;
    private TextView progressTextView = null;
    private ProgressBar sendingProgressBar = null;
    private ImageView cancelSendView = null;
    private ImageView sendFailView = null;
    private TextView audioLenView = null;

    private TextMsgHolder textHolder = null;
    private FileMsgHolder webFileHolder = null;
    private LocationMsgHolder locationHolder = null;
    private ImageMsgHolder imageHolder = null;

    private PhotoProgressView progressView = null;
    private AudioPlayingView audioView = null;
    private View recordLine = null;

    SentMsgHolder(BaseActivity activity, SafeChatMsgAdapter msgAdapter, View rootView) {
        // Type 1 matches the sent case in MessageItemController.
        super(activity, msgAdapter, rootView, 1);
        initViews();
        initListeners();
    }

    private void initViews() {
        sendLayout = (RelativeLayout) itemView.findViewById(R.id.msg_send);
        sendHeadContainer = (RelativeLayout) itemView.findViewById(R.id.head_container_send);
        sendHeadView = (ImageView) itemView.findViewById(R.id.head_send);
        sendTimeView = (TextView) itemView.findViewById(R.id.time_send);
        sendLayoutTop = (RelativeLayout) itemView.findViewById(R.id.rlNameSend);
        sendNameView = (TextView) itemView.findViewById(R.id.name_send);
        recordLine = itemView.findViewById(R.id.sendRecordMsgLine);
        audioView = (AudioPlayingView) itemView.findViewById(R.id.recordMsgLayout);
        sendTypeView = (TextView) itemView.findViewById(R.id.tvSendType);
        progressTextView = (TextView) itemView.findViewById(R.id.tv_progress);
        sendingProgressBar = (ProgressBar) itemView.findViewById(R.id.sending);
        cancelSendView = (ImageView) itemView.findViewById(R.id.cancelSendIv);
        sendFailView = (ImageView) itemView.findViewById(R.id.send_fail);
        audioLenView = (TextView) itemView.findViewById(R.id.textView_audio_len_send);
        View textItem = itemView.findViewById(R.id.msg_item_text_send);
        View webfileItem = itemView.findViewById(R.id.msg_item_webfile_send);
        View locationItem = itemView.findViewById(R.id.msg_item_location_send);
        View imageItem = itemView.findViewById(R.id.msg_item_image_send);
        progressView = (PhotoProgressView) itemView.findViewById(R.id.snapProgressSend);


        // The trailing 1 is passed to every content holder here, whereas the received row passes
        // 0.
        textHolder = new TextMsgHolder(activity, adapter, textItem, 1);
        webFileHolder = new FileMsgHolder(activity, webfileItem, 1);
        locationHolder = new LocationMsgHolder(activity, locationItem, 1);
        imageHolder = new ImageMsgHolder(activity, imageItem, 1);
        adapter.addProgressView(progressView);
    }

    private void initListeners() {
        sendHeadContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SafeChatFragment chatMsgManager = activity.getMainApp().getSafeChatFragment();

                // Records a stats event before opening the editor for the current chat name and
                // key.
                StatsReporter.report(10210, 0);
                ActivitySwitcher.openMyInformationEdit(activity, chatMsgManager.getCurrentChatName(),
                        chatMsgManager.getHashKey());
            }
        });
        sendHeadContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (message != null) {
                    activity.getMainApp().getChatMsgHelper().showMessageMenu(activity,
                            message.getChatIndex());
                }
                // Returning true consumes the long press, so the click listener does not also run.
                return true;
            }
        });
        cancelSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling only happens inside a SafeChatActivity; anywhere else the tap is
                // ignored. Any open head option menu is dismissed first.
                if (activity instanceof SafeChatActivity) {
                    SafeChatActivity chatActivity = (SafeChatActivity) activity;
                    if (chatActivity.initHeadMenu() != null) {
                        chatActivity.initHeadMenu().dismissOptionMenu();
                    }
                    int msgId = -1;
                    // The upload is cancelled only when there is exactly one video id and it is
                    // positive. Otherwise the tap does nothing.
                    if (message.getVideoIds().size() == 1) {
                        msgId = message.getVideoIds().get(0);
                    }
                    if (msgId > 0) {
                        activity.getMainApp().getShortVideoManager().cancelUpload(activity, msgId);
                    }
                }
            }
        });
        sendFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The failure menus open only for a bound message, inside a SafeChatActivity,
                // whose foot bar reports no freeze reason (resource 0).
                if ((message != null) && activity instanceof SafeChatActivity &&
                        (ChatFootBar.getFreezeReasonRes(activity) == 0)) {
                    SafeChatActivity chatActivity = (SafeChatActivity) activity;
                    if (chatActivity.initHeadMenu() != null) {
                        chatActivity.initHeadMenu().dismissOptionMenu();
                    }
                    // Extra flags 1 and 2 show a tip menu for the message key. Flags 0, 3, 4 and 5
                    // offer a resend, and any other value does nothing.
                    switch (message.getExtraFlag()) {
                        case 1:
                        case 2:
                            MsgTipMenu.show(activity, message.getKeyId(), false);
                            break;

                        case 0:
                        case 3:
                        case 4:
                        case 5:
                            ResendMenu2.create(activity, message);
                            break;

                        default:
                            break;
                    }
                }
            }
        });

        //播放语音
        audioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh callback is made for each tap and animates this row's audio view while
                // the controller plays.
                PlayStateListener l = new PlayStateListener() {
                    @Override
                    public void onStart() {
                        audioView.startPlaying();
                    }

                    @Override
                    public void onStop() {
                        audioView.stopPlaying();
                    }
                };
                activity.getMainApp().getAudioController().play(message.getMsgId(),
                        message.getTextPairFirst(),
                        message.getSourceType(),
                        l);
            }
        });

    }

    //发送的
    @Override
    protected void onBind(MsgViewData msg) {
        if (msg != null) {
            ChatItemHolder textholder = textHolder;

            // The choice matches the received row: type 5 uses the file holder, type 9 the
            // location holder, type 3 the image holder only for a single image, and everything
            // else the text holder. There is no ready-to-play override and no content mode set
            // here.
            switch (msg.getMsgType()) {
                case 5:
                    textholder = webFileHolder;
                    break;

                case 3:
                    if (msg.isSingleImageText()) {
                        textholder = imageHolder;
                    }
                    break;

                case 9:
                    textholder = locationHolder;
                    break;

                default:
                    break;
            }

            // Exactly one content holder stays visible as rows are reused.
            textHolder.setVisible(textholder == textHolder);
            webFileHolder.setVisible(textholder == webFileHolder);
            locationHolder.setVisible(textholder == locationHolder);
            imageHolder.setVisible(textholder == imageHolder);

            if(msg.isAudio())
                progressView.setProgress(msg.getProgress());
            // Read once and reused for the progress view and every send indicator below.
            int state = msg.getSendState();
            progressView.setTag(msg.isAudio() ? msg : null);
            // The progress view shows only for audio messages in a state other than 1 or 3. For
            // example, an audio message in state 2 shows it, while the same message in state 1
            // hides it.
            progressView.setVisibility((!msg.isAudio()
                    || ArrayUtil.contains(state, new int[]{1, 3})) ? View.GONE : View.VISIBLE);

            // Cleared first because the row is reused. Status code 1 shows the SMS label;
            // otherwise span kind one shows the second text of the pair.
            audioLenView.setText("");
            if(msg.getStatusCode() == 1){
                audioLenView.setText(activity.getString2(R.string.simple_sms));
            }else{
                if(msg.isSpanKindOne()) {
                    audioLenView.setText(message.getTextPairSecond());
                }
            }
            // The audio view and its divider appear only for span kind two with a non-empty second
            // text.
            if(msg.isSpanKindTwo() && !TextUtils.isEmpty(message.getTextPairSecond())){
                audioView.setVisibility(View.VISIBLE);
                recordLine.setVisibility(View.VISIBLE);
            }else{
                audioView.setVisibility(View.GONE);
                recordLine.setVisibility(View.GONE);
            }

            textholder.bind(msg);

            SafeChatFragment chatMsgManager = activity.getMainApp().getSafeChatFragment();
            ImageViewData defaultHead = chatMsgManager.getUserViewData(message.getChatIndex());
            // When the open chat's key id is 5 and the sender is the current user, a rounded
            // head_phone drawable replaces the loaded avatar.
            if((HashKeys.getId(chatMsgManager.getHashKey())==5)
                    && (message.getChatIndex() == activity.getMainApp().getUserViewData().getUserId())){
                sendHeadView.setImageDrawable(activity.getMainApp().getImageEngine().toRounded(activity,
                        activity.getResources().getDrawable(R.drawable.head_phone)));
            }else {
                defaultHead.loadImage(activity, sendHeadView);
                TaltevanLog.debug("defaultHead :"+defaultHead.getSubtitle());


            }
            sendTimeView.setText(message.getTimeText());
            // Group chats show the name and role badge. Otherwise the name row is INVISIBLE and
            // keeps its space.
            if (chatMsgManager.isGroupChat()) {
                sendLayoutTop.setVisibility(View.VISIBLE);
                sendNameView.setText(chatMsgManager.getDisplayName(activity, message
                        .getChatIndex(), false, false));
                chatMsgManager.showRoleBadge(message.getChatIndex(), sendTypeView);
            } else {
                sendLayoutTop.setVisibility(View.INVISIBLE);
            }

            // In state 1 the spinner and the cancel button exclude each other: a pending upload
            // shows cancel, and anything else shows the spinner. In every other state both are
            // gone, and state 3 alone shows the failure icon.
            sendingProgressBar.setVisibility((message.isPendingUpload() ||
                    (state != 1)) ? View.GONE : View.VISIBLE);
            cancelSendView.setVisibility(!message.isPendingUpload() ||
                    (state != 1) ? View.GONE : View.VISIBLE);
            sendFailView.setVisibility((state == 3) ? View.VISIBLE :
                    View.GONE);

            // The progress text, taken from the transmit name, appears only in state 1.
            boolean progress = (state == 1);
            progressTextView.setVisibility(!progress ? View.GONE : View.VISIBLE);
            if (progress) {
                progressTextView.setText(message.getTransmitName());
            }
            // Marking before registering limits the refresh request to one per view data while the
            // flag stays set. Disabled entries are skipped.
            if (!defaultHead.isDisabled() && !defaultHead.isNeedsRefresh()) {
                defaultHead.markNeedsRefresh();
                activity.registerProcessMessage(GroupInfoProcess.createWithTextFlag(
                        5, defaultHead.getKey(), true));
            }
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // Shows or hides the whole sent block when MessageItemController switches layouts.
        sendLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
