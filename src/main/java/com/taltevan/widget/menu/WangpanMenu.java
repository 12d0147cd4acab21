/*
 * Three-row button menu for transmit, delete and save-to-wangpan. Its clicks are handled only by
 * the ItemClickListener that create sets before show, because performAction is empty. The
 * constructor hides rows by request type and ownership after setItems has bound them.
 */
package com.taltevan.widget.menu;

import android.view.View;

import com.taltevan.activity.BaseActivity;

import im.taltevan.R;

public class WangpanMenu extends BaseButtonsMenu {

    public static WangpanMenu create(BaseActivity activity, int requestType, boolean isOwner,
                                     ItemClickListener itemClickListener) {
        WangpanMenu menu = new WangpanMenu(activity, requestType, isOwner);
        menu.setItemClickListener(itemClickListener);
        menu.show();
        return menu;
    }

    private WangpanMenu(BaseActivity activity, int requestType, boolean isOwner) {
        super(activity);
        mode = requestType;
        this.isOwner = isOwner;
        setItems(menuIds, menuTitles);
        updateItemVisibility();
    }

    @Override
    protected void performAction(int menuId) {
    }

    /**
     * In mode 2 the save row is hidden, and the transmit row too for the owner. In other modes
     * non-owners lose the delete row. Example: mode 2 with an owner shows only delete, and mode 0
     * with a non-owner shows transmit and save.
     */
    private void updateItemVisibility() {
        if (mode == 2) {
            if (isOwner) {
                getItemHolder(menuIds[0]).itemLayout.setVisibility(View.GONE);
            }
            getItemHolder(menuIds[2]).itemLayout.setVisibility(View.GONE);
        } else if (!isOwner) {
            getItemHolder(menuIds[1]).itemLayout.setVisibility(View.GONE);
        }
    }

    private int mode = 0;
    private boolean isOwner = false;
    /**
     * The ids match the row positions, so each one is both the action id and its holder's index.
     */
    private static final int[] menuIds = new int[] {0, 1, 2};
    private static final int[] menuTitles = new int[] {
            R.string.transmit,
            R.string.delete,
            R.string.save_to_wangpan
    };
}
