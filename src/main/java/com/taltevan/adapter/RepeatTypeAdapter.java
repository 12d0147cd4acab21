/*
 * Supplies a single-choice list with one row per name, drawn with the platform's single-choice row
 * layout, and checks only the row whose position equals the selected index. The selection starts
 * at 0 and changes only through setSelectedIndex, which asks the list to redraw so the check mark
 * moves.
 */
package com.taltevan.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.taltevan.activity.BaseActivity;

/**
 * The reminder repeat choices, one name a row, with the current choice checked.
 */
public class RepeatTypeAdapter extends BaseAdapter {
    private final BaseActivity activity;
    private final String[] names;
    /**
     * Row 0 is checked before any call; an index outside 0 to names.length - 1 leaves no row
     * checked.
     */
    private int selectedIndex = 0;

    public RepeatTypeAdapter(BaseActivity activity, String[] names) {
        this.activity = activity;
        this.names = names;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // The redraw makes the list call getView again for visible rows, so the old row loses its
        // check and the new row gains it.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names.length;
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
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        // Text and check are set on every call, so a recycled row never keeps the state of the row
        // it showed before.
        CheckedTextView text = (CheckedTextView) convertView.findViewById(android.R.id.text1);
        text.setText(names[position]);
        text.setChecked(position == selectedIndex);
        return convertView;
    }
}
