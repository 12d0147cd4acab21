/*
 * The three items are keyed by their action ids in initMenu, the dialog built from them takes the
 * number as its title, and a tapped item's id comes back to onButtonClick. Calling and saving go
 * through PhoneCallMonitor; copying uses the system clipboard.
 */
package com.taltevan.widget.menu.optionmenu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.PhoneCallMonitor;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

/**
 * The menu of a phone number on a profile: call it, copy it, or save it with the person's name
 * to the phone's contacts. Type 0 is a work phone, any other a mobile; it names the call item.
 */
public class OptionMenuDialog extends BaseOptionMenu {

    private static final int ACTION_CALL = 0;
    private static final int ACTION_COPY = 1;
    private static final int ACTION_SAVE = 2;

    private final String phone;
    private final String name;
    private final int type;

    private OptionMenuDialog(BaseActivity activity, String phone, String name, int type) {
        super(activity);
        this.phone = phone;
        this.name = name;
        this.type = type;
        // type must be set before initMenu, which reads it for the call item's label.
        initMenu();
        dialog = new Dialog.DialogBuilder(activity)
                .setStyle(2)
                .setTitle(phone)
                .setItems(menuItems)
                .setOnItemClickListener(new Dialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int itemId) {
                        onButtonClick(itemId);
                    }
                })
                .show();
    }

    /**
     * Shows the dialog at once and returns the menu so the caller can dismiss it.
     */
    public static OptionMenuDialog showPhoneMenu(BaseActivity activity, String phone, String name, int type) {
        return new OptionMenuDialog(activity, phone, name, type);
    }

    @Override
    protected void initMenu() {
        // Example: type 0 labels the item as a work-phone call; 1 or any other value labels it as
        // a mobile call.
        menuItems.put(ACTION_CALL, activity.getString2(type == 0 ? R.string.call_work_telephone : R.string.call_phone));
        menuItems.put(ACTION_COPY, activity.getString2(R.string.copy));
        menuItems.put(ACTION_SAVE, activity.getString2(R.string.widget_save_to_contacts));
    }

    @Override
    protected void onButtonClick(int buttonId) {
        switch (buttonId) {
            case ACTION_CALL:
                PhoneCallMonitor.makePhoneCall(activity, phone);
                break;
            case ACTION_COPY:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip's label is the person's name and its text is the number alone.
                clipboard.setPrimaryClip(ClipData.newPlainText(name, phone));
                activity.showToastRes(R.string.copy_success);
                break;
            case ACTION_SAVE:
                // Only the name and the number are filled in; the other contact fields are passed
                // as null.
                PhoneCallMonitor.addContact(activity, name, null, null, phone, null, null, null);
                break;
            default:
                break;
        }
    }
}
