/*
 * Shows a popup of up to eleven fixed button rows taken from one layout, with rounded corners on
 * the first and last visible rows. The constructor binds a holder for every layout row and puts
 * one shared click listener on all of them. A subclass then calls setItems to give the first rows
 * titles and action ids, which are stored as view tags. show picks backgrounds from the rows'
 * current visibility and pops the menu up at the bottom. A tap closes the popup and sends the
 * tag's id to an ItemClickListener if one is set, otherwise to performAction.
 */
package com.taltevan.widget.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.IndexedMap;

import im.taltevan.R;

/**
 * 按钮菜单, 带圆角边框
 * */
public abstract class BaseButtonsMenu extends BasePopupMenu {

    protected abstract void performAction(int menuId);

    protected BaseButtonsMenu(final BaseActivity activity) {
        super(activity, R.layout.base_buttons_menu_for_round_corner);
        itemMap = new IndexedMap<>();
        // itemCount is the length of itemIds, so a holder exists for each of the eleven layout
        // rows, used or not. The field initializer has already run by this point because it comes
        // right after super returns.
        itemHolders = new MenuItemHolder[itemCount];

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the action id that setItems put on this row.
                Integer itemId = (Integer) v.getTag();
                // Dismissing first means any dialog the action opens appears after this popup has
                // closed.
                dismiss();
                // A set listener replaces performAction completely. WangpanMenu depends on this
                // because its performAction is empty.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(itemId);
                } else {
                    performAction(itemId.intValue());
                }
            }
        };
        for (int i = 0; i < itemCount; i++) {
            itemHolders[i] = new MenuItemHolder(contentView, itemIds[i]);
            itemHolders[i].itemLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * Binds action ids to rows by position: actionIds[i] goes to the i-th layout row. Null, empty
     * or mismatched arrays only clear the map. Entries past the eleventh row are dropped by the
     * loop bound.
     */
    protected void setItems(int[] actionIds, int[] actionTitles) {
        itemMap.clear();
        if (actionIds == null || actionTitles == null
                || actionIds.length == 0 || actionIds.length != actionTitles.length) {
            return;
        }

        for (int i = 0; i < actionIds.length && i < itemHolders.length; i++) {
            MenuItemHolder menuItem = itemHolders[i];
            RelativeLayout menuLayout = menuItem.itemLayout;
            menuItem.titleView.setText(activity.getString2(actionTitles[i]));
            int actionId = actionIds[i];
            itemHolders[i].itemLayout.setTag(actionId);
            itemMap.put(actionId, menuItem);
            // Rows are only ever made visible here, never hidden. Subclasses hide rows afterwards
            // through getItemHolder, and must do so before show.
            if (isItemVisible(actionId)) {
                menuLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks rows up by action id, not by position, so it only finds ids that setItems has already
     * stored.
     */
    MenuItemHolder getItemHolder(int actionId) {
        return itemMap.get(actionId);
    }

    /**
     * Backgrounds are recomputed on every call, so visibility changes made before show take
     * effect. The popup uses wrap-content height, anchored to the activity's base view.
     */
    protected void show() {
        refreshBackgrounds();
        showAt(activity.getBaseView().getView(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected class MenuItemHolder {
        RelativeLayout itemLayout = null;
        TextView titleView = null;
        ImageView iconView = null;
        View separatorView = null;
        MenuItemHolder(View contentView, int id) {
            itemLayout = (RelativeLayout) contentView.findViewById(id);
            titleView = (TextView) itemLayout.findViewById(R.id.tv_content);
            iconView = (ImageView) itemLayout.findViewById(R.id.iv_choose);
            separatorView = itemLayout.findViewById(R.id.v_sep_line);
        }
    }

    boolean isItemVisible(int actionId) {
        return true;
    }

    /**
     * Walks the first itemMap.size() rows, which are the rows setItems filled. Example with three
     * filled rows and the middle one GONE: row 0 gets the top background, row 2 gets normal and
     * then bottom, and row 2's separator is hidden.
     */
    private void refreshBackgrounds() {
        int count = itemMap.size();
        checkedCount = 0;
        int firstIndex = -1;
        int lastIndex = -1;
        for (int i = 0; i < count; i++) {
            if (itemHolders[i].itemLayout.getVisibility() == View.VISIBLE) {
                checkedCount++;
                itemHolders[i].separatorView.setVisibility(View.VISIBLE);
                if (checkedCount == 1) {
                    itemHolders[i].itemLayout.setBackgroundResource(
                            R.drawable.base_buttons_menu_round_corner_button_top);
                    firstIndex = i;
                } else {
                    itemHolders[i].itemLayout.setBackgroundResource(
                            R.drawable.base_buttons_menu_round_corner_button_normal);
                }
                lastIndex = i;
            }
        }

        // With no visible rows the backgrounds are left unchanged.
        if (checkedCount == 0) {
            return;
        } else if (checkedCount == 1) {
            itemHolders[firstIndex].itemLayout.setBackgroundResource(
                    R.drawable.base_buttons_menu_round_corner_button_only_one);
            // Hiding the last separator keeps a line from appearing under the bottom rounded edge.
            itemHolders[lastIndex].separatorView.setVisibility(View.INVISIBLE);
        } else {
            itemHolders[lastIndex].itemLayout.setBackgroundResource(
                    R.drawable.base_buttons_menu_round_corner_button_bottom);
            itemHolders[lastIndex].separatorView.setVisibility(View.INVISIBLE);
        }
    }

    // ---------------------------------------------------------------------------------------------
    public interface ItemClickListener {
        void onItemClick(int itemId);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    // ---------------------------------------------------------------------------------------------

    private static final int[] itemIds = new int[] {
            R.id.base_buttons_menu_item_1, R.id.base_buttons_menu_item_2, R.id.base_buttons_menu_item_3,
            R.id.base_buttons_menu_item_4, R.id.base_buttons_menu_item_5, R.id.base_buttons_menu_item_6,
            R.id.base_buttons_menu_item_7, R.id.base_buttons_menu_item_8, R.id.base_buttons_menu_item_9,
            R.id.base_buttons_menu_item_10, R.id.base_buttons_menu_item_11
    };

    /**
     * Action id to row holder, rebuilt by every setItems call.
     */
    private IndexedMap<Integer, MenuItemHolder> itemMap = null;
    private int itemCount = itemIds.length;
    private int checkedCount = 0;
    /**
     * Indexed by layout position, in the same order as itemIds.
     */
    private MenuItemHolder[] itemHolders = null;
    private ItemClickListener itemClickListener = null;
}
