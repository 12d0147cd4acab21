/*
 * Offers to forward a single message, identified by its fingerprint and chat id, by opening the
 * member picker. create builds and shows the menu, and the base menu reports the chosen action to
 * performAction.
 */
package com.taltevan.widget.menu;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.CCTransmit;
import com.taltevan.serialization.selectMember.transponder.TransponderMsgItem;

import java.util.ArrayList;

public class ForwardMenu extends BaseButtonsMenu
{
    private final int[] actionIds = new int[]{};
    private final int[] titleIds = new int[]{};
    
    private String fingerprint = null;
    private String chatId = null;
    
    
    
    private ForwardMenu(BaseActivity activity, String fp, String chatId)
    {
        super(activity);
        
        this.fingerprint = fp;
        this.chatId = chatId;
        setItems(actionIds, titleIds);
    }
    
    public static ForwardMenu create(BaseActivity activity, String fp, String chatId)
    {
        ForwardMenu menu = new ForwardMenu(activity, fp, chatId);
        menu.show();
        return menu;
    }
    
    @Override
    protected void performAction(int actionId)
    {
        switch (actionId)
        {
            case 0:
            {

                ArrayList<String> list = new ArrayList<String>();//在聊天界面 只转发一条信息
                list.add(fingerprint);
                // Action 0 wraps the one fingerprint in a list and builds a CCTransmit with mode 0
                // for the chat. Member selection then opens with the item built from that
                // CCTransmit.
                CCTransmit  cctransmit=TransponderMsgItem.getMsgTransmit(chatId,list,null,0);
                ActivitySwitcher.openSelectMember(activity, TransponderMsgItem.getTransponderMsgItem(activity,cctransmit));
                break;
            }
            default:
                break;
        }
    }
    
}
