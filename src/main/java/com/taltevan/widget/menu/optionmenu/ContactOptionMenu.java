/*
 * initMenu fills menuItems with three action ids before the dialog is built from them, and the
 * dialog hands the chosen id back to onButtonClick. Chat and move open other screens through
 * ActivitySwitcher; delete sends a packet through the activity.
 */
package com.taltevan.widget.menu.optionmenu;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.SpManagePacket;
import com.taltevan.viewData.ListOption;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

/**
 * The menu of a friend long-pressed in the contact list: chat with them, move them to another
 * friend group (from group spId, the one they are in), or delete them as a friend.
 */
public class ContactOptionMenu extends BaseOptionMenu {

    private static final int ACTION_CHAT = 0;
    private static final int ACTION_MOVE = 1;
    private static final int ACTION_DELETE = 2;

    private final ListOption friend;
    private final int spId;

    private ContactOptionMenu(BaseActivity activity, ListOption friend, int spId) {
        super(activity);
        this.friend = friend;
        this.spId = spId;
        // menuItems must be filled before setItems reads it, so initMenu runs first.
        initMenu();
        dialog = new Dialog.DialogBuilder(activity)
                .setStyle(2)
                .setTitle(friend.getTitle())
                .setItems(menuItems)
                .setOnItemClickListener(new Dialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int itemId) {
                        // itemId is the menuItems key, which is the action id.
                        onButtonClick(itemId);
                    }
                })
                .show();
    }

    /**
     * Shows the menu at once; the returned object lets the caller dismiss it.
     */
    public static ContactOptionMenu show(BaseActivity activity, ListOption friend, int spId) {
        return new ContactOptionMenu(activity, friend, spId);
    }

    @Override
    protected void initMenu() {
        menuItems.put(ACTION_CHAT, activity.getString2(R.string.widget_send_message));
        menuItems.put(ACTION_MOVE, activity.getString2(R.string.widget_move_to_group));
        menuItems.put(ACTION_DELETE, activity.getString2(R.string.widget_delete_friend));
    }

    @Override
    protected void onButtonClick(int buttonId) {
        switch (buttonId) {
            case ACTION_CHAT:
                ActivitySwitcher.switchToChatActivity(activity, friend.getKey(), friend.getTitle());
                break;
            case ACTION_MOVE:
                // The friend's current group is passed as a key made from spId, alongside the
                // friend's own key.
                ActivitySwitcher.openChangeFriendSp(friend.getKey(), HashKeys.makeKey(100, spId), activity, false);
                break;
            case ACTION_DELETE:
                // The packet is created with 3 and given the friend's id, then handed to
                // registerProcessMessage; nothing is removed locally here.
                SpManagePacket packet = SpManagePacket.create(3);
                packet.setFriId(friend.getId());
                activity.registerProcessMessage(packet);
                break;
            default:
                break;
        }
    }
}
