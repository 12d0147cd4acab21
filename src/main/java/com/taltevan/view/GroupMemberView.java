/*
 * Lists the members of a normal or department group in an expandable list, plus a flat searchable
 * list. Both lists are backed by one GroupMemberManager created in the constructor. setActivity
 * must run before onCreateView, because it builds the flat adapter and ties the manager and
 * adapters to the activity. setFilter must have supplied the group key, or the title, refresh and
 * click paths all return early. refreshView sends member list requests, and replies come back
 * through the handler for id 11, which feeds the manager and redraws the adapters. A tap on a
 * member opens a profile, an admin action menu or, when the manager's sort order is 1, a
 * host-transfer confirmation; most of these end in a GroupInfoPM registered on the activity.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.GroupMemberActivity;
import com.taltevan.activity.SendFriendApplyActivity;
import com.taltevan.activity.base.BaseActivityWithSearchToolbar;
import com.taltevan.adapter.ClickableRecyclerAdapter;
import com.taltevan.adapter.CoGroupMemberAdapter;
import com.taltevan.adapter.GroupMemberListAdapter;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.StatsReporter;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.channel.GroupMemberManager;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.SearchRequest;
import com.taltevan.serialization.MediaAttachment;
import com.taltevan.serialization.selectMember.NormalGroupAddMemberItem;
import com.taltevan.viewData.GroupMemberViewData;
import com.taltevan.viewData.GroupViewData;
import com.taltevan.widget.listener.DeviceListListener;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedList;

/**
 * 常规群与部门群的成员列表
 */
public class GroupMemberView extends BaseView {
    /**
     * A typed reference to the host activity. It is set in setActivity and cleared in
     * onDestroyView.
     */
    private GroupMemberActivity activity = null;
    private ProgressBar loadingBar = null;
    private ExpandableListView memberList = null;

    /**
     * The state shared by both adapters, the search listener and the handler. onDestroyView sets
     * it to null, which is why several callbacks check it before use.
     */
    private GroupMemberManager memberModel;
    /**
     * The flat adapter handed to the search toolbar. It is built in setActivity, not the
     * constructor, because it needs the activity.
     */
    private GroupMemberListAdapter itemAdapter = null;
    private CoGroupMemberAdapter expandAdapter;

    /**
     * The counter behind alternateTick. Setting it to 0 makes the next alternateTick call return
     * true, so the next refresh requests the list again.
     */
    private int toggleCount = 0;

    public GroupMemberView() {
        setLayoutId(R.layout.act_group_member);
        // The manager must exist before the expandable adapter, because that adapter is built
        // around it.
        memberModel = new GroupMemberManager();

        expandAdapter = new CoGroupMemberAdapter(memberModel);
    }

    public static GroupMemberView create(GroupMemberActivity activity) {
        GroupMemberView view = new GroupMemberView();
        view.setActivity(activity);

        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        // The typed field is assigned before the adapter setup below uses it. An activity that is
        // not a GroupMemberActivity throws ClassCastException.
        this.activity = (GroupMemberActivity)activity;
        super.setActivity(activity);

        expandAdapter.setActivity(activity);
        itemAdapter = new GroupMemberListAdapter(this.activity, memberModel);
        memberModel.registerHandlers(this.activity);
    }

    /**
     * Read by confirmTransfer. A non-zero flag adds a second confirmation dialog that names the
     * channel before the transfer is sent.
     */
    public void setChannelFlag(int channelFlag) {
        this.channelFlag = channelFlag;
    }

    /**
     * Only the channel warning shown during host transfer uses this name.
     */
    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Passed to SendFriendApplyActivity.updateFromInfo when a member profile is opened with remark
     * data.
     */
    public void setApplySource(String applySource) {
        this.applySource = applySource;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.progressBar_loading);

        memberList = (ExpandableListView) rootView.findViewById(R.id.elv_cogroup_member);
        // Clear the group indicator
        memberList.setGroupIndicator(null);
        memberList.setAdapter(expandAdapter);
        // The adapter keeps the list view so it can expand the groups itself after the data
        // changes.
        expandAdapter.setListView(memberList);
        // Gives the flat adapter to the activity's search UI. Its contents are refreshed through
        // the "2/" listener registered below.
        activity.setSearchAdapter(itemAdapter);

        updateTitle();
        bindListeners();
        return rootView;
    }

    /**
     * Sort order 1 always shows the transfer title, whatever the group type. Otherwise key type 1
     * gets the normal-group title and any other type the department title. Nothing is set while
     * the key is empty.
     */
    private void updateTitle() {
        String groupKey = memberModel.getGroupKey();

        if (TextUtils.isEmpty(groupKey)) {
            return;
        }
        if (memberModel.getSortOrder() == 1) {
            activity.setTitle(R.string.transfer_host);
        } else {
            int type = HashKeys.getType(groupKey);
            if (type == 1) {
                activity.setTitle(R.string.normal_group_member_list);
            } else {
                activity.setTitle(R.string.department_group_member);
            }
        }
    }

    private void bindListeners() {
        // Listeners are registered under key prefixes: "1/" drives the expandable list and "2/"
        // drives the search list.
        memberModel.addListener("1/", new DeviceListListener() {
            @Override
            public void onItemChanged(int position, int value, String class_hash_key) {
            }

            @Override
            public void onChanged(boolean remove) {
                if (expandAdapter != null) {
                    expandAdapter.notifyDataSetChanged();
                    // After an addition every group is expanded again. After a removal the list is
                    // only redrawn.
                    if (!remove) {
                        expandAdapter.expandAll();
                    }
                }
            }
        });

        memberModel.addListener("2/", new DeviceListListener() {
            @Override
            public void onItemChanged(int position, int value, String class_hash_key) {
                itemAdapter.updateItem(value);
            }

            @Override
            public void onChanged(boolean remove) {
                activity.refreshSearchList();
            }
        });

        activity.setSearchListener(new BaseActivityWithSearchToolbar.SearchListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String searchKey = charSequence.toString();
                // Empty text sends nothing and leaves the previous session key in place, so
                // clearing the box does not reset it.
                if (!TextUtils.isEmpty(searchKey)) {
                    SearchRequest searchPM = null;
                    String groupKey = memberModel.getGroupKey();
                    // Only key type 1 builds a SearchRequest. For an empty key or any other type,
                    // searchPM stays null and only an error is logged, although the session key is
                    // still updated.
                    int type = (!TextUtils.isEmpty(groupKey)) ? HashKeys.getType(groupKey) : 0;
                    //--------------only for normal groups(start)----------------------//
                    if (type == 1) {
                        searchPM = SearchRequest.create(8);
                    }
                    //---------------only for normal groups(end)-----------------------//
                    if (memberModel != null) {
                        // The session key is stored before the request goes out.
                        memberModel.setSessionKey(searchKey);
                    }

                    if (searchPM != null) {
                        searchPM.setKeyword(searchKey);
                        searchPM.setGroupKey(groupKey);
                        activity.registerProcessMessage(searchPM);
                    } else {
                        AppLog.error("GroupMemberView, searchPM is null. groupHashKey= " + groupKey);
                    }
                }
            }

            @Override
            public void onSearchClosed() {

            }
        });

        //设置节点点击监听
        itemAdapter.setItemListener(new ClickableRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (null == memberModel) {
                    // Skip null model.
                    return;
                }

                // position indexes the manager's members-by-key map by order, so the search
                // adapter must show its items in that same order.
                GroupMemberViewData memberItem =
                        memberModel.getMembersByKey().valueAt(position);

                if (null != memberItem) {
                    // click action for normal item
                    onMemberClick(memberItem);
                }
            }

            @Override
            public void onItemLongClick(View itemView, int position) {
            }
        });

        //成员列表分组点击事件
        memberList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes header clicks, so headers never collapse. Together with
                // expandAll, every group stays open.
                return true;
            }
        });

        //成员列表子项点击事件
        memberList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A null child is only logged. A real one goes to the same handler that search
                // clicks use, and true marks the click as handled.
                GroupMemberViewData viewData = (GroupMemberViewData) expandAdapter.getChild(groupPosition, childPosition);
                String out = "testGroupManager, GroupMemberView, viewData= " + ((viewData == null) ? "null" : "not null");
                if(viewData == null){
                    AppLog.verbose(out);
                }else{
                    onMemberClick(viewData);
                }
                return true;
            }
        });

        //成员列表项长按事件监听
        memberList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });

        //成员列表项滚动事件监听
        memberList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Decides what a member tap does. With sort order 1 it ignores the selected id, refuses
     * flagged members with a toast, and otherwise asks to confirm the transfer. In any other sort
     * order, non-admins can at most open a profile, while admins get a menu whose entries depend
     * on who was tapped. Every path returns at once when the group key is empty.
     */
    private void onMemberClick(@NonNull final GroupMemberViewData viewData) {
        String groupKey = memberModel.getGroupKey();
        if (TextUtils.isEmpty(groupKey)) {
            return;
        }
        HashKeys.parse(groupKey, new int[2]);

        if (memberModel.getSortOrder() == 1) {
            if (viewData.getId() == memberModel.getSelectedId()) {
                return;
            } else if (memberModel.isFlagged(viewData.getId())) {
                activity.showToastRes(R.string.this_member_ban_can_not_change);
                return;
            }
            confirmTransfer(viewData);
        } else {
            // vip is false when the group record is not found. That hides the profile entry for
            // admins and makes taps by non-admins do nothing.
            GroupViewData groupViewData = activity.getMainApp().getNormalGroupManager().findItem(HashKeys.getId(memberModel.getGroupKey()));
            boolean vip = groupViewData != null && groupViewData.isVisible();
            if (!memberModel.isAdmin()) {
                if (vip) {
                    openMemberProfile(viewData, true, false);
                }
                return;
            }

            IndexedMap<Integer, String> editable = new IndexedMap<Integer, String>();
            // Tapping the selected id gives a menu with one entry. It is keyed MORE_INFORMATION
            // but labelled as editing one's own remark, so choosing it opens the profile with
            // deals enabled.
            if (viewData.getId() == memberModel.getSelectedId()) {
                // Group admin is trying to edit my own remark.
                editable.put(KEY.MORE_INFORMATION, baseActivity.getString2(R.string.edit_my_remark));
                showMenuDialog(viewData, editable);
                return;
            }

            if (vip) {
                editable.put(KEY.MORE_INFORMATION, baseActivity.getString2(R.string.more_information));
            }
            editable.put(KEY.MODIFY_REMARK, baseActivity.getString2(R.string.edit_his_remark));

            if (viewData.getId() == memberModel.getHostId()) {
                // The host's role cannot be changed.
                showMenuDialog(viewData, editable);
                return;
            }

            // Example: an ordinary, flagged member (role not 2) in a vip group gets more
            // information, edit remark, remove and release-ban, but no set-manager entry. A role-2
            // member gets cancel-manager and remove, and no ban entry.
            boolean ban = memberModel.isFlagged(viewData.getId());
            boolean member = viewData.getRole() == 2;
            if (member) {
                editable.put(KEY.CANCEL_MANAGER, baseActivity.getString2(R.string.cancel_manager));
            } else {
                // Only ordinary members could be promoted as a manager.
                if (!ban) {
                    // Banned users cannot set to be manager.
                    editable.put(KEY.SET_MANAGER, baseActivity.getString2(R.string.set_to_manager));
                }
            }
            editable.put(KEY.REMOVE_FROM_GROUP, baseActivity.getString2(R.string.remove_from_group));
            if (!member) {
                // For normal members
                // Manager cannot be banned.
                int resID = ban ? R.string.release_ban : R.string.ban_group_speaking;
                editable.put(KEY.BAN_SPEAK, baseActivity.getString2(resID));
            }
            showMenuDialog(viewData, editable);
        }
    }

    /**
     * Each entry is keyed by the KEY constant it was put under. The click switch maps that key
     * back to its action.
     */
    private void showMenuDialog(@NonNull final GroupMemberViewData viewData,
                                IndexedMap<Integer, String> editable) {
        new Dialog.DialogBuilder(baseActivity).setStyle(2)
                .setItems(editable)
                .setOnItemClickListener(new Dialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int keyId) {
                        switch (keyId) {
                            case KEY.MORE_INFORMATION:
                                openMemberProfile(viewData, true, true);
                                break;

                            case KEY.MODIFY_REMARK:
                                // Falls back to the member's display text when the manager holds
                                // no name for this id.
                                String name = memberModel.getMemberName(viewData.getId());
                                if (TextUtils.isEmpty(name)) {
                                    name = viewData.getDisplayText();
                                }
                                GroupMemberManager.showRemarkDialog(
                                        activity, memberModel.getGroupKey(), viewData.getId(), name
                                );
                                break;

                            case KEY.SET_MANAGER:
                                setManager(viewData);
                                break;

                            case KEY.CANCEL_MANAGER:
                                unsetManager(viewData);
                                break;

                            case KEY.REMOVE_FROM_GROUP:
                                GroupMemberManager.showRemoveMemberDialog(
                                        activity, memberModel.getGroupKey(), viewData.getId()
                                );
                                break;

                            case KEY.BAN_SPEAK:
                                // Only ban toggling checks the network first. The other entries
                                // act without that check.
                                if (activity.checkNetwork(true)) {
                                    toggleSpeakBan(viewData.getId());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Builds an HTML-styled confirmation containing the member's name. The positive button returns
     * early without sending when checkNetwork fails. Otherwise it sends the transfer directly or,
     * when channelFlag is non-zero, first opens a second dialog warning about the channel. Every
     * button listener returns true.
     */
    private void confirmTransfer(@NonNull final GroupMemberViewData viewData) {
        String userName = viewData.getDisplayText();
        String message = activity.getString2(R.string.transfer_host_to) + "<font color='" +
                ContextCompat.getColor(activity, R.color.background_head_bar) + "'> " + userName + " </font>" +
                activity.getString2(R.string.you_will_become_normal_member);

        new Dialog.DialogBuilder(activity).setStyle(1)
                .setMessage(message)
                .setPositiveButton(R.string.transfer, new Dialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dialog) {
                        if (!activity.checkNetwork(true)) {
                            return true;
                        }

                        // When channelFlag is non-zero, the request is sent only from the inner
                        // dialog's positive button. Its negative button sends nothing.
                        if (0 != channelFlag) {
                            new Dialog.DialogBuilder(activity)
                                    .setSubMessage(activity.getString(R.string.will_remove_channel, channelName))
                                    .setPositiveListener(new Dialog.ButtonClickListener() {
                                        @Override
                                        public boolean onClick(Dialog dialog) {
                                            requestTransferHost(viewData.getId());
                                            return true;
                                        }
                                    })
                                    .setNegativeListener(new Dialog.ButtonClickListener() {
                                        @Override
                                        public boolean onClick(Dialog dialog) {
                                            return true;
                                        }
                                    })
                                    .show();
                        } else {
                            requestTransferHost(viewData.getId());
                        }
                        return true;
                    }
                }).setNegativeListener(new Dialog.ButtonClickListener() {
            @Override
            public boolean onClick(Dialog dialog) {
                return true;
            }
        }).show();
    }

    /**
     * Sends sub-command 25 with the group id taken from the key and the target user set as
     * position. The result comes back in case 25 of the handler.
     */
    private void requestTransferHost(int userId) {
        GroupInfoPM groupInfoPM = GroupInfoPM.forSubCmdType1(25);
        groupInfoPM.setGroupId(HashKeys.getId(memberModel.getGroupKey()));
        groupInfoPM.setPosition(userId);
        activity.registerProcessMessage(groupInfoPM);
    }

    /**
     * Reads the current flag and sends its inverse in slot 0. A flagged user is sent false and an
     * unflagged one true.
     */
    private void toggleSpeakBan(int userId) {
        boolean banned = memberModel.isFlagged(userId);
        GroupInfoPM groupInfoPM = GroupInfoPM.forSubCmdType1(55);
        groupInfoPM.setGroupId(HashKeys.getId(memberModel.getGroupKey()));
        groupInfoPM.setRankAt(0, userId);
        groupInfoPM.setFlagAt(0, !banned);
        activity.registerProcessMessage(groupInfoPM);
    }

    /**
     * The selected id opens the user's own page instead of a contact detail. With setRemark, the
     * attachment also carries the group key, the remark name, enableDeals and whether the member
     * is the host. The apply source is recorded before the detail screen opens.
     */
    private void openMemberProfile(@NonNull GroupMemberViewData viewData,
                                   boolean setRemark, boolean enableDeals) {
        if (viewData.getId() == memberModel.getSelectedId()) {
            // Open my own profile.
            ActivitySwitcher.openMyInformation(activity);
        } else {
            MediaAttachment contact = new MediaAttachment(viewData.getKey());
            if (setRemark) {
                contact.setPosition(1);
                contact.setLocalPath(memberModel.getGroupKey());
                String name = memberModel.getMemberName(viewData.getId());
                if (TextUtils.isEmpty(name)) {
                    name = viewData.getDisplayText();
                }
                contact.setRemark(name);
                contact.setReady(enableDeals);
                contact.setVisible(viewData.getId() == memberModel.getHostId());
                contact.updateModified(true);
                SendFriendApplyActivity.updateFromInfo(3, applySource);
            }
            ActivitySwitcher.openFriendDetail(activity, contact);
        }
    }

    /**
     * Sends sub-command 18 with role 2 and a one-element id list. The group id is the second value
     * parsed from the key. A failure is reported in case 18 of the handler.
     */
    private void setManager(@NonNull GroupMemberViewData viewData) {
        String groupKey = memberModel.getGroupKey();
        if (TextUtils.isEmpty(groupKey)) {
            return;
        }

        LinkedList<Integer> position = new LinkedList<Integer>();
        position.add(viewData.getId());

        GroupInfoPM groupInfoPM = GroupInfoPM.forSubCmdType1(18);
        groupInfoPM.setRole(2);
        int[] pair = new int[2];
        HashKeys.parse(groupKey, pair);
        groupInfoPM.setGroupId(pair[1]);
        groupInfoPM.setRelatedIds(position);
        activity.registerProcessMessage(groupInfoPM);
    }

    /**
     * Same request as setManager, but with role 0.
     */
    private void unsetManager(@NonNull GroupMemberViewData viewData) {
        String groupKey = memberModel.getGroupKey();
        if (TextUtils.isEmpty(groupKey)) {
            return;
        }

        GroupInfoPM groupInfoPM = GroupInfoPM.forSubCmdType1(18);
        groupInfoPM.setRole(0);
        int[] pair = new int[2];
        HashKeys.parse(groupKey, pair);
        LinkedList<Integer> position = new LinkedList<Integer>();
        position.add(viewData.getId());
        groupInfoPM.setGroupId(pair[1]);
        groupInfoPM.setRelatedIds(position);
        activity.registerProcessMessage(groupInfoPM);
    }

    /**
     * Does nothing while the group key is empty. On the first show it also reveals the loading bar
     * and, for key type 1, requests the group info, member names and all members.
     */
    @Override
    public void refreshView() {

        super.refreshView();
        String groupKey = memberModel.getGroupKey();
        if (TextUtils.isEmpty(groupKey)) {
            return;
        }
        int[] pair = new int[2];
        HashKeys.parse(groupKey, pair);
        if (isFirstShow()) {
            loadingBar.setVisibility(View.VISIBLE);
            requestMemberList(pair[0], pair[1]);
            if (pair[0] == 1) {
                activity.registerProcessMessage(GroupInfoProcess.createWithText(0, groupKey));
                GroupInfoPM.requestMemberNames(activity, pair[1]);
                GroupInfoPM.requestAllMembers(activity, pair[1]);
            }
        }

        // alternateTick starts from 0, so the first refresh returns true here as well. Afterwards
        // the list is re-requested on every other refresh.
        if (alternateTick()) {
            requestMemberList(pair[0], pair[1]);
        }
    }

    // Returns true on every other call.
    private boolean alternateTick() {
        // The modulo keeps the counter at 0 or 1 before the increment, so it never grows. Calls
        // return true, false, true, false in turn.
        toggleCount = toggleCount % 2;
        return (toggleCount++) == 0;
    }

    /**
     * Returns the manager's sort order, or 0 once onDestroyView has cleared the manager.
     */
    public int getRole() {
        return (memberModel != null) ? memberModel.getSortOrder() : 0;
    }

    /**
     * The value is stored as the manager's selected id. onMemberClick and openMemberProfile
     * compare member ids against that stored id.
     */
    public void setSortMode(int sortMode) {
        memberModel.setSelectedId(sortMode);
    }

    /**
     * Stores the group key that every other method parses. It must be set before refreshView, or
     * nothing is requested.
     */
    public void setFilter(String hashKey) {
        memberModel.setGroupKey(hashKey);
    }

    /**
     * Only true changes anything. Passing false never resets a sort order that is already 1.
     */
    public void markLoaded(boolean loaded) {
        if (loaded) {
            memberModel.setSortOrder(1);
        }
    }

    /**
     * Only type 1 builds a request. For any other type nothing is sent.
     */
    private void requestMemberList(int type, int groupId) {
        GroupInfoPM groupInfoPM = null;
        if (type == 1) {
            groupInfoPM = GroupInfoPM.forSubCmdType1(7);
        }

        if (groupInfoPM != null) {
            groupInfoPM.setGroupId(groupId);
            groupInfoPM.setFolded(true);
            activity.registerProcessMessage(groupInfoPM);
        }
    }

    /**
     * Each reply is matched against the current key's group id first, so replies for other groups
     * are ignored.
     */
    @Override
    protected void registerHandlers() {
        registerHandler(11, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message message) {
                if (memberModel == null) {
                    return;
                }

                GroupInfoPM groupInfoPM = GroupInfoPM.fromBundle(message.getData());
                int groupId = groupInfoPM.getGroupId();
                String key = memberModel.getGroupKey();
                if (key == null || HashKeys.getId(key) != groupId) {
                    // Skip other groups
                    return;
                }

                switch (groupInfoPM.getSubCMD()) {
                    case 8:
                        // When isMuted is true, the loading bar hides. Outside sort order 1, menu
                        // item 1 is shown for type 1 with max size 4, or for any max size 3, and
                        // hidden otherwise.
                        if (groupInfoPM.isMuted()) {
                            loadingBar.setVisibility(View.GONE);
                            if (memberModel.getSortOrder() != 1) {
                                if(( (groupInfoPM.getType() == 1) && (groupInfoPM.getMaxSize() == 4)) || groupInfoPM.getMaxSize() == 3)
                                    activity.getHeadMenu().setItem(1, true, R.drawable.btn_menu);
                                else{
                                    activity.getHeadMenu().setItemVisible(1, false);
                                }
                            }
                        }
                        // The list is applied on every case-8 reply, whatever the muted flag says.
                        // Every group is then expanded again.
                        memberModel.applyMemberList(groupInfoPM, true);
                        if (expandAdapter != null) {
                            expandAdapter.notifyDataSetChanged();
                            expandAdapter.expandAll();
                        }
                        break;

                    case 18:
                        // A non-zero role in the reply is shown as a modify failure.
                        if (groupInfoPM.getRole() != 0) {
                            activity.showToastRes(R.string.modify_fail);
                        }
                        break;

                    case 25:
                        // isEditable carries the transfer result. It is only acted on in sort
                        // order 1, where success opens the group info screen and leaves this one.
                        boolean transferred = groupInfoPM.isEditable();
                        if (memberModel.getSortOrder() == 1) {
                            if (transferred) {
                                ActivitySwitcher.openNorGroupInfo(activity, key);
                                activity.onBackPressed();
                            } else {
                                activity.showToast(activity.getString2(R.string.fail_to_transfer_host));
                            }
                        }
                        break;

                    case 47:
                        // Non-empty search key text from the reply is shown as a toast.
                        String searchKey = groupInfoPM.getSearchKey();
                        AppLog.wtf("debugTest", "GroupMemberView,onBackGroundMsg, " + searchKey);
                        if (!TextUtils.isEmpty(searchKey)) {
                            activity.showToast(searchKey);
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The adapter is released and the manager refreshed before both are set to null. The
        // handler's null check on memberModel depends on this.
        super.onDestroyView();
        activity = null;
        if (expandAdapter != null) {
            expandAdapter.release();
        }
        expandAdapter = null;

        if (memberModel != null) {
            memberModel.onRefresh();
        }
        memberModel = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Resets the search adapter before leaving with release.
                itemAdapter.reset();
                activity.backWithRelease();
                break;

            case R.id.item_first:
                StatsReporter.report(10189, 0);
                activity.openSearch();
                break;

            case R.id.item_second:
                StatsReporter.report(10183, 0);
                // the return is a refresh that fetches the list again, so the members added show
                toggleCount = 0;
                ActivitySwitcher.openSelectMember(activity,
                        new NormalGroupAddMemberItem(memberModel.getGroupKey()));
                break;

            default:
                break;
        }
        return true;
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface KEY {
        /**
         * Values are entry ids for the action menu. SOURCE retention drops the annotation after
         * compiling, while its int constants are inlined wherever they are used.
         */
        int MORE_INFORMATION = 0;
        int MODIFY_REMARK = 1;
        int SET_MANAGER = 2;
        int CANCEL_MANAGER = 3;
        int REMOVE_FROM_GROUP = 4;
        int BAN_SPEAK = 5;
    }

    private String channelName;
    /****
     * 该群是否设置频道
     */
    private int channelFlag;

    /**
     * 群看见申请联系人Activity的方式
     */
    private String applySource;
}
