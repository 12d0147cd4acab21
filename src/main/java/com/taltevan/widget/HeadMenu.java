package com.taltevan.widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Menu;
import android.view.MenuItem;

import im.taltevan.R;

/**
 * The buttons at the right of the toolbar: items 0, 1 and 2 are R.id.item_first, item_second and
 * item_third of the head_menu_buttons menu. The state is kept here, because activities set it in
 * initHeadMenuButtons, before the menu exists; setMenu applies it and later changes go straight
 * to the menu. An item shows an icon (a drawable) or a text (a string). Its type is the MenuItem
 * show-as-action flag: 0 puts it in the overflow menu, the default keeps it on the toolbar.
 */
public class HeadMenu {

    public interface ItemSelectListener {
        void onItemSelected(MenuItem item);
    }

    private static final int[] ITEM_IDS = {R.id.item_first, R.id.item_second, R.id.item_third};

    private final ItemSelectListener listener;
    private final Item[] items = new Item[ITEM_IDS.length];
    private Menu menu = null;

    private static class Item {
        boolean defined = false;
        boolean isIcon = false;
        int res = 0;
        String text = null;
        boolean visible = true;
        boolean enabled = true;
        boolean redDot = false;
        int type = MenuItem.SHOW_AS_ACTION_ALWAYS;
    }

    public HeadMenu(ItemSelectListener listener) {
        this.listener = listener;
        for (int i = 0; i < items.length; i++) {
            items[i] = new Item();
        }
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
        for (int i = 0; i < items.length; i++) {
            apply(i);
        }
    }

    /** Item index shows the drawable res (isIcon) or the string res. */
    public void setItem(int index, boolean isIcon, int res) {
        Item item = items[index];
        item.defined = true;
        item.isIcon = isIcon;
        item.res = res;
        item.text = null;
        apply(index);
    }

    public void setItem(int index, String text) {
        Item item = items[index];
        item.defined = true;
        item.isIcon = false;
        item.res = 0;
        item.text = text;
        apply(index);
    }

    /** Showing an item makes it usable too: screens disable an item until they show it (ChannelDetail's leave item). */
    public void setItemVisible(int index, boolean visible) {
        items[index].visible = visible;
        items[index].enabled |= visible;
        apply(index);
    }

    /** Enabling an item shows it too: screens hide an item until they enable it (NorGroupInfo's leave item). */
    public void setItemEnabled(int index, boolean enabled) {
        items[index].enabled = enabled;
        items[index].visible |= enabled;
        apply(index);
    }

    public void setItemRedDot(int index, boolean shown) {
        items[index].redDot = shown;
        apply(index);
    }

    public void setItemType(int index, int type) {
        items[index].type = type;
        apply(index);
    }

    private void apply(int index) {
        MenuItem menuItem = menu == null ? null : menu.findItem(ITEM_IDS[index]);
        if (menuItem == null) {
            return;
        }
        Item item = items[index];
        menuItem.setVisible(item.defined && item.visible);
        if (!item.defined) {
            return;
        }
        menuItem.setEnabled(item.enabled);
        menuItem.setShowAsAction(item.type);
        if (item.isIcon) {
            menuItem.setTitle("");
            menuItem.setIcon(item.res);
            if (item.redDot) {
                menuItem.setIcon(withRedDot(menuItem.getIcon()));
            }
        } else {
            menuItem.setIcon(null);
            if (item.text != null) {
                menuItem.setTitle(item.text);
            } else {
                menuItem.setTitle(item.res);
            }
            if (item.redDot) {
                menuItem.setTitle(menuItem.getTitle() + " \u2022");
            }
        }
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem clicked) {
                if (listener != null) {
                    listener.onItemSelected(clicked);
                }
                return true;
            }
        });
    }

    /** The icon with a small red dot at its top right corner. */
    private static Drawable withRedDot(Drawable icon) {
        if (icon == null) {
            return null;
        }
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(Color.RED);
        int size = Math.max(icon.getIntrinsicWidth() / 4, 6);
        dot.setIntrinsicWidth(size);
        dot.setIntrinsicHeight(size);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{icon, dot});
        int width = Math.max(icon.getIntrinsicWidth(), size);
        layers.setLayerInset(1, width - size, 0, 0, Math.max(icon.getIntrinsicHeight() - size, 0));
        return layers;
    }
}
