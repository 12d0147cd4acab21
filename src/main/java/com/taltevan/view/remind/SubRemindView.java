/*
 * Shows one page of the reminder pager: the timing list when tabType is 0 or the finished list
 * when it is 1, both read from the app's shared ItemManager. While resumed it registers itself as
 * a data listener under the key "1/" and removes itself in onPause, and each change notification
 * redraws the list. Tapping a row opens the reminder detail for that row's item id.
 */
package com.taltevan.view.remind;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.remind.RemindMainActivity;
import com.taltevan.adapter.remind.RemindListAdapter;
import com.taltevan.objmgr.channel.ItemManager;
import com.taltevan.view.BaseView;
import com.taltevan.viewData.ReminderData;
import com.taltevan.widget.listener.DeviceListListener;

import im.taltevan.R;

@SuppressLint("ValidFragment")
public class SubRemindView extends BaseView implements DeviceListListener {

    private RemindMainActivity activity = null;

    private ItemManager remindData = null;

    /**
     * Which list this page shows, 0 for timing and 1 for finished. It is fixed at construction and
     * read by the adapter and by the row-click lookup.
     */
    private int tabType = 0;

    private ListView listView = null;
    private RemindListAdapter listAdapter = null;

    /**
     * Only newInstance calls this. tabType has to be set before setActivity, because the list
     * adapter is built with it there.
     */
    private SubRemindView(int t) {
        super();
        setLayoutId(R.layout.sub_remind_view_layout);
        tabType = t;
    }

    public static SubRemindView newInstance(BaseActivity a, int t) {
        SubRemindView that = new SubRemindView(t);
        that.setActivity(a);
        return that;
    }

    @Override
    public void setActivity(BaseActivity a) {
        // The adapter and view setup are only redone for a different activity; passing the same
        // one again keeps the existing adapter.
        if (activity != a) {
            super.setActivity(a);
            activity = (RemindMainActivity) a;
            remindData = activity.getMainApp().getItemManager();
            listAdapter = new RemindListAdapter(activity, tabType);

            initView();
        }
    }

    @Override
    public void onResume() {
        // The listener is added on every resume, and the list is redrawn so changes made while
        // paused appear at once.
        remindData.addListener("1/",this);
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        listView = (ListView) rootView.findViewById(R.id.finished_pull_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ReminderData remindInfo = null;
                // The clicked position indexes the list for this tab directly. Any other tabType
                // leaves remindInfo null, so the tap does nothing.
                if(tabType == 0) {
                    remindInfo = remindData.getTimingItem(i);
                }
                else if(tabType == 1) {
                    remindInfo = remindData.getFinishedItem(i);
                }
                if(remindInfo != null) {
                    ActivitySwitcher.openRemindDetail(activity, remindInfo.getId());
                }
            }
        });
        listView.setAdapter(listAdapter);

        return rootView;
    }

    /**
     * Every change redraws the list. applySecureFlag is only called when the change is complete
     * and an activity is attached.
     */
    @Override
    public void onChanged(boolean complete) {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (complete && activity != null) {
            activity.applySecureFlag();
        }
    }

    /**
     * Per-item progress reports are not used by this list.
     */
    @Override
    public void onItemChanged(int error, int total, String path) {

    }

    @Override
    public void onPause() {
        super.onPause();

        // Guarded because remindData is only set once setActivity has run.
        if(remindData != null) {
            remindData.removeListener("1/");
        }
    }
}
