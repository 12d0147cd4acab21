/*
 * Reads one tab's reminders straight from the app's ItemManager on every call, with nothing
 * cached. getView fills each row with the reminder's text, its time formatted as "yyyy-MM-dd
 * HH:mm" and its repeat label.
 */
package com.taltevan.adapter.remind;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.TimeUtil;
import com.taltevan.objmgr.channel.ItemManager;
import com.taltevan.viewData.ReminderData;

import im.taltevan.R;

/**
 * One tab of the reminder list: tab 0 holds the reminders still to come, tab 1 the finished ones.
 * Each row shows the reminder's text, its time and how it repeats.
 */
public class RemindListAdapter extends BaseAdapter {
    private final BaseActivity activity;
    private final int tabType;

    public RemindListAdapter(BaseActivity activity, int tabType) {
        this.activity = activity;
        this.tabType = tabType;
    }

    private ItemManager reminds() {
        // The manager is fetched again on each call, so the adapter follows whatever the app holds
        // at that moment; while it is null the list is empty.
        return activity.getMainApp().getItemManager();
    }

    @Override
    public int getCount() {
        ItemManager reminds = reminds();
        if (reminds == null) {
            return 0;
        }
        // Any tab value other than 0 reads the finished list; for example, tabType 2 counts
        // finished reminders.
        return tabType == 0 ? reminds.getTimingCount() : reminds.getFinishedCount();
    }

    @Override
    public ReminderData getItem(int position) {
        // There is no null check here, unlike getCount; getView asks only for positions below the
        // count, which is 0 while there is no manager.
        return tabType == 0 ? reminds().getTimingItem(position) : reminds().getFinishedItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.remind_list_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.tv_remind_text);
        TextView time = (TextView) convertView.findViewById(R.id.tv_remind_time);
        TextView repeat = (TextView) convertView.findViewById(R.id.tv_remind_repeat);
        ReminderData remind = getItem(position);
        // A null reminder leaves the row's views as they were.
        if (remind != null) {
            text.setText(remind.getText());
            time.setText(TimeUtil.formatTime(remind.getTime(), "yyyy-MM-dd HH:mm"));
            repeat.setText(remind.getRepeatLabel(activity));
        }
        return convertView;
    }
}
