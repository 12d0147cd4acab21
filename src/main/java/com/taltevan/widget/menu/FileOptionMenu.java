/*
 * Option dialog for one file entry in the app's FileDataSource, looked up by index when the menu
 * is built. initMenu picks entries from the file's status and from whether the current user owns
 * the file under a hash key of type 1. onButtonClick hands the chosen key back to FileDataSource,
 * or opens member selection to forward the file. fileStore and fileInfo are set before initMenu
 * because initMenu reads fileInfo.
 */
package com.taltevan.widget.menu;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.channel.FileDataSource;
import com.taltevan.serialization.selectMember.transponder.TransponderWebFileItem;
import com.taltevan.widget.menu.optionmenu.BaseOptionMenu;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

public class FileOptionMenu extends BaseOptionMenu {

    public static FileOptionMenu create(BaseActivity activity, int fileIndex) {
        return new FileOptionMenu(activity, fileIndex);
    }

    private FileOptionMenu(BaseActivity ownerActivity, int fileIndex) {
        super(ownerActivity);
        this.fileIndex = fileIndex;

        fileStore = activity.getMainApp().getFileDataSource();
        fileInfo = fileStore.getFileInfo(fileIndex);

        initMenu();

        this.dialog = new Dialog.DialogBuilder(activity)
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

    @Override
    protected void initMenu() {
        // A file with no hash key gets no entries, but the dialog is still built from the empty
        // menuItems.
        if (fileInfo.getHashKey() == null || fileInfo.getHashKey().length() == 0) {
            return;
        }

        // userId stays -1 when no user view data is loaded.
        int userId = -1;
        int groupId = HashKeys.getType(fileInfo.getHashKey());
        if (activity.getMainApp().getUserViewData() != null) {
            userId = activity.getMainApp().getUserViewData().getUserId();
        }
        int status = fileInfo.getStatus();
        int shareStatus = fileInfo.getStatus();
        boolean isFileCreator = false;
        // Download is offered for status 0 or 4, and forwarding for statuses 0 to 4 and 8. A file
        // in status 5 therefore gets no entries at all.
        if (status == 0 || status == 4) {
            menuItems.put(0, activity.getString2(R.string.download));
        }

        if (status == 1
                || status == 2
                || status == 3
                || status == 0
                || status == 4
                || status == 8) {
            menuItems.put(1, activity.getString2(R.string.transmit));
        }

        if (shareStatus == 1
                || shareStatus == 2
                || shareStatus == 3
                || shareStatus == 0
                || shareStatus == 4
                || shareStatus == 8) {
            // Setting the sharing time needs three things together: one of the listed statuses, an
            // owner id equal to the current user's id, and a hash key of type 1.
            if (fileInfo.getOwnerId() == userId && groupId == 1) {
                isFileCreator = true;
            }

            if (isFileCreator) {
                menuItems.put(2, activity.getString2(R.string.set_sharing_time));
            }
        }
    }

    @Override
    protected void onButtonClick(int optionId) {
        switch (optionId) {
            case 0: {
                fileStore.download(activity, fileIndex);
                break;
            }
            case 1: {
                ActivitySwitcher.openSelectMember(activity, new TransponderWebFileItem(fileIndex));
                break;
            }
            case 2: {
                fileStore.setSharingTime(activity, fileIndex, -1);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The index the entry was looked up by. Each action passes it back to FileDataSource or to the
     * forward item.
     */
    private int fileIndex = -1;
    private FileDataSource fileStore = null;
    private FileDataSource.FileInfo fileInfo = null;
}
