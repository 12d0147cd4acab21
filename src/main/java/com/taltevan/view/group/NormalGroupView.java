/*
 * Shows the user's normal groups in an expandable RecyclerView and keeps a second adapter for the
 * activity's search toolbar. setActivity builds both adapters over NormalGroupManager's normal and
 * search collections; onResume requests the group list with GroupListPM sub-command 12 and
 * registers two named manager listeners that refresh the adapters, and onPause removes them by the
 * same names. Replies to command 4, sub-command 12, show or hide the empty-page hint. The toolbar
 * opens search or a popup that leads to joining or creating a group.
 */
package com.taltevan.view.group;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.NormalGroupActivity;
import com.taltevan.activity.base.BaseActivityWithSearchToolbar;
import com.taltevan.adapter.expandable.BaseExpandableAdapter;
import com.taltevan.adapter.expandable.ExpandableItemBinder;
import com.taltevan.adapter.group.GroupExpandableAdapter;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.StatsReporter;
import com.taltevan.objmgr.channel.NormalGroupManager;
import com.taltevan.processPM.GroupListPM;
import com.taltevan.processPM.SearchRequest;
import com.taltevan.serialization.selectMember.NorGroupSelectMemberItem;
import com.taltevan.view.BaseView;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.GroupViewData;
import com.taltevan.widget.LoadingDialog;
import com.taltevan.widget.listener.DeviceListListener;
import com.taltevan.widget.menu.popup.MenuPopup;

import im.taltevan.R;

import java.util.ArrayList;

public class NormalGroupView extends BaseView {
    /**
     * Applied in the constructor through setLayoutId.
     */
    private static int layoutId = R.layout.normal_group_layout;

    private NormalGroupActivity activity = null;
    private LoadingDialog waitingDialog = null;

    private RecyclerView groupList;
    private RelativeLayout emptyHintRl = null;
    private GroupExpandableAdapter adapter = null;
    private GroupExpandableAdapter searchAdapter = null;
    private NormalGroupManager objMgr = null;

    /**
     * Last text typed in the search toolbar, updated on every change.
     */
    private String keyword = "";
    private int pageState = 0;

    public NormalGroupView() {
        super();
        this.setLayoutId(layoutId);
    }

    public static NormalGroupView newInstance(BaseActivity activity) {
        NormalGroupView view = new NormalGroupView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        // The adapters share the manager's collections, so manager updates show once the listeners
        // call notifyDataChanged.
        super.setActivity(activity);
        this.activity = (NormalGroupActivity) activity;
        objMgr = this.activity.getMainApp().getNormalGroupManager();
        adapter = new GroupExpandableAdapter(this.activity, objMgr.getNormalGroups());

        searchAdapter = new GroupExpandableAdapter(this.activity, objMgr.getSearchGroups());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        groupList = (RecyclerView) rootView.findViewById(R.id.normal_group_listview);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        groupList.setLayoutManager(manager);
        groupList.setAdapter(adapter);
        // With no item animator, updates redraw rows without change animations.
        groupList.setItemAnimator(null);
        // The activity displays search results through this adapter.
        activity.setSearchAdapter(searchAdapter);
        emptyHintRl = (RelativeLayout) rootView.findViewById(R.id.rl_hint_of_null);

        bindListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume asks for the group list; the reply reaches the command 4 handler below.
        GroupListPM pkt = GroupListPM.forSubCmd(12);
        activity.registerProcessMessage(pkt);
        // Listeners are added on each resume and removed by name in onPause.
        addListeners();
    }

    @Override
    public View getView() {
        // Returns rootView, which stays null until onCreateView has run.
        return rootView;
    }

    private void bindListeners() {
        activity.setSearchListener(new BaseActivityWithSearchToolbar.SearchListener() {
            @Override
            public void onSearchCleared() {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                keyword = s.toString();
                // A search request goes out only for non-empty text; clearing the box sends
                // nothing and onSearchCleared does nothing.
                if (!TextUtils.isEmpty(keyword)) {
                    SearchRequest request = SearchRequest.create(11);
                    request.setSearchString(keyword);
                    activity.registerProcessMessage(request);
                }
            }
        });

        adapter.setItemListener(new BaseExpandableAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int groupPosition, int childPosition, Object tag) {
                // Only GroupViewData tags open a chat; the main list also reports statistic 10128
                // first.
                if (tag instanceof GroupViewData) {
                    StatsReporter.report(10128, 0);
                    ActivitySwitcher.switchToChatActivityByViewData(activity, (BaseViewData) tag);
                }
            }

            @Override
            public boolean onItemLongClick(View v, int groupPosition, int childPosition, Object tag) {
                return false;
            }
        });
        // Clears the binder listener on the main adapter.
        adapter.setBinderListener((ExpandableItemBinder.Listener) null);

        searchAdapter.setItemListener(new BaseExpandableAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int groupPosition, int childPosition, Object tag) {
                if (tag instanceof GroupViewData) {
                    ActivitySwitcher.switchToChatActivityByViewData(activity, (BaseViewData) tag);
                }
            }

            @Override
            public boolean onItemLongClick(View v, int groupPosition, int childPosition, Object tag) {
                return false;
            }
        });
    }

    private void addListeners() {
        objMgr.addListener("notify_normal", new DeviceListListener() {
            @Override
            public void onChanged(boolean clear) {
                // A full change resets the show-all state and redraws the list; onItemChanged
                // redraws just the given item.
                adapter.setShowAll(false);
                adapter.notifyDataChanged();
            }

            @Override
            public void onItemChanged(int groupId, int childId, String desc) {
                adapter.updateItem(groupId, childId);
            }
        });

        objMgr.addListener("notify_normal_search", new DeviceListListener() {
            @Override
            public void onChanged(boolean clear) {
                // The activity's result count comes from the manager's search collection size.
                activity.updateSearchCount(objMgr.getSearchGroups().size());
                searchAdapter.setShowAll(false);
                searchAdapter.notifyDataChanged();
            }

            @Override
            public void onItemChanged(int groupId, int childId, String desc) {
            }
        });
    }

    @Override
    protected void registerHandlers() {
        {
            int cmd = 4;
            registerHandler(cmd, new MessageHandler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle data = msg.getData();
                    GroupListPM p = GroupListPM.fromBundle(data);
                    int subCMD = p.getSubCMD();
                    switch (subCMD) {
                        case 12: {
                            /*设置空页面提示*/
                            int spSize = p.getNorGroupSpSize();
                            // The hint shows unless some section has a group: sizes 0 and 3 hide
                            // it, and zero sections leave it showing.
                            boolean empty = true;
                            for (int i = 0; i < spSize; i++) {
                                if (p.getGroupSize(i) > 0) {
                                    empty = false;
                                    break;
                                }
                            }

                            emptyHintRl.setVisibility(empty ? View.VISIBLE : View.GONE);
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Refreshes the search adapter before leaving.
                searchAdapter.notifyDataChanged();
                activity.onHomeSelected();
                break;
            case R.id.item_first:
                StatsReporter.report(10131, 0);
                activity.openSearch();
                break;
            case R.id.item_second:
                ArrayList<Integer> groupNames = new ArrayList<>();
                ArrayList<Integer> groupCmds = new ArrayList<>();

                groupNames.add(R.string.select_group);
                groupNames.add(R.string.create_group);
                groupCmds.add(R.drawable.menu_add_group);
                groupCmds.add(R.drawable.menu_create_group);

                new MenuPopup.Builder().setTitles(groupNames).setIcons(groupCmds).setOnItemClickListener(new MenuPopup.OnItemClickListener() {
                    @Override
                    public boolean onItemClick(int position) {
                        // Only status 3 lets the user go on; any other status shows a please-wait
                        // toast.
                        int state = activity.getMainApp().getNetworkStatus().getStatus();
                        if (state != 3) {
                            activity.showToastRes(R.string.msg_loading_please_hold_on);
                        } else {
                            // Position 0 opens joining with an empty string, position 1 opens
                            // member selection for a new group; each reports its own statistic.
                            if (position == 0) {
                                StatsReporter.report(10129, 0);
                                // 加入
                                ActivitySwitcher.openAddNorGroup(activity, "");
                            } else if (position == 1) {
                                // 创建
                                StatsReporter.report(10130, 0);
                                ActivitySwitcher.openSelectMember(activity, new NorGroupSelectMemberItem());
                            }
                        }
                        return true;
                    }
                }).show(activity, activity.getToolbar());
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing by the names used in addListeners stops callbacks while paused.
        if (objMgr != null) {
            objMgr.removeListener("notify_normal");
            objMgr.removeListener("notify_normal_search");
        }
    }
}
