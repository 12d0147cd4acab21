/*
 * Shows the long-press menu for one recent-contact entry and either sends the chosen action as a
 * RecentlyPM process message or starts a call. initMenu always adds the pin toggle and remove
 * items. It adds the two call items only for entries of kind 0 that are not checked. onButtonClick
 * switches on the same keys, and every action identifies the entry by contact.getNote().
 */
package com.taltevan.widget.menu.optionmenu;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.RecentlyPM;
import com.taltevan.viewData.ItemWrapper;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

public class RecentlyMenu extends BaseOptionMenu
{
    private ItemWrapper contact = null;
    /**
     * Supplied by the caller. When false, the pin action shows the limit toast instead of pinning.
     */
    private boolean canSetTop = false;
    private RecentlyMenu(BaseActivity activity, ItemWrapper item, boolean canSetTop)
    {
        super(activity);
        this.contact = item;
        this.canSetTop = canSetTop;
        TaltevanLog.debug("RecentlyMenu, 最近联系人, type= " + item.getItemKind());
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
    public static RecentlyMenu create(BaseActivity activity, ItemWrapper item, boolean canSetTop)
    {
        return new RecentlyMenu(activity, item, canSetTop);
    }

    @Override
    protected void onButtonClick(int buttonId)
    {
        switch (buttonId)
        {
            case 0:
                {
                    // The same hasUnread() check picks the label in initMenu. True sends
                    // sub-command 10 (the cancel label); false sends sub-command 9 (the set
                    // label), if canSetTop allows it.
                    if(contact.hasUnread())
                    {
                        StatsReporter.report(10246, 0);
                        RecentlyPM cmd = RecentlyPM.createWithSubCmd(10);
                        cmd.setObjHashKey(0, contact.getNote());
                        activity.registerProcessMessage(cmd);
                    }
                    else
                    {
                        StatsReporter.report(10247, 0);
                        if (!canSetTop) {
                            activity.showToast(activity.getString2(R.string.max_setup_top_objects));
                        }else{
                            RecentlyPM cmd = RecentlyPM.createWithSubCmd(9);
                            cmd.setObjHashKey(0, contact.getNote());
                            activity.registerProcessMessage(cmd);
                        }

                    }
                }
                break;
            case 2:
                StatsReporter.report(10248, 0);
                // Item 2 enters the channel with mode 2, and item 1 with mode 0.
                activity.getMainApp().getRtvStateMgr().createOrEnterChannel(activity,contact.getNote(),2);
                break;
            case 1:
                StatsReporter.report(10249, 0);
                activity.getMainApp().getRtvStateMgr().createOrEnterChannel(activity,contact.getNote(),0);
                break;
            case 3:
                // Removal needs a connection. Status 0 shows a toast and sends nothing.
                if(activity.getMainApp().getNetworkStatus().getStatus() == 0)
                {
                    activity.showToast(activity.getString2( R.string.net_error_please_check ));
                }
                else
                {
                    StatsReporter.report(10245, 0);
                    RecentlyPM cmd = RecentlyPM.createWithSubCmd(1);
                    // One entry is removed, so the size is 1 and its key goes in slot 0.
                    cmd.setSize(1);
                    cmd.setObjHashKey(0, contact.getNote());
                    activity.registerProcessMessage(cmd);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initMenu()
    {
        int type = contact.getItemKind();
        menuItems.put(0, activity.getString2(
                contact.hasUnread() ? R.string.cancel_chat_top : R.string.setting_top));
        // The call items appear only for item kind 0 when the entry is not checked.
        if (type == 0 && !contact.isChecked())
        {
            menuItems.put(1, activity.getString2( R.string.real_time_call ));

            menuItems.put(2, activity.getString2( R.string.video_call ));

        }
        menuItems.put(3, activity.getString2( R.string.remove ));
    }
}
