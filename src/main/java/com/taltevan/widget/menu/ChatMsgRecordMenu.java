/*
 * Long-press options for one message on the message-record screen, shown as a list dialog. The
 * constructor stores the message and fills menuItems through initMenu from what the message
 * allows, then builds and shows the dialog. A tapped entry returns through onButtonClick, which
 * quotes, copies, forwards, switches the audio route, asks to confirm a delete, or passes the
 * message on for the extra menu. Audio switching and the extra menu act only when the owning
 * activity is a ChatMsgRecordActivity.
 */
package com.taltevan.widget.menu;

import android.content.Context;
import android.text.ClipboardManager;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChatMsgRecordActivity;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.misc.CCTransmit;
import com.taltevan.misc.MsgCopyUtil;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.AudioController;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.serialization.selectMember.transponder.TransponderMsgItem;
import com.taltevan.view.ChatMsgRecordView;
import com.taltevan.viewData.MsgViewData;
import com.taltevan.widget.menu.optionmenu.BaseOptionMenu;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.util.ArrayList;

//消息记录界面的消息长按菜单
public class ChatMsgRecordMenu extends BaseOptionMenu {

    public static ChatMsgRecordMenu create(BaseActivity activity, ChatMsgRecordView recordView,
                                           MsgViewData msgViewData) {
        return new ChatMsgRecordMenu(activity, recordView, msgViewData);
    }

    /**
     * The field initializers to null run right after super returns, so msg and recordView are
     * assigned here. They must be set before initMenu, which reads msg.
     */
    private ChatMsgRecordMenu(BaseActivity activity, ChatMsgRecordView recordView,
                              MsgViewData msgViewData) {
        super(activity);
        this.msg = msgViewData;
        this.recordView = recordView;

        // This is the android.text ClipboardManager, which takes plain text through setText. The
        // quote and copy actions both use it.
        clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // Options must be filled before the dialog is built from menuItems.
        initMenu();
        // The dialog's index value goes straight to onButtonClick, whose cases are matched against
        // the keys put into menuItems.
        this.dialog = new Dialog.DialogBuilder(this.activity)
                .setStyle(2)
                .setItems(menuItems)
                .setOnItemClickListener(new Dialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        onButtonClick(index);
                    }
                })
                .show();
    }

    /**
     * Option keys 0, 1, 3, 4, 6 and 9 are the cases handled in onButtonClick, so a new option
     * needs both a key here and a case there. Each entry appears only when the message allows that
     * action.
     */
    @Override
    protected void initMenu() {
        boolean isAudioFile = msg.isAudio() || msg.isAudio();

        if (msg.canReply()) {
            menuItems.put(0, activity.getString2(R.string.quote));
        }

        if (msg.canCopy()) {
            menuItems.put(1, activity.getString2(R.string.copy));
        }

        // Forwarding is offered for any non-zero menu mode.
        if (msg.getMenuMode() != 0) {
            menuItems.put(3, activity.getString2(R.string.transmit));
        }

        // The message fills two flags. Delete is offered when either one is set.
        boolean[] flags = new boolean[2];
        msg.updateActionFlags(flags);
        if (flags[0] || flags[1]) {
            menuItems.put(6, activity.getString2(R.string.delete));
        }

        if (msg.hasMenu()) {
            menuItems.put(9, activity.getString2(R.string.more));
        }

        // The label names the mode to switch to. While earphone mode is enabled the entry reads as
        // mic mode, otherwise as earphone mode.
        if (isAudioFile) {
            String itemText = activity.getMainApp().isEarphoneModeEnabled() ? activity.getString2(R.string.play_mic_mode) : activity.getString2 (R.string.play_earphone_mode);
            menuItems.put(4, itemText);
        }

        if (msg.hasMenu()) {
            menuItems.put(9, activity.getString2(R.string.more));
        }
    }

    @Override
    protected void onButtonClick(int option) {
        ChatMsgManager manager = activity.getMainApp().getChatMsgManager();

        switch (option) {
            // Registers a ProcessMessage holding just this message's fingerprint. It then builds
            // the quote text from the current hash key, the sender's display name, the plain text
            // and the four counts from countSpanTypes, and puts it on the clipboard followed by a
            // newline.
            case 0: {
                String fingerprint = msg.getMsgId();
                String hashKey = manager.getCurrentHashKey();
                String rawText = msg.getPlainText();

                int[] spanCount = msg.countSpanTypes();
                ProcessMessage pm = ProcessMessage.create(69);
                pm.setCount(1);
                pm.setFingerprintAt(0, fingerprint);
                activity.registerProcessMessage(pm);

                String quotedText = manager.getCopyMgr().getQuoteCopyMgr().buildSingleQuote(hashKey,
                        fingerprint, manager.getDisplayName(activity, msg.getChatIndex(), true, false),
                        0, rawText, spanCount[0], spanCount[1], spanCount[2], spanCount[3], 2);
                clipboard.setText(quotedText + "\n");
                activity.showToast(activity.getString2(R.string.the_quoted_msg_has_been_copied_to_clipboard));
                break;
            }
            case 1: {
                String text = MsgCopyUtil.getCopyTextV2(activity, msg, 0);
                // Empty copy text means there is nothing to copy, as with an image-only message.
                // The clipboard is left untouched and only a toast is shown.
                if (text.length() == 0) {
                    activity.showToast(activity.getString2(R.string.pure_image_msg_cannot_be_copied));
                } else {
                    clipboard.setText(text);
                    activity.showToast(activity.getString2(R.string.the_msg_content_has_been_copied_to_board));
                }
                break;
            }
            // Forwards only this one message. Its fingerprint is wrapped in a CCTransmit for the
            // current hash key, and member selection opens with a transponder item built from that
            // CCTransmit and the message.
            case 3: {
                String fingerprint = msg.getMsgId();
                String hashKey = manager.getCurrentHashKey();
                TaltevanLog.debug("SearchChatMsg", "ChatMsgRecordLongClickMenu, 消息转发测试, jump fp= "
                        + fingerprint + ", hk= " + hashKey);
                ArrayList<String> fingerprintList = new ArrayList<>();
                fingerprintList.add(fingerprint);
                ObjectList<MsgViewData> forwardMsgList = new ObjectList<>();
                forwardMsgList.add(msg);
                CCTransmit obj = TransponderMsgItem.getMsgTransmit(hashKey, fingerprintList,
                        null, 1);
                ActivitySwitcher.openSelectMember(activity,
                        TransponderMsgItem.getTransponderMsgItem(activity, obj, msg));
                break;
            }
            case 4: {
                if (activity instanceof ChatMsgRecordActivity) {
                    AudioController controller = activity.getMainApp().getAudioController();
                    // Toggles the output from its current state: earphone goes to speaker,
                    // anything else goes to earphone.
                    if (controller.isEarphoneMode()) {
                        controller.switchToSpeaker();
                    } else {
                        controller.switchToEarphone();
                    }
                }
                break;
            }
            // Delete always asks for confirmation first. The positive button calls showDeleteMenu
            // with false. The extra button, which passes true and also removes the downloaded
            // file, is added only when checkLocalFile reports a local file.
            case 6: {
                Dialog.DialogBuilder builder = new Dialog.DialogBuilder(activity)
                        .setStyle(2)
                        .setTitle(R.string.confirm_delete_selected_msg)
                        .setMessage(R.string.delete_hint)
                        .setPositiveButton(R.string.delete, new Dialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(Dialog dialog) {
                                if (msg != null) {
                                    msg.showDeleteMenu(activity, false);
                                }
                                return true;
                            }
                        })
                        .setNegativeButton(R.string.cancel, new Dialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(Dialog dialog) {
                                return true;
                            }
                        });
                if (msg.checkLocalFile(activity, false)) {
                    builder.setExtraButton(R.string.delete_msg_and_loaded_file, new Dialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(Dialog dialog) {
                            if (msg != null) {
                                msg.showDeleteMenu(activity, true);
                            }
                            return true;
                        }
                    });
                }

                builder.show();
                break;
            }
            case 9: {
                // In any other kind of activity this entry does nothing.
                if (activity instanceof ChatMsgRecordActivity) {
                    recordView.a(msg);
                }
                break;
            }
            default:
                break;
        }
    }

    private ClipboardManager clipboard = null;
    /**
     * The message every option reads and acts on. It is set in the constructor before initMenu
     * runs.
     */
    private MsgViewData msg = null;
    private ChatMsgRecordView recordView = null;
}
