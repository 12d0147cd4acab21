/*
 * Each period in VALID_DAYS becomes a menu item keyed by its own day count, so the dialog hands
 * onButtonClick the chosen number of days directly. The sharing time is set first, then the file's
 * link is read back and copied.
 */
package com.taltevan.widget.menu.optionmenu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.taltevan.activity.BaseActivity;
import com.taltevan.objmgr.channel.FileDataSource;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

/**
 * Makes a share link of a web disk file: the user picks how long it stays valid (days, -1 for
 * ever), the file is shared for that long and its link goes to the clipboard.
 */
public class ShareLinkMenu extends BaseOptionMenu {

    private static final int[] VALID_DAYS = {1, 7, 30, -1};

    private final int fileId;

    private ShareLinkMenu(BaseActivity activity, int fileId) {
        super(activity);
        this.fileId = fileId;
        initMenu();
        dialog = new Dialog.DialogBuilder(activity)
                .setStyle(2)
                .setTitle(R.string.widget_share_link)
                .setItems(menuItems)
                .setOnItemClickListener(new Dialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int itemId) {
                        onButtonClick(itemId);
                    }
                })
                .show();
    }

    public static ShareLinkMenu show(BaseActivity activity, int fileId) {
        return new ShareLinkMenu(activity, fileId);
    }

    @Override
    protected void initMenu() {
        for (int days : VALID_DAYS) {
            // Negative days get the forever label; the others use the plural form chosen by days,
            // with days also as the format argument, so 7 formats a seven-day label.
            menuItems.put(days, days < 0 ? activity.getString2(R.string.web_file_save_forever)
                    : activity.getResources().getQuantityString(R.plurals.widget_valid_days, days, days));
        }
    }

    @Override
    protected void onButtonClick(int days) {
        FileDataSource files = activity.getMainApp().getFileDataSource();
        files.setSharingTime(activity, fileId, days);
        // The link is read after setSharingTime, from the file's stored info.
        String url = files.getFileInfo(fileId).getUrl();
        // With no link, nothing is copied and no toast is shown.
        if (!TextUtils.isEmpty(url)) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, url));
            activity.showToastRes(R.string.the_link_has_been_copied_to_board);
        }
    }
}
