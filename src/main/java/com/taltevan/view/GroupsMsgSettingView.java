/*
 * Shows the user's groups or channels split into sections by message setting, and opens the
 * reminder setting for a tapped entry. The shared GroupSettingManager is bound in setActivity,
 * registers the message handlers and receives the adapter, so replies to the list requests reach
 * the adapter through it. onDataLoaded then hides the loading indicator. Two tabs switch groupType
 * between 1 and 8. selectType, which also runs on every show, marks the tab, tells the manager the
 * type and sends the matching list request.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.GroupsMsgSettingActivity;
import com.taltevan.adapter.GroupSettingAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.channel.GroupSettingManager;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.processPM.GroupListPM;
import com.taltevan.viewData.IndexedViewData;
import com.taltevan.viewData.TopLevelViewData;

import im.taltevan.R;

/**
 * My groups (type 1) or my channels (type 8), sorted by the GroupSettingManager into the sections
 * "receive and remind", "receive, no remind" and "block". A row opens the reminder setting of that
 * group or channel; the lists are asked for again on every show, so a changed row moves.
 */
@ViewLayoutId(R.layout.groups_msg_setting_view)
public class GroupsMsgSettingView extends BaseView {

    private GroupsMsgSettingActivity activity = null;
    private GroupSettingManager settingManager = null;
    private GroupSettingAdapter adapter = null;
    private TextView groupsTab = null;
    private TextView channelsTab = null;
    private View loadingView = null;
    /**
     * The shown type, 1 for groups or 8 for channels. It is kept between shows, so coming back
     * restores the last tab.
     */
    private int groupType = 1;

    public static GroupsMsgSettingView create(GroupsMsgSettingActivity activity) {
        GroupsMsgSettingView view = new GroupsMsgSettingView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        // The cast requires a GroupsMsgSettingActivity. The manager is fetched and bound before
        // super.setActivity runs, so settingManager is set before any base-class setup.
        this.activity = (GroupsMsgSettingActivity) activity;
        settingManager = activity.getMainApp().getGroupSettingManager();
        settingManager.setActivity(this.activity);
        super.setActivity(activity);
    }

    @Override
    protected void registerHandlers() {
        // The manager registers the handlers itself, since it is the one that applies replies to
        // the adapter.
        settingManager.registerHandlers(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ExpandableListView listView = (ExpandableListView) rootView.findViewById(R.id.elv_groups_msg_setting);
        groupsTab = (TextView) rootView.findViewById(R.id.tv_tab_groups);
        channelsTab = (TextView) rootView.findViewById(R.id.tv_tab_channels);
        loadingView = rootView.findViewById(R.id.pb_loading);

        adapter = new GroupSettingAdapter(activity, settingManager);
        adapter.setListView(listView);
        listView.setGroupIndicator(null);
        listView.setAdapter(adapter);
        // The manager gets the adapter so it can fill and refresh it when replies arrive.
        settingManager.setAdapter(adapter);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming group clicks keeps section headers from collapsing or expanding.
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                IndexedViewData item = (IndexedViewData) adapter.getChild(groupPosition, childPosition);
                // A row with no data or with id -1 does not open anything, and the click is left
                // unhandled.
                if (item == null || item.getId() == -1) {
                    return false;
                }
                // The id of the row's section is passed on as the mask type.
                int maskType = ((TopLevelViewData) adapter.getGroup(groupPosition)).getId();
                // The key combines the current type with the entry id, so the same id opens a
                // group under type 1 and a channel under type 8.
                ActivitySwitcher.openMsgReceiveSetting(activity, HashKeys.makeKey(groupType, item.getId()), maskType);
                return true;
            }
        });
        groupsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType(1);
            }
        });
        channelsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectType(8);
            }
        });
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
        selectType(groupType);
    }

    /** Shows the sections of type 1 (groups) or 8 (channels) and asks for that list. */
    private void selectType(int type) {
        groupType = type;
        groupsTab.setSelected(type == 1);
        channelsTab.setSelected(type == 8);
        settingManager.updateSelected(type);
        // The indicator stays up until the manager calls onDataLoaded.
        loadingView.setVisibility(View.VISIBLE);
        if (type == 1) {
            // Groups are requested with GroupListPM sub command 12, channels with ChannelMessage
            // 11.
            activity.registerProcessMessage(GroupListPM.forSubCmd(12));
        } else {
            activity.registerProcessMessage(ChannelMessage.create(11));
        }
    }

    /** The manager has applied a reply. */
    public void onDataLoaded() {
        // A reply may come before the view is built, when there is no indicator to hide.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
