/*
 * Backs a grid menu from two parallel arrays: names decide the cell count and each cell's text,
 * and icons supply the image at the same index. getView reuses a recycled cell when the grid
 * offers one and sets both widgets again each time.
 */
package com.taltevan.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;

import im.taltevan.R;

/**
 * Cells of a grid menu: an icon over its name, taken from two parallel arrays.
 */
public class MenuAdapter extends BaseAdapter {
    private final BaseActivity activity;
    private final String[] names;
    private final int[] icons;

    public MenuAdapter(BaseActivity activity, String[] names, int[] icons) {
        this.activity = activity;
        this.names = names;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // A null names array gives an empty grid.
        return names == null ? 0 : names.length;
    }

    @Override
    public String getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.grid_menu_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_menu_icon);
        TextView name = (TextView) convertView.findViewById(R.id.tv_menu_name);
        name.setText(names[position]);
        // The icons array may be null or shorter than names; cells past its end keep whatever
        // image the inflated or recycled view already shows.
        if (icons != null && position < icons.length) {
            icon.setImageResource(icons[position]);
        }
        return convertView;
    }
}
