/*
 * Shows a button menu for one chat message and carries out the chosen action: copy its text, copy
 * it as a quote, forward it to chosen members, or add it to memos. The base menu receives the
 * parallel action and title arrays through setItems, asks isItemVisible which buttons to show, and
 * calls performAction with the picked id. Both callbacks read the message held in a field, so that
 * message must not be null while the menu is open.
 */
package com.taltevan.widget.menu;

import android.content.Context;
import android.text.ClipboardManager;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.chatMsg.ChatMsgManager;
import com.taltevan.misc.CCTransmit;
import com.taltevan.misc.MsgCopyUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.MemorandumPM;
import com.taltevan.processPM.ProcessMessage;
import com.taltevan.serialization.selectMember.transponder.TransponderMsgItem;
import com.taltevan.viewData.MsgViewData;

import im.taltevan.R;

import java.util.ArrayList;

public class ChatMsgMenu extends BaseButtonsMenu
{
    /**
     * Action ids line up by position with titleIds: 0 copy, 1 quote, 2 transmit, 4 add memo.
     * isItemVisible and performAction switch on these same values.
     */
    private static final int[] actionIds = new int[]{0, 1, 2, 4};
    private static final int[] titleIds = new int[]{R.string.copy_msg, R.string.quote, R.string.transmit, R.string.add_memo};
    
    private ClipboardManager clipboard = null;
    
    private MsgViewData message = null;
    
    private ChatMsgMenu(BaseActivity activity, MsgViewData message)
    {
        super(activity);
        
        this.message = message;
        // This is the android.text ClipboardManager, whose setText replaces the clipboard contents
        // with plain text.
        this.clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        
        setItems(actionIds, titleIds);
    }
    
    /**
     * The constructor is private, so this is the only way to build the menu; it is shown at once
     * and then returned.
     */
    public static ChatMsgMenu create(BaseActivity activity, MsgViewData message)
    {
        ChatMsgMenu menu = new ChatMsgMenu(activity, message);
        menu.show();
        return menu;
    }
    
    @Override
    protected boolean isItemVisible(int actionId)
    {
        // A message with an LSpan offers only transmit: ids 0, 1 and 4 are hidden, 2 is always
        // shown, and any other id stays hidden.
        boolean hasLSpan = message.hasLSpan();
        boolean result = false;
        switch (actionId)
        {
            case 0:
                if (hasLSpan) result = false;
                else result = true;
                break;
            case 1:
                if (hasLSpan) result = false;
                else result = true;
                break;
            case 2:
                result = true;
                break;
            case 4:
                if (hasLSpan) result = false;
                else result = true;
                break;
            default:
                break;
        }
        return result;
    }
    
    @Override
    protected void performAction(int actionId)
    {
        ChatMsgManager chatMsgMgr = activity.getMainApp().getChatMsgManager();
        switch (actionId)
        {
            case 0:
            {
                // Two cases are refused before copying: a message whose span kind is one, and a
                // message whose copy text comes back empty. Each shows its own toast and leaves
                // the clipboard untouched.
                if (message.isSpanKindOne())
                {
                    activity.showToast(activity.getString(R.string.pure_audio_dialog_cannot_copy));
                    break;
                }
                String copyText = MsgCopyUtil.getCopyTextV2(activity, message, 0);
                if (copyText.length() == 0)
                {
                    activity.showToast(activity.getString(R.string.pure_image_dialog_cannot_copy));
                    break;
                }
                
                clipboard.setText(copyText);
                activity.showToast(activity.getString(R.string.the_copied_msg_has_been_copied_to_clipboard));
                break;
            }
            case 1:
            {
                String fp = message.getMsgId();
                String h_fp = chatMsgMgr.getCurrentHashKey();
                String textMsg = message.getPlainText();
                int[] count = message.countSpanTypes();
                // A ProcessMessage of kind 68 naming this one message id is registered before the
                // quote text is built and copied.
                ProcessMessage pm = ProcessMessage.create(68);
                pm.setCount(1);
                pm.setFingerprintAt(0, fp);
                activity.registerProcessMessage(pm);
                // The first four counts from countSpanTypes go into the quote, so that array needs
                // at least four entries. A trailing newline is added to what lands on the
                // clipboard.
                String copy_data = chatMsgMgr.getCopyMgr().getQuoteCopyMgr().buildSingleQuote(h_fp, fp,
                        chatMsgMgr.getDisplayName(activity, message.getChatIndex(), true, false), 0, textMsg, count[0], count[1], count[2], count[3], 1);
                clipboard.setText(copy_data + "\n");
                activity.showToast(activity.getString2(R.string.the_quoted_msg_has_been_copied_to_clipboard));
                break;
            }
            case 2:
            {
                String fp = message.getMsgId();
                String h_fp = chatMsgMgr.getCurrentHashKey();
                TaltevanLog.debug("SearchChatMsg", "ChatMsgRecordLongClickMenu, 消息转发测试, jump fp= " + fp + h_fp);
                ArrayList<String> list = new ArrayList<String>();//在聊天界面 只转发一条信息
                list.add(fp);

                // The forward covers a single message: a one-item list of its id, with the current
                // chat hash key and mode 2, becomes the CCTransmit. That CCTransmit and the
                // message go to the member picker.
                CCTransmit  cctransmit=TransponderMsgItem.getMsgTransmit(h_fp,list,null,2);
                ActivitySwitcher.openSelectMember(activity, TransponderMsgItem.getTransponderMsgItem(activity,cctransmit,message));
                break;
            }

            case 4:
            {
                // A MemorandumPM of kind 27 carries one entry: slot 0 gets the message id and the
                // current chat hash key, and then the MemorandumPM is registered for processing.
                MemorandumPM p = MemorandumPM.create(27);
                p.setMemoNum(1);
                p.setFingerPrinter(0, message.getMsgId());
                p.setHashKey(0, activity.getMainApp().getChatMsgManager().getCurrentHashKey());
                activity.registerProcessMessage(p);
                break;
            }
            default:
                break;
        }
    }
    
    public void refreshBackgrounds()
    {
        // Drops the menu's reference to the message it was built for.
        message = null;
    }
    
}
