/*
 * Shows the groups of an SpListManager as plain text rows, one per group, using each group's
 * display text. The constructor hands the adapter to the manager through setAdapter. Count and
 * items are read from the manager on every call instead of being copied.
 */
package com.taltevan.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.objmgr.channel.SpListManager;
import com.taltevan.viewData.BaseViewData;

/**
 * The service-account list of an SpListManager, one name a row; the manager notifies it when its
 * items change.
 */
public class SpListAdapter extends BaseAdapter {
    private final BaseActivity activity;
    private final SpListManager manager;

    public SpListAdapter(BaseActivity activity, SpListManager manager) {
        this.activity = activity;
        this.manager = manager;
        manager.setAdapter(this);
    }

    @Override
    public int getCount() {
        return manager.getGroupCount();
    }

    @Override
    public BaseViewData getItem(int position) {
        // The cast assumes every group the manager returns is a BaseViewData; any other object
        // throws ClassCastException here and in getView.
        return (BaseViewData) manager.getGroupAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getDisplayText());
        return convertView;
    }
}
