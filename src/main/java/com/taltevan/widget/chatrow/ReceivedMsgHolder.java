/*
 * Binds a received message into its row. The row shows the sender avatar, the time, the group name
 * and role badge, an audio length or SMS label, an unread dot, and one of four content holders
 * chosen by message type. A tap on the avatar opens a special account or friend detail screen, and
 * a long press opens the message menu. A tap on the audio view starts playback, and its start and
 * stop callbacks animate that view. Each bind can also register a process message asking for the
 * sender's info to be refreshed, at most once while that view data is marked.
 */
package com.taltevan.widget.chatrow;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SendFriendApplyActivity;
import com.taltevan.adapter.SafeChatMsgAdapter;
import com.taltevan.chatMsg.SafeChatFragment;
import com.taltevan.misc.audio.play.PlayStateListener;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.serialization.MediaAttachment;
import com.taltevan.viewData.ViewDataGroup;
import com.taltevan.viewData.GroupViewData;
import com.taltevan.viewData.ImageViewData;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.PhotoProgressView;
import com.taltevan.widget.RecordTranslate.AudioPlayingView;

import im.taltevan.R;

public class ReceivedMsgHolder extends ChatItemBase {

    private RelativeLayout recLayoutTop;
    private RelativeLayout recLayout = null;
    private RelativeLayout recHeadContainer = null;
    private ImageView recHeadView = null;
    private TextView recTimeView = null;
    private TextView recNameView = null;
    private TextView recTypeView = null;
    private TextView recAudioLenView = null;
    private ImageView recUnreadView = null;

    private TextMsgHolder textHolder = null;
    private FileMsgHolder webFileHolder = null;
    private LocationMsgHolder locationHolder = null;
    private ImageMsgHolder imageHolder = null;

    private PhotoProgressView progressView = null;
    private AudioPlayingView audioView = null;
    private View recordLine = null;


    ReceivedMsgHolder(BaseActivity activity, SafeChatMsgAdapter msgAdapter, View rootView) {
        // Type 2 is the value MessageItemController uses for received rows.
        super(activity, msgAdapter, rootView, 2);
        initViews();
        initListeners();
    }

    private void initViews() {
        recLayout = (RelativeLayout) itemView.findViewById(R.id.msg_rec);
        recHeadContainer = (RelativeLayout) itemView.findViewById(R.id.head_container_rec);
        recordLine = itemView.findViewById(R.id.recRecordMsgLine);
        audioView = (AudioPlayingView) itemView.findViewById(R.id.recordMsgLayoutRec);

        recHeadView = (ImageView) itemView.findViewById(R.id.head_rec);
        recTimeView = (TextView) itemView.findViewById(R.id.time_rec);
        recLayoutTop = (RelativeLayout) itemView.findViewById(R.id.rlNameRec);
        recNameView = (TextView) itemView.findViewById(R.id.name_rec);
        recTypeView = (TextView) itemView.findViewById(R.id.tvRecType);
        recAudioLenView = (TextView) itemView.findViewById(R.id.textView_audio_len_rec);
        recUnreadView = (ImageView) itemView.findViewById(R.id.imageView_unread);

        View textItem = itemView.findViewById(R.id.msg_item_text_rec);
        View webfileItem = itemView.findViewById(R.id.msg_item_webfile_rec);
        View locationItem = itemView.findViewById(R.id.msg_item_location_rec);
        View imageItem = itemView.findViewById(R.id.msg_item_image_rec);

        progressView = (PhotoProgressView) itemView.findViewById(R.id.snapProgressRec);

        // The trailing 0 is passed to every content holder here, whereas the sent row passes 1.
        textHolder = new TextMsgHolder(activity, adapter, textItem, 0);
        webFileHolder = new FileMsgHolder(activity, webfileItem, 0);
        locationHolder = new LocationMsgHolder(activity, locationItem, 0);
        imageHolder = new ImageMsgHolder(activity, imageItem, 0);

        // Registers this row's progress view with the adapter. onBind later tags it with the
        // message only for audio messages.
        adapter.addProgressView(progressView);
    }

    private void initListeners() {
        recHeadContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made before any message is bound are ignored.
                if (message == null) {
                    return;
                }
                int userId = message.getChatIndex();
                // Taps on the avatar for this one chat index do nothing.
                if (userId == 694038984) {
                    // do nothing
                } else {
                    SafeChatFragment chatMsgManager = activity.getMainApp().getSafeChatFragment();
                    String openKey = chatMsgManager.getHashKey();
                    String currentChatName = chatMsgManager.getCurrentChatName();

                    ImageViewData data = chatMsgManager.getUserViewData(userId);

                    // Index 5, index 0, or a user whose view data is flagged opens the special
                    // account detail instead of a friend profile. Null data falls through to the
                    // friend path.
                    if (userId == 5
                            || userId == 0 || (data != null && (((data.getSizeType() == 1) && (data.isFlagged())) || (data.isFlagged())))) {
                        ActivitySwitcher.openSpecialAccountDetail(activity, openKey, currentChatName);
                    }else {

                        // The open chat's key type tells whether this is a group (type 1). For a
                        // group that is found but not visible, the tap stops here.
                        boolean isGroup = (HashKeys.getType(openKey) == 1);
                        if (isGroup) {
                            GroupViewData group = activity.getMainApp().getNormalGroupManager()
                                    .findItem(HashKeys.getId(openKey));
                            if ((group != null) && !group.isVisible()) {
                                return;
                            }
                        }

                        // The attachment carries the tapped user's key (type 0 plus the id). In a
                        // group it also carries the group key as the local path, the display name
                        // as the remark, and whether the viewer is admin or host (checked with -1
                        // when no user data exists). It also records whether the tapped user is
                        // the group host.
                        MediaAttachment media = new MediaAttachment(HashKeys.makeKey(
                                0, userId));
                        if (isGroup) {
                            media.setPosition(1);
                            media.setSelected(true);
                            media.setLocalPath(openKey);
                            media.setRemark(chatMsgManager.getDisplayName(activity, userId, true, false));
                            UserViewData myself = activity.getMainApp().getUserViewData();
                            media.setReady(chatMsgManager.isAdminOrHost(myself != null ? myself.getUserId() : -1));
                            media.setVisible(userId == chatMsgManager.getGroupHostId());
                        }

                        // Resets the friend-apply source info to 0 and an empty string before the
                        // detail screen opens.
                        SendFriendApplyActivity.updateFromInfo(0, "");
                        ActivitySwitcher.openFriendDetail(activity, media);
                    }
                }
            }
        });
        recHeadContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (message != null) {
                    activity.getMainApp().getChatMsgHelper().showMessageMenu(activity,
                            message.getChatIndex());
                }
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                return true;
            }
        });
        //播放语音
        audioView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new callback is made for each tap and ties the controller's start and stop
                // events to this row's audio view animation.
                PlayStateListener callback = new PlayStateListener() {
                    @Override
                    public void onStart() {
                        audioView.startPlaying();
                    }

                    @Override
                    public void onStop() {
                        audioView.stopPlaying();
                    }
                };
                // Plays by message id, using the first text of the pair and the message's source
                // type.
                activity.getMainApp().getAudioController().play(message.getMsgId(),
                        message.getTextPairFirst(),message.getSourceType(),callback);
            }
        });
    }

    //接收的
    @Override
    protected void onBind(MsgViewData msg) {
        if (msg != null) {
            ChatItemHolder textholder = textHolder;

            // Type 5 uses the file holder and type 9 the location holder. Type 3 uses the image
            // holder only for a single image. Everything else, including other type 3 messages,
            // uses the text holder.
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

            // A ready-to-play message overrides the choice above and always uses the text holder,
            // with content mode 3 set below.
            if (msg.isReadyToPlay()) {
                textholder = textHolder;
            }

            // Exactly one of the four holders ends up visible, because the same row is reused for
            // messages of different types.
            textHolder.setVisible(textholder == textHolder);
            webFileHolder.setVisible(textholder == webFileHolder);
            locationHolder.setVisible(textholder == locationHolder);
            imageHolder.setVisible(textholder == imageHolder);

            if (textholder == textHolder) {
                // Any text message that is not ready to play gets mode 0, resetting the mode a
                // reused row may still carry.
                int contentMode = 0;
                if (msg.isReadyToPlay()) {
                    contentMode = 3;
                }
                textHolder.setContentMode(contentMode);
            }

            textholder.bind(msg);

            if(msg.isAudio())
                progressView.setProgress(msg.getProgress());
            // An audio message gets its progress and becomes the progress view's tag. Other
            // messages clear the tag and hide the view, so a reused row does not show an old
            // message's progress.
            progressView.setTag(msg.isAudio() ? msg : null);
            progressView.setVisibility(msg.isAudio() ? View.VISIBLE : View.GONE);

            SafeChatFragment chatMsgManager = activity.getMainApp().getSafeChatFragment();
            // The avatar data is looked up by the sender's chat index and drawn into the head
            // view.
            ViewDataGroup defaultHead = chatMsgManager.getUserViewData(message.getChatIndex());
            defaultHead.loadImage(activity, recHeadView);
            recTimeView.setText(message.getTimeText());

            // In a group chat the name row shows the sender's display name and role badge.
            // Otherwise it is INVISIBLE, so it still takes its space.
            if (chatMsgManager.isGroupChat()) {
                recLayoutTop.setVisibility(View.VISIBLE);
                recNameView.setText(chatMsgManager.getDisplayName(activity, message
                        .getChatIndex(), false, false));
                chatMsgManager.showRoleBadge(message.getChatIndex(), recTypeView);
            } else {
                recLayoutTop.setVisibility(View.INVISIBLE);
            }

            // Cleared first because the row is reused. Status code 1 shows the SMS label;
            // otherwise only span kind one shows the second text of the pair.
            recAudioLenView.setText("");
            if(msg.getStatusCode() == 1){
                recAudioLenView.setText(activity.getString2(R.string.simple_sms));
            }else{
                if(msg.isSpanKindOne()) {
                    recAudioLenView.setText(message.getTextPairSecond());
                }
            }
            // The audio view and its divider line appear only for span kind two with a non-empty
            // second text.
            if(msg.isSpanKindTwo() && !TextUtils.isEmpty(message.getTextPairSecond())){
                audioView.setVisibility(View.VISIBLE);
                recordLine.setVisibility(View.VISIBLE);
            }else{
                audioView.setVisibility(View.GONE);
                recordLine.setVisibility(View.GONE);
            }

            // The unread dot needs span kind one, a message that is not yet visible, and a message
            // that is not ready to play. For example, a span-one message that is already visible
            // shows no dot.
            boolean unread = (message.isSpanKindOne() && !msg.isVisible() && !msg.isReadyToPlay());
            recUnreadView.setVisibility(unread ? View.VISIBLE : View.GONE);

            // Marking before registering means each view data sends at most one refresh request
            // while its flag stays set. Disabled entries never send one.
            if (!defaultHead.isDisabled() && !defaultHead.isNeedsRefresh()) {
                defaultHead.markNeedsRefresh();
                activity.registerProcessMessage(GroupInfoProcess.createWithTextFlag(
                        5, defaultHead.getKey(), true));
            }
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // Shows or hides the whole received block. MessageItemController uses this to keep only
        // one layout visible.
        recLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
