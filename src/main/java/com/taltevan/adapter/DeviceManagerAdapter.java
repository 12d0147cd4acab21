/*
 * Fills a list with device entries from an IndexedMap of ProfileItem, in map order, reusing rows
 * through a DeviceHolder kept in the view tag. The first row is marked as the current device and
 * shows a label instead of a selection box; other rows show a selected or unselected background
 * from the item's isSelected flag. Each row shows the item's subtitle as the name, its count value
 * formatted as a date and time, and the getAvatarUrl value in the type field.
 */
package com.taltevan.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TimeUtil;
import com.taltevan.viewData.ProfileItem;

import im.taltevan.R;

public class DeviceManagerAdapter extends BaseAdapter {
    private IndexedMap<String, ProfileItem> items;
    private BaseActivity activity;

    public DeviceManagerAdapter(BaseActivity activity, IndexedMap<String, ProfileItem> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.valueAt(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the map changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, so layout parameters on the item's root are not applied.
            convertView = activity.getLayoutInflater().inflate(R.layout.device_manager_item, null);
            holder = new DeviceHolder(convertView);
            // Later calls reuse the holder from the tag instead of looking the views up again.
            convertView.setTag(holder);
        } else {
            holder = (DeviceHolder) convertView.getTag();
        }
        ProfileItem item = items.valueAt(position);
        // the first entry is the current device
        holder.bind(item, position == 0);
        return convertView;
    }

    class DeviceHolder {
        private TextView timeView;
        private TextView myDeviceView;
        private ImageView checkBoxView;
        private TextView nameView;
        private TextView typeView;

        DeviceHolder(View view) {
            timeView = (TextView) view.findViewById(R.id.timeTv);
            myDeviceView = (TextView) view.findViewById(R.id.myDeviceTv);
            checkBoxView = (ImageView) view.findViewById(R.id.checkboxIv);
            nameView = (TextView) view.findViewById(R.id.deviceNameTv);
            typeView = (TextView) view.findViewById(R.id.deviceTypeTv);
        }

        void bind(ProfileItem item,boolean isMine) {
            if (isMine) {
                myDeviceView.setVisibility(View.VISIBLE);
                checkBoxView.setVisibility(View.GONE);
            } else {
                checkBoxView.setVisibility(View.VISIBLE);
                myDeviceView.setVisibility(View.GONE);
                boolean cb = item.isSelected();
                checkBoxView.setBackgroundResource(cb ? R.drawable.bg_selected : R.drawable.bg_unselect);
            }
            nameView.setText(item.getSubtitle());
            // The count value is treated as the creation time and formatted with year, month, day,
            // hour and minute.
            int creatTime = item.getCount();
            timeView.setText(TimeUtil.formatTime(creatTime, "yyyy-MM-dd HH:mm"));
            typeView.setText(item.getAvatarUrl());
        }
    }
}
