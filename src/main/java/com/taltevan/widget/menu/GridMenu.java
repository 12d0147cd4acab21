/*
 * Popup with a title above a grid of cells built by MenuAdapter from names and drawable ids.
 * create shows it through BasePopupMenu.show at full screen width. A tapped cell's position goes
 * to the ItemSelectListener. The menu closes when there is no listener or when the listener
 * returns true, so returning false keeps it open.
 */
package com.taltevan.widget.menu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.MenuAdapter;

import im.taltevan.R;

public class GridMenu extends BasePopupMenu {

    public static GridMenu create(BaseActivity activity, String title, String[] itemNameList,
                                  int[] itemDrawableId, ItemSelectListener selectListener) {
        GridMenu menu = new GridMenu(activity, title, itemNameList, itemDrawableId,
                selectListener);
        menu.show(activity.getBaseView().getView());
        return menu;
    }

    private GridMenu(BaseActivity activity, String title, String[] itemNameList,
                     int[] itemDrawableId, ItemSelectListener selectListener) {
        super(activity, R.layout.grid_view_menu);
        bindViews(title, itemNameList, itemDrawableId, selectListener);
    }

    private void bindViews(String title, String[] itemNameList, int[] itemDrawableId,
                           ItemSelectListener selectListener) {
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        gridView = (GridView) contentView.findViewById(R.id.gv_list);
        titleView.setText(title);
        // The name and drawable arrays are handed together to MenuAdapter. The grid position it
        // reports is the value the listener receives.
        gridAdapter = new MenuAdapter(activity, itemNameList, itemDrawableId);
        gridView.setAdapter(gridAdapter);
        // 去 GridView 的按压效果
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        this.selectListener = selectListener;
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The short-circuit closes the menu without calling anything when no listener was
                // given.
                if (GridMenu.this.selectListener == null
                        || GridMenu.this.selectListener.onItemSelected(position)) {
                    dismiss();
                }
            }
        });
    }

// ---------------------------------------------------------------------------------------------

    public interface ItemSelectListener {
        /**
         * Return true to close the menu after handling the position, or false to keep it open.
         */
        boolean onItemSelected(int position);
    }

    private TextView titleView = null;
    private GridView gridView = null;
    private MenuAdapter gridAdapter = null;
    private ItemSelectListener selectListener = null;
}
