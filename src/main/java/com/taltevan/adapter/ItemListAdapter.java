/*
 * A ListView adapter over an ArrayList of ToolItemBase. The ToolItemFactory supplies the activity,
 * the row layout id and the holders that bind each item. Ids are plain positions.
 */
package com.taltevan.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taltevan.activity.BaseActivity;
import com.taltevan.widget.ToolItemBase;
import com.taltevan.widget.ToolItemFactory;
import com.taltevan.widget.ToolItemHolder;

import java.util.ArrayList;

class ItemListAdapter extends BaseAdapter {
    private BaseActivity activity = null;
    private ToolItemFactory holderFactory = null;
    private ArrayList<ToolItemBase> items = null;

    public ItemListAdapter(ToolItemFactory holderFactory, ArrayList<ToolItemBase> items) {
        activity = holderFactory.getActivity();
        this.holderFactory = holderFactory;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * New rows are inflated from the factory's layout and keep their holder in the tag, and
     * recycled rows reuse that holder. Since one factory builds every row, all tags hold that
     * factory's ToolItemHolder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ToolItemHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, holderFactory.getLayoutId(), null);
            holder = holderFactory.createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ToolItemHolder) convertView.getTag();
        }
        holder.bindData(items.get(position));
        return convertView;
    }
}
