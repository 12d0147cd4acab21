/*
 * Builds the long-press menu for one chat message and carries out the chosen action. initMenu
 * decides which numbered items appear from the message, the current chat's hash key, the user's
 * admin rights and the audio mode. onButtonClick switches on the same numbers to quote, copy,
 * forward, delete, recall, pin, play, add an emoticon or show read state. The constructor must
 * fetch the clipboard and run initMenu before the dialog is built. initMenu also stores chatId,
 * which the pin action reads later. Most actions hand the work to the activity as process messages
 * or open other screens rather than doing it here.
 */
package com.taltevan.widget.menu.optionmenu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChatActivity;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.chatMsg.SpanData.FaceSpan;
import com.taltevan.chatMsg.SpanData.SpanItem;
import com.taltevan.chatMsg.SpanData.LinkSpanItem;
import com.taltevan.misc.AudioUtils;
import com.taltevan.misc.AudioController;
import com.taltevan.misc.CCTransmit;
import com.taltevan.misc.MsgCopyUtil;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.clipboard.ClipboardHelper;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.processPM.FileUploadPM;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.serialization.selectMember.transponder.TransponderMsgItem;
import com.taltevan.view.BaseView;
import com.taltevan.view.ChatView;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.newDialog.ButtonOrientation;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.util.ArrayList;

public class MsgLongClickMenu extends BaseOptionMenu
{
    private ClipboardManager clipboard = null;

    private MsgViewData msg = null;
    private String link = null;
    /**
     * Sequence number of the chat's current pinned message. Comparing it with the message's own
     * sequence number switches the pin item between set and cancel.
     */
    private int topId;
    /**
     * Set by initMenu from the chat manager and read again by the pin action, so it holds the chat
     * that was current when the menu opened.
     */
    private String chatId;
    private MsgLongClickMenu(BaseActivity activity, MsgViewData msg, int topId, String link)
    {
        super(activity);
        this.msg = msg;
        this.link = link;
        this.topId = topId;
        // Fetched before initMenu and the dialog so that the copy, quote and copy-link actions can
        // write to it whenever an item is clicked.
        clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        initMenu();
        dialog = new Dialog.DialogBuilder(activity)
                .setStyle(2)
                .setItems(menuItems)
                .setOnItemClickListener(new Dialog.ItemClickListener()
                {
                    @Override
                    public void onItemClick(int buttonId)
                    {
                        onButtonClick(buttonId);
                    }
                })
                .show();
    }
    public static MsgLongClickMenu create(BaseActivity activity, MsgViewData msg, int topId, String link)
    {
        return new MsgLongClickMenu(activity, msg, topId, link);
    }

    @Override
    protected void initMenu()
    {
        // Only send states -1 and 2 count as the user's own message here. The flag is used solely
        // for the read-state item.
        boolean selfMsg = (msg.getSendState() == -1)
                || (msg.getSendState() == 2);
        UserViewData user = activity.getMainApp().getUserViewData();
        ChatMsgManager chatMsgManager = activity.getMainApp().getChatMsgManager();
        chatId = chatMsgManager.getHashKey();
        TaltevanLog.wtf("msgInfo", "MsgLongClickMenu(initMenu) : ");
        if (msg.isSingleVideoId())
        {
            menuItems.put(10, activity.getString2(R.string.mute_play));
        }
        if (msg.canCopy())
        {
            menuItems.put(0, activity.getString2(R.string.quote));
        }
        // A link replaces the plain copy item. With a link only copy-link (2) is offered; without
        // one, copy (1) appears when the message can be saved.
        if (TextUtils.isEmpty(link))
        {
            if (msg.canSave())
            {
                menuItems.put(1, activity.getString2(R.string.copy));
            }
        } else
        {
            menuItems.put(2, activity.getString2(R.string.copy_link));
        }
        if (msg.getMenuMode() != 0)
        {
            menuItems.put(3, activity.getString2(R.string.transmit));
        }

        // typeList[0] is the chat type used by the pin rule below, and typeList[1] is checked
        // against 5 for the read-state item.
        int[] typeList = HashKeys.parse(chatId);
        // Pinning needs all three conditions: a chat of type 1 or 8, the current user as admin or
        // host, and a chat that is not read-only.
        boolean isAdmin = chatMsgManager.isAdminOrHost(activity.getMainApp().getUserViewData().getUserId());
        // 群或频道的管理员可置顶消息
        if((typeList[0] == 1 || typeList[0] == 8) && isAdmin && !chatMsgManager.isReadOnly())
        {
            // Example: with topId 42, a message whose seqNo is 42 gets the cancel label, and a
            // message with seqNo 17 gets the set label.
            menuItems.put(12, activity.getString2(
            (msg.getSeqNo() != topId)?R.string.setting_top : R.string.cancel_chat_top));
        }
        if (msg.isSpanKindOne() || msg.isSpanKindTwo())
        {
            // The label names the mode to switch to, so it reads opposite to the current mode.
            // Case 4 in onButtonClick does the toggling.
            boolean earphoneMode = activity.getMainApp().getAudioController().isEarphoneMode();
            menuItems.put(4, activity.getString2(
                    (earphoneMode ? R.string.play_mic_mode : R.string.play_earphone_mode)));
        }
        // A new array starts all false. updateActionFlags fills slot 0 for recall and slot 1 for
        // delete, and any slot it leaves alone keeps its item hidden.
        boolean[] actionFlags = new boolean[2];
        msg.updateActionFlags(actionFlags);
        // 可撤回
        if (actionFlags[0])
        {
            menuItems.put(5, activity.getString2(R.string.recall));
        }
        ArrayList<SpanItem> imageSpanItemArrayList = msg.getSpanList();
        // Adding an emoticon is only offered for a single-image message whose rich text starts
        // with an image span (a picture or a sticker). getFileNames().get(0) needs at least one name.
        if(msg.isSingleImageText() && imageSpanItemArrayList !=null && imageSpanItemArrayList.size() > 0 &&
                (imageSpanItemArrayList.get(0) instanceof FaceSpan)){
            String image = msg.getFileNames().get(0);
            // The add item appears only when the emoticon manager reports the first file name as
            // absent, so an image already added is not offered again.
            if (activity.getMainApp().getEmoticonManager().isAbsent(image)) {
                menuItems.put(11, activity.getString2(R.string.add_to_emoticon));
            }
        }
        if (actionFlags[1])
        {
            menuItems.put(6, activity.getString2(R.string.delete));
        }
        // The read-state item needs all of these: an own message, sent by the current user, that
        // can be replied to, in a chat whose second type value is not 5.
        if(selfMsg && (user != null) && (user.getUserId()
                == msg.getChatIndex()) && msg.canReply() && (typeList[1] != 5))
        {
            menuItems.put(8, activity.getString2(R.string.view_read_state));
        }
        // isRecallable gates the More item here, which leads to multi-select in case 9. It does
        // not gate the recall item.
        if(msg.isRecallable()){
            menuItems.put(9, activity.getString2( R.string.more ));
        }
    }

    @Override
    protected void onButtonClick(int buttonId){
        // sendState is read once up front. The forward case uses it to refuse messages that are
        // still being sent.
        ChatMsgManager chatMsgManager = activity.getMainApp().getChatMsgManager();
        int sendState = msg.getSendState();
        switch (buttonId)
        {
            case 9:
            {
                BaseView baseView = activity.getBaseView();
                // Multi-select starts only when the current view is a ChatView. Otherwise the
                // click does nothing.
                if (baseView instanceof ChatView) {
                    ((ChatView)baseView).enterMultiSelect(msg);
                }
                break;
            }
            case 0:
            {
                StatsReporter.report(10221, 0);
                String finger = msg.getMsgId();
                String hashKey = chatMsgManager.getCurrentHashKey();

                String plainText = msg.getPlainText();
                int[] spanTypes = msg.countSpanTypes();
                // Sender name in the quote: in a type-8 chat, an admin's display name, or else the
                // chat name. In other chats, chat index 24 gives the group-channel string and any
                // other index its display name. The four spanTypes counts are passed as separate
                // arguments, and a newline is appended after the quote.
                String content = chatMsgManager.getCopyMgr().getQuoteCopyMgr().buildSingleQuote(hashKey,
                        finger, HashKeys.getType(chatMsgManager.getHashKey())
                                == 8 ? (chatMsgManager.getAdminIds().contains(msg.getChatIndex()) ? chatMsgManager.getDisplayName(activity, msg.getChatIndex(), true, false) : chatMsgManager.getChatName()) : (msg.getChatIndex() == 24) ?
                                activity.getString(R.string.group_channel) : chatMsgManager.getDisplayName(activity, msg.getChatIndex(),
                                true,
                                false), 0, plainText, spanTypes[0], spanTypes[1], spanTypes[2], spanTypes[3], 0) + "\n";
                ClipData clip = ClipData.newPlainText(null, content);
                clipboard.setPrimaryClip(clip);
                // The quote always goes to the clipboard. It is inserted into the input and
                // confirmed with a toast only when a hash key listener is registered.
                ChatMsgManager.HashKeyCallback chatCallback = chatMsgManager.getHashKeyListener();
                if (chatCallback != null)
                {
                    chatCallback.onTextInsert(content);
                    activity.showToastRes(R.string.the_quoted_msg_has_been_copied_to_clipboard);
                }
                break;

            }
            case 1:
            {
                StatsReporter.report(10222, 0);
                String msgAsStr = MsgCopyUtil.getCopyTextV2(activity, msg, 0);
                // An empty copy text means no text could be taken from the message, so the
                // clipboard is left unchanged and a toast explains why.
                if (msgAsStr.length() == 0)
                {
                    activity.showToastRes(R.string.pure_image_msg_cannot_be_copied);
                } else
                {
                    String spanAsStr = msgAsStr;
                    ClipData clip = ClipData.newPlainText(null, spanAsStr);
                    clipboard.setPrimaryClip(clip);
                    activity.showToastRes(R.string.the_msg_content_has_been_copied_to_board);
                }
                break;
            }
            case 6:
            {
                if (msg != null) {
                    StatsReporter.report(10219, 0);
                    Dialog.DialogBuilder builder = new Dialog.DialogBuilder(activity)
                            .setStyle(2)
                            .setTitle(R.string.confirm_delete_selected_msg)
                            .setMessage(R.string.delete_hint)
                            .setButtonOrientation(ButtonOrientation.HORIZONTAL)
                            .setPositiveButton(R.string.delete, new Dialog.ButtonClickListener()
                            {
                                @Override
                                public boolean onClick(Dialog dialog) {
                                    if (msg != null) {
                                        // The false argument deletes the message alone. The extra
                                        // button below passes true to include the loaded file.
                                        msg.showDeleteMenu(activity, false);
                                    }
                                    return true;
                                }
                            })
                            .setNegativeButton(R.string.cancel, new Dialog.ButtonClickListener()
                            {
                                @Override
                                public boolean onClick(Dialog dialog) {
                                    return true;
                                }
                            });
                    // The extra button and the vertical layout are added only when checkLocalFile
                    // finds a local file. Messages without one get the two-button horizontal
                    // dialog.
                    boolean hasFile = msg.checkLocalFile(activity, false);
                    if (hasFile) {
                        builder.
                                setExtraButton(R.string.delete_msg_and_loaded_file, new Dialog.ButtonClickListener()
                                {
                                    @Override
                                    public boolean onClick(Dialog dialog) {
                                        if (msg != null) {
                                            msg.showDeleteMenu(activity, true);
                                        }
                                        return true;
                                    }
                                })
                                .setButtonOrientation(ButtonOrientation.VERTICAL);
                    }
                    builder.show();
                }
                break;
            }
            case 3:
            {
                // Send states 1 and 3, or a message id that the chat manager reports as uploading,
                // block forwarding and show a toast instead.
                if (sendState == 1 || sendState == 3
                || (chatMsgManager.isUploading(msg.getMsgId())))
                {
                    activity.showToastRes(R.string.operate_fail_please_try_after_uploading_image_successfully);
                    break;
                } else {
                    StatsReporter.report(10220, 0);

                    String finger = msg.getMsgId();
                    String hashKey = chatMsgManager.getCurrentHashKey();
                    TaltevanLog.info("msgInfo", "MsgLongClickMenu, KEY_TRANSMIT, jump fp= "+ finger +", hk= "+hashKey);
                    ArrayList<String> msgIdLst = new ArrayList<>();
                    msgIdLst.add(finger);
                    // A single message id is forwarded with no thumbnail list, and the member
                    // picker receives it wrapped as a transponder item.
                    CCTransmit cc = TransponderMsgItem.getMsgTransmit(hashKey, msgIdLst, null, 0);
                    ActivitySwitcher.openSelectMember(activity, TransponderMsgItem.getTransponderMsgItem(activity, cc));
                }
                break;
            }
            case 2:
            {
                if (TextUtils.isEmpty(link))
                {
                    // Reached only if item 2 is clicked without a link, which initMenu does not
                    // offer. It only logs.
                    TaltevanLog.wtf("msgInfo", "MsgLongClickMenu(onButtonClick) :url is null ");
                } else
                {
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, link));
                    activity.showToastRes(R.string.the_link_has_been_copied_to_board);
                }
                break;
            }
            case 10:
            {
                LinkSpanItem videoSpan = msg.findFirstVSpan();
                if (videoSpan != null)
                {
                    // Opens the message's first video span, passing true as the last argument. If
                    // there is no video span, the click does nothing.
                    ActivitySwitcher.openVideo(activity, videoSpan.getVideoId(), videoSpan.getFilePath(),
                            videoSpan.getThumbPath(), videoSpan.getFileSize(), true);
                }
                break;
            }
            case 4:
            {
                if (activity instanceof ChatActivity)
                {
                    AudioController audioController = activity.getMainApp().getAudioController();
                    if (audioController.isEarphoneMode())
                        audioController.switchToSpeaker();
                    else
                        audioController.switchToEarphone();
                }
                break;
            }
            case 5:
            {
                // Status 0 is treated as offline here, as in the read-state action. When online,
                // the menu is dismissed first, loading is shown on the chat view, and the recall
                // is sent as a process message. The break skips the failure dialog.
                if (activity.getMainApp().getNetworkStatus().getStatus() != 0)
                {
                    StatsReporter.report(10218, 0);
                    dismiss();
                    ChatView chatView = ((ChatActivity) activity).getChatView();
                    if (chatView != null)
                    {
                        chatView.showLoading(true);
                        String hashKey = chatMsgManager.getCurrentHashKey();
                        activity.registerProcessMessage(ProcessMessage.forRecall(hashKey, msg.getMsgId()));
                    }
                    break;
                }
                new Dialog.DialogBuilder(activity)
                        .setStyle(1)
                        .setTitle(R.string.recall_fail_for_no_net)
                        .setPositiveListener(new Dialog.ButtonClickListener()
                        {
                            @Override
                            public boolean onClick(Dialog dialog)
                            {
                                return true;
                            }
                        })
                        .show();
                break;
            }
            case 11:
            {
                if (msg != null)
                {
                    if (!activity.getMainApp().getEmoticonManager().canAddEmoticon())
                    {
                        // When the emoticon limit is reached, the toast reports it with 100 filled
                        // into the max_add text, and nothing is uploaded.
                        ClipboardHelper.showToast(this.activity.getMainApp(), String.format(this.activity.getString2(R.string.max_add), 100));
                    } else {
                        ArrayList<String> fileNames = msg.getFileNames();
                        if (fileNames != null && fileNames.size() > 0) {
                            String hk = chatMsgManager.getCurrentHashKey();
                            // The first file name, as the picture is kept, gives the local image
                            // path. The upload is sent for the current chat.
                            String decode = fileNames.get(0);
                            String imagePath = activity.getMainApp().getUserImagePath(decode);
                            TaltevanLog.verbose("MsgLongClickMenu ADD_TO_EMOTICON imagePath =" + fileNames.get(0) + ",decode =" + decode + ",imagePath=" + imagePath);
                            FileUploadPM cmd = FileUploadPM.forSingleImage(hk, imagePath);
                            activity.registerProcessMessage(cmd);
                        }
                    }
                }
                break;
            }
            case 8:
            {
                // Read state needs a connection. With status 0 only a toast is shown.
                if (activity.getMainApp().getNetworkStatus().getStatus()
                        == 0) {
                    activity.showToastRes(R.string.net_error_please_retry_later);
                    break;
                }
                StatsReporter.report(10216, 0);

                // A local chatId is fetched fresh here and hides the field of the same name.
                String chatId = chatMsgManager.getHashKey();
                String msgId = msg.getMsgId();
                activity.getMainApp().getChatMsgManager().getMsgSender()
                        .showReadState(activity, chatId, msgId);
                break;
            }

            case 12:
            {
                Dialog.DialogBuilder builder = new Dialog.DialogBuilder(activity);
                // Example: with topId 42, a message with seqNo 42 cancels the pin by sending rank
                // 0, and a message with seqNo 17 pins it by sending rank 17.
                boolean needCancel = (msg.getSeqNo() == topId);
                final int topValue = (msg.getSeqNo() == topId ? 0 : msg.getSeqNo());
                // Uses the chatId field stored by initMenu. Type 1 selects the group wording of
                // the confirmation; any other type selects the channel wording.
                final int type = HashKeys.getType(chatId);
                if (needCancel)
                {
                    builder.setTitle(R.string.top_msg_cancel_title)
                            .setMessage(R.string.top_msg_cancel_content);
                } else {
                    builder.setTitle(R.string.top_msg_title)
                            .setMessage(type == 1 ? R.string.top_msg_group_content
                                    : R.string.top_msg_channel_content);
                }
                builder .setNegativeListener(null)
                        .setPositiveListener(new Dialog.ButtonClickListener()
                {
                    @Override
                    public boolean onClick(Dialog dialog)
                    {
                        // The command is built only when the user confirms. It carries sub-command
                        // 57, the message's other index as group id, the rank computed above and
                        // the chat type.
                        GroupInfoPM cmd = GroupInfoPM.forSubCmdType1(57);
                        cmd.setGroupId(msg.getOtherIndex());
                        cmd.setRank(topValue);
                        cmd.setType(type);
                        activity.registerProcessMessage(cmd);
                        return true;
                    }
                })
                        .show();
                break;
            }
            default:
            {
                break;
            }
        }
    }

    public String getFingerprint(){
        // Returns "" rather than null when there is no message.
        return (msg == null)?"":msg.getMsgId();
    }
}
