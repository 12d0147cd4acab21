/*
 * Lists profile items from an IndexedMap in index order, one row per entry. Each row shows the
 * item's subtitle, name and a formatted time. The first row is labelled as the user's own device
 * and every other row gets a red delete label. setActivity must run before rows are built, because
 * it provides the inflater and the strings and colours used in binding.
 */
package com.taltevan.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TimeUtil;
import com.taltevan.viewData.ProfileItem;

import im.taltevan.R;

public class MemberListAdapter extends BaseAdapter {
    private IndexedMap<String, ProfileItem> data = null;
    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private ListView listView = null;

    public MemberListAdapter(IndexedMap<String, ProfileItem> data) {
        this.data = data;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
        // getView needs this inflater, so the adapter cannot build rows before setActivity is
        // called.
        inflater = this.activity.getLayoutInflater();
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() {
        // Reads the map directly, so the adapter always reflects the map's current size.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberHolder holder = null;
        View memberView = null;
        if (convertView == null) {
            memberView = inflater.inflate(R.layout.login_client_member_item, null);
            holder = new MemberHolder(memberView);
            memberView.setTag(holder);
        } else {
            memberView = convertView;
            holder = (MemberHolder) memberView.getTag();
        }

        // Only position 0 counts as the user's own entry, so the order of the map decides which
        // row gets that label.
        holder.bind(data.valueAt(position), (position == 0));
        return memberView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    class MemberHolder {
        TextView nameView = null;
        TextView typeView = null;
        TextView timeView = null;
        TextView mineView = null;

        MemberHolder(View parent) {
            nameView = (TextView) parent.findViewById(R.id.login_client_member_name);
            typeView = (TextView) parent.findViewById(R.id.client_login_type);
            timeView = (TextView) parent.findViewById(R.id.client_login_time);
            mineView = (TextView) parent.findViewById(R.id.client_of_mine);
        }

        /**
         * isMine switches the side label between the own-device text in black and the delete text
         * in red.
         */
        void bind(ProfileItem item, boolean isMine) {
            if (isMine) {
                mineView.setText(activity.getString2(R.string.my_equipment));
                mineView.setTextColor(activity.getColorCompat(R.color.black));
            } else {
                mineView.setText(activity.getString2(R.string.delete));
                mineView.setTextColor(activity.getColorCompat(R.color.red));
            }
            nameView.setText(item.getSubtitle());
            // The item's count value is formatted as a time. For example, a value that TimeUtil
            // reads as a moment gives text like "2020-01-31 14:05" with this pattern.
            timeView.setText(TimeUtil.formatTime(item.getCount(), "yyyy-MM-dd HH:mm"));
            typeView.setText(item.getName());
        }
    }

}
