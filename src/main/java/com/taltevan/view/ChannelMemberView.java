/*
 * Shows a channel's member list and lets the current user act on members according to their own
 * member type. onStart requests the member list (ChannelMessage 13) and member details; the
 * handler for message 52 splits members into manager and normal maps, records the user's role and
 * fills memberAdapter, and the handler for message 2 later copies names and avatars into those
 * same entries. Search text goes out as a SearchRequest, and its results come back through handler
 * 9, are matched against the stored members and are shown in listAdapter. Tapping a member either
 * transfers the host role (in transfer mode) or opens a role-dependent dialog whose choices send
 * ChannelMessage requests. setActivity must run before onCreateView, and the channel key and
 * transfer flag belong before creation and start.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.ChannelMemberActivity;
import com.taltevan.activity.SendFriendApplyActivity;
import com.taltevan.activity.base.BaseActivityWithSearchToolbar;
import com.taltevan.adapter.ChannelMemberAdapter;
import com.taltevan.adapter.CoGroupMemberAdapter2;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.StatsReporter;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.channel.GroupMemberManager;
import com.taltevan.processPM.ChannelMessage;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.SearchRequest;
import com.taltevan.serialization.selectMember.ChannelAddMemberItem;
import com.taltevan.viewData.ImageViewData;
import com.taltevan.viewData.ListOption;
import com.taltevan.viewData.UserViewData;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@ViewLayoutId(R.layout.activity_channel_member)
public class ChannelMemberView extends BaseView {
    private ChannelMemberActivity activity = null;
    private ProgressBar loadingProgressBar = null;
    private RecyclerView recyclerView = null;
    private CoGroupMemberAdapter2 listAdapter = null;
    private ChannelMemberAdapter memberAdapter = null;
    /**
     * Supplies the group key for the title; created only with the view, it is refreshed and
     * released in onDestroyView.
     */
    private GroupMemberManager objectManager = new GroupMemberManager();


    private String searchKeyword;
    /**
     * Search results: each matched member mapped to a role value (1 for the host, 2 for another
     * manager, 0 for a normal member); cleared on every reply that matches the current keyword.
     */
    private IndexedMap<ImageViewData, Integer> selectedMembers;
    /**
     * Managers keyed by member hash key, built from the member-list reply; null until the first
     * reply arrives.
     */
    private IndexedMap<String, ImageViewData> managerMembers;
    /**
     * Normal members, keyed and created like managerMembers.
     */
    private IndexedMap<String, ImageViewData> normalMembers;
    /**
     * When nonzero, the host-transfer flow shows an extra warning naming channelName before
     * sending.
     */
    private int subMemberCount;
    private String channelName;
    /**
     * Parity counter for alternate(); only its value mod 2 matters.
     */
    private int toggleCounter = 0;

    /**
     * The current user's member type from the latest member list; it stays 0 until the user is
     * found there, and it gates the menu items, adapter contents and tap options.
     */
    private int role = 0;  //角色权限
    private int ownerId;
    private String channelHashKey;
    /**
     * When true, taps pick the new host instead of opening member options, and the title changes;
     * updateTitle reads it, so it must be set before onCreateView.
     */
    private boolean isTransferring;
    /**
     * Passed as the source info whenever a member's detail page is opened.
     */
    private String targetUserId;  //成员者

    /**
     * Builds the view with its activity and search adapter already in place, which onCreateView
     * depends on.
     */
    public static ChannelMemberView create(ChannelMemberActivity activity) {
        ChannelMemberView memberView = new ChannelMemberView();
        memberView.setActivity(activity);
        return memberView;
    }


    /**
     * Casts to ChannelMemberActivity, so any other activity type throws ClassCastException.
     * listAdapter is created here because onCreateView hands it to the search toolbar and
     * bindListeners attaches to it.
     */
    @Override
    public void setActivity(BaseActivity baseActivity) {
        this.activity = (ChannelMemberActivity) baseActivity;
        super.setActivity(baseActivity);
        listAdapter =  new CoGroupMemberAdapter2(activity);
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    /**
     * memberAdapter is created before bindListeners so its click listener can be attached, and
     * selectedMembers must exist before any search reply reaches handler 9.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        memberAdapter = new ChannelMemberAdapter(baseActivity);
        loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_loading);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_channel_member);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(memberAdapter);

        activity.setSearchAdapter(listAdapter);
        selectedMembers = new IndexedMap<>();
        updateTitle();
        bindListeners();
        return rootView;
    }

    /**
     * Header items 0 and 1 are shown only for a positive role and hidden for role 0; it is called
     * whenever the member list sets role.
     */
    public void refreshOptionsMenu() {
        activity.getHeadMenu().setItemVisible(1, role > 0);
        activity.getHeadMenu().setItemVisible(0, role > 0);
    }

    /**
     * With no group key the title is left unchanged. Otherwise transfer mode takes priority; else
     * a key of type 1 gets the normal-group title and any other type gets the department title.
     */
    private void updateTitle(){
        String groupKey = objectManager.getGroupKey();
        if(!TextUtils.isEmpty(groupKey)) {
            if (isTransferring){
                activity.setTitle(R.string.transfer_host);
            } else {
                activity.setTitle(HashKeys.getType(groupKey) == 1 ? R.string.normal_group_member_list : R.string.department_group_member);
            }
        }
    }


    // ----------------------- 事件监听  -----------------------
    private void bindListeners() {
        activity.setSearchListener(new BaseActivityWithSearchToolbar.SearchListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchKeyword = s.toString();
                if (!TextUtils.isEmpty(searchKeyword)) {
                    // keyType stays 0 when there is no channel key, so only a type 8 channel key
                    // produces a request (kind 17), and every other case is only logged. Empty
                    // text sends nothing and leaves the last results shown.
                    int keyType = 0;
                    if (!TextUtils.isEmpty(channelHashKey)) {
                        keyType = HashKeys.getType(channelHashKey);
                    }
                    SearchRequest searchPM = null;
                    if (keyType == 8) {
                        searchPM = SearchRequest.create(17);
                    }
                    if (searchPM != null) {
                        searchPM.setSearchString(searchKeyword);
                        searchPM.setObjHashKey(channelHashKey);
                        activity.registerProcessMessage(searchPM);
                    } else {
                        TaltevanLog.error("ChannelMemberView, searchPM is null. channelHashKey= " + channelHashKey);
                    }
                }
            }

            // Clearing the search does nothing here; listAdapter keeps its results until home is
            // pressed.
            @Override
            public void onSearchCleared() {

            }
        });
        // Search-result taps reuse showMemberOptions, passing the selection flag in the slot where
        // the member list passes its host flag.
        listAdapter.setItemListener(new CoGroupMemberAdapter2.OnMemberClickListener() {
            @Override
            public void onMemberClick(boolean isSelected, ImageViewData data) {
                showMemberOptions(ownerId, isSelected, data);
            }
        });
        memberAdapter.setOnMemberClickListener(new ChannelMemberAdapter.OnMemberClickListener() {
            @Override
            public void onMemberClick(View view, int xsId, boolean isHost, ImageViewData data) {
                showMemberOptions(xsId, isHost, data);
            }
        });

    }


    //显示群成员选项信息
    private void showMemberOptions(int ownerId, boolean isHost, ImageViewData data) {
        int userId = activity.getMainApp().getUserViewData().getUserId();
        if(isTransferring){ //转让群主标识
            // Tapping yourself in transfer mode does nothing, and the return below keeps transfer
            // mode from ever reaching the option dialog.
            if(userId != data.getId()) {
                final String nickName = data.getText();
                // The name is wrapped in a font tag whose color is the resolved color int, written
                // as a decimal number.
                final String message = activity.getString2( R.string.transfer_channel_host_to) + "<font color='" + ContextCompat.getColor(activity, R.color.background_head_bar) + "'> " + nickName + " " + "</font>" + activity.getString2(R.string.you_will_become_normal_member);
                new Dialog.DialogBuilder(activity)
                        .setStyle(1)
                        .setMessage(message)
                        .setPositiveButton(R.string.transfer,
                                new Dialog.ButtonClickListener() {
                                    @Override
                                    public boolean onClick(Dialog dialog) {
                                        // Nothing is sent while checkNetwork(true) reports no
                                        // network. With sub members (subMemberCount nonzero) a
                                        // second confirmation naming channelName must also be
                                        // accepted; otherwise the transfer request goes out at
                                        // once.
                                        if (activity.checkNetwork(true)) {
                                            if (subMemberCount != 0) {
                                                new Dialog.DialogBuilder(activity)
                                                        .setSubMessage(activity.getString(R.string.will_remove_group, channelName))
                                                        .setPositiveListener(new Dialog.ButtonClickListener() {
                                                            @Override
                                                            public boolean onClick(Dialog dialog) {
                                                                sendRemoveMember(data.getId());
                                                                return true;
                                                            }
                                                        })
                                                        .setNegativeListener(new Dialog.ButtonClickListener() {
                                                            @Override
                                                            public boolean onClick(Dialog dialog) {
                                                                return true;
                                                            }
                                                        }).show();
                                            } else {
                                                sendRemoveMember(data.getId());
                                            }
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
            return;
        }

        // Tapping yourself opens your own profile only for a nonzero role; with role 0 the tap
        // reaches the role 0 branch and opens your detail page like any other member.
        if(userId == data.getId() && role != 0){
            ActivitySwitcher.openMyInformation(activity);//查看个人信息
            return;
        }

        IndexedMap<Integer, String> itemMap = new IndexedMap<>();
        // Role 2 only views members whose host flag is set, and may view or remove the rest. Role
        // 1 also gets set or cancel manager, chosen by the flag: isHost true offers CANCEL_MANAGER
        // (3), false offers SET_MANAGER (2).
        if(role == 2) {
            if(isHost){
                SendFriendApplyActivity.updateFromInfo(4, targetUserId);
                ActivitySwitcher.openFriendDetailByKey(activity, data.getKey());
                return;
            }else {
                itemMap.put(KEY.MORE_INFORMATION, baseActivity.getString2(R.string.more_information));
                itemMap.put(KEY.REMOVE_FROM_GROUP, baseActivity.getString2(R.string.remove_from_channel));
            }
        } else if(role == 1){
            itemMap.put(KEY.MORE_INFORMATION, baseActivity.getString2( R.string.more_information));
            itemMap.put(isHost ? KEY.CANCEL_MANAGER : KEY.SET_MANAGER, baseActivity.getString2(isHost ? R.string.cancel_manager : R.string.set_to_manager));
            itemMap.put(KEY.REMOVE_FROM_GROUP, baseActivity.getString2( R.string.remove_from_channel));
        } else if(role == 0){
            // Role 0 never sees options; every tap opens the member's detail page.
            SendFriendApplyActivity.updateFromInfo(4, targetUserId);
            ActivitySwitcher.openFriendDetailByKey(activity, data.getKey());
            return;
        }

        // Any role other than 0, 1 or 2 leaves the map empty, so the tap does nothing.
        if(itemMap.size() == 0) return;

        new Dialog.DialogBuilder(baseActivity)
                .setStyle(2)
                .setItems(itemMap)
                .setOnItemClickListener(new Dialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int key) {
                        switch (key){
                            case KEY.MORE_INFORMATION:
                                SendFriendApplyActivity.updateFromInfo(4, targetUserId);
                                ActivitySwitcher.openFriendDetailByKey(activity, data.getKey());
                                break;
                            case KEY.SET_MANAGER:
                            case KEY.CANCEL_MANAGER:
                                //设置（取消）管理员
                                ChannelMessage pm = ChannelMessage.create(3);
                                // key 2 is SET_MANAGER, so setting sends type 2 and cancelling
                                // (key 3) sends type 0. Nothing local changes here; the list
                                // changes only when a later member-list reply arrives.
                                pm.setKeyId(0, HashKeys.getId(channelHashKey));
                                pm.setUid(data.getId());
                                pm.setMemberType(0, key == 2 ? 2 : 0); //TYPE 0:normal; 2:manager
                                activity.registerProcessMessage(pm);
                                break;
                            case KEY.REMOVE_FROM_GROUP:
                                // Removal needs a second confirmation before any request is sent.
                                showRemoveConfirm(data);
                                break;
                        }
                    }
                }).show();

    }

    //显示删除提示
    private void showRemoveConfirm(final ImageViewData data) {
        // Sends ChannelMessage kind 4 with the member id and channel id only after the user
        // confirms; cancelling sends nothing.
        new Dialog.DialogBuilder(activity)
                .setStyle(1)
                .setMessage(R.string.confirm_remove_this_member)
                .setPositiveButton(R.string.remove, new Dialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(Dialog dialog) {
                        ChannelMessage channelMessage = ChannelMessage.create(4);
                        channelMessage.setUid(data.getId());
                        channelMessage.setKeyId(0, HashKeys.getId(channelHashKey));
                        activity.registerProcessMessage(channelMessage);
                        return true;
                    }
                })
                .setNegativeButton(R.string.cancel).show();
    }


    /**
     * Read only when a host transfer is confirmed.
     */
    public void setSubMemberCount(int subMemberCount) {
        this.subMemberCount = subMemberCount;
    }

    public void setChannelName(String channelName) {
        // Used only in the extra transfer warning.
        this.channelName = channelName;
    }

    //将群主转让给指定成员
    private void sendRemoveMember(int userId) {
        // Builds a kind 2 channel request that carries the chosen member as the transfer uid; its
        // reply is handled under subcommand 2 of handler 52.
        ChannelMessage channelMessage = ChannelMessage.create(2);
        channelMessage.setKeyId(0, HashKeys.getId(channelHashKey));
        channelMessage.setTransferUid(userId);
        activity.registerProcessMessage(channelMessage);
    }


    @Override
    public void onStart() {
        super.onStart();
        // An empty channel key skips every request, including the spinner. After parsing, id[0] is
        // compared as the key type and id[1] is used as the channel id.
        if (!TextUtils.isEmpty(channelHashKey)) {
            int[] id = new int[2];
            HashKeys.parse(channelHashKey, id);
            // On first show the spinner appears, and a type 8 key also requests the member list
            // and group details.
            if (isFirstShow()) {
                loadingProgressBar.setVisibility(View.VISIBLE);
                if (id[0] == 8) {
                    requestMemberInfo(id[1]);
                    activity.registerProcessMessage(GroupInfoProcess.createWithText(0, channelHashKey));
                }
            }
            // Requests the list again on alternating starts, whatever the key type. Trace: starts
            // 1, 2 and 3 give true, false and true, so the first start passes this check too.
            if (alternate())
                requestMemberInfo(id[1]);
        }
    }

    //标记是否执行执行
    private boolean alternate() {
        // The modulo keeps the counter at 0 or 1 before the post-increment, so it cannot overflow;
        // the result is true when the counter was 0.
        toggleCounter %= 2;
        return toggleCounter++ == 0;
    }


    public boolean isTransferring() {
        return isTransferring;
    }

    public void setChannelRole(int id) {
        // Forwards the id as objectManager's selected id; the role field is set only from the
        // member-list reply.
        objectManager.setSelectedId(id);
    }

    /**
     * Must be set before onStart, which returns early on an empty key, and before any option that
     * sends a channel id.
     */
    public void setChannelHashKey(String changeHashKey) {
        this.channelHashKey = changeHashKey;
    }

    public void setTransferring(boolean transferring) {
        this.isTransferring = transferring;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                listAdapter.reset();
                activity.onHomeSelected();
                break;
            case R.id.item_first:
                StatsReporter.report(10189, 0);
                activity.openSearch();
                break;
            case R.id.item_second:
                StatsReporter.report(10183, 0);
                ActivitySwitcher.openSelectMember(activity, new ChannelAddMemberItem(channelHashKey));
                break;
        }
        return true;
    }

    /**
     * Option ids used both as itemMap keys and as the switch cases in showMemberOptions; SOURCE
     * retention keeps the annotation out of class files, while the int constants still work as
     * switch labels.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface KEY {
        int MORE_INFORMATION = 0;
        int MODIFY_REMARK = 1;
        int SET_MANAGER = 2;
        int CANCEL_MANAGER = 3;
        int REMOVE_FROM_GROUP = 4;
        int BAN_SPEAK = 5;
    }

    //向频道请求频道成员信息
    private void requestMemberInfo(int channelId) {
        ChannelMessage pm = ChannelMessage.create(13);
        // When ChannelMessage.create returns null, no request is sent.
        if (pm != null) {
            pm.setKeyId(0, channelId);
            activity.registerProcessMessage(pm);
        }
    }




    @Override
    protected void registerHandlers() {

        registerHandler(9, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {  //PM检索
                SearchRequest pm = SearchRequest.fromBundle(msg.getData());

                switch (pm.getSubCMD()) {
                    case 0: {
                        String key = pm.getSearchString();
                        int type = pm.getSearchType();
                        // Replies for an older keyword, or that arrive after the text was cleared,
                        // are dropped, so a slow reply cannot overwrite newer results.
                        if (TextUtils.isEmpty(searchKeyword) || !searchKeyword.equals(key)) {
                            break;
                        }
                        selectedMembers.clear();
                        // Only result type 7 fills the list; any other type leaves selectedMembers
                        // cleared without refreshing the search adapter.
                        if (type == 7) {
                            int n = pm.getSize();
                            int[] keys = new int[2];
                            for (int i = 0; i < n; i++) {
                                String memberKey = pm.getObjHashKeyAt(i);
                                HashKeys.parse(memberKey, keys);
                                // Manager entries get role 1 when their id equals ownerId and 2
                                // otherwise; a key found only in normalMembers keeps role 0.
                                ImageViewData data = managerMembers.get(memberKey);
                                int role = 0;
                                if (data == null) {
                                    data = normalMembers.get(memberKey);
                                } else {
                                    role = data.getId() == ownerId ? 1 : 2;
                                }
                                //data可能为null
                                selectedMembers.put(data, role);
                            }
                            listAdapter.setMemberMap(selectedMembers);
                            activity.refreshSearchList();
                        }
                    }
                    break;
                }
            }
        });

        registerHandler(52, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                ChannelMessage pm = ChannelMessage.wrap(msg.getData());
                switch (pm.getSubCMD()) {
                    case 13: {
                        pm.getKeyId(0);
                        int[] memberIds = pm.getMemberUids();
                        int[] memberTypes = pm.getMemberTypes();
                        pm.getUserRank(0);
                        // ownerId is replaced on each member-list reply and read both by search
                        // results and by memberAdapter.
                        ownerId = pm.getHostId();

                        // Both maps are reused and cleared, so each reply fully replaces the
                        // previous member set.
                        if (managerMembers == null)
                            managerMembers = new IndexedMap<>();
                        managerMembers.clear();
                        if (normalMembers == null)
                            normalMembers = new IndexedMap<>();
                        normalMembers.clear();

                        final UserViewData current = baseActivity.getMainApp().getUserViewData();
                        // memberTypes must be at least as long as memberIds; each index pairs a
                        // uid with its type.
                        for (int i = 0; i < memberIds.length; i++) {
                            int type = memberTypes[i];

                            // role is updated only when the current user is in the list; otherwise
                            // it keeps its earlier value.
                            if(current.getUserId() == memberIds[i]) {
                                role = type;
                                refreshOptionsMenu();
                            }
                            ListOption option = baseActivity.getMainApp().getContactMgr().findContact(memberIds[i]);
                            // Types 1 and 2 go to managers; type 0 and any unknown type go to
                            // normal members.
                            switch (type) {
                                case 0:
                                    normalMembers.put(option.getKey(), option);
                                    break;
                                case 1:
                                    managerMembers.put(option.getKey(), option);
                                    break;
                                case 2:
                                    managerMembers.put(option.getKey(), option);
                                    break;
                                default:
                                    normalMembers.put(option.getKey(), option);
                                    break;
                            }
                        }

                        memberAdapter.setManagers(managerMembers.values());
                        memberAdapter.setHostId(ownerId);
                        // Normal members are shown only to users with a positive role; role 0
                        // users see just the managers.
                        memberAdapter.setSubscribers(role > 0 ? normalMembers.values() : null);
                        memberAdapter.notifyDataSetChanged();
                    }
                    break;
                    case 2: {  //移交群
                        // A result byte of 0 means success. Outside transfer mode the reply is
                        // ignored; on success the channel detail opens and this screen closes.
                        int result = pm.getResultByte();
                        boolean r = result == 0 ? true : false;
                        if(isTransferring) {
                            if(r) {
                                ActivitySwitcher.openChannelDetail(activity, channelHashKey);
                                activity.onBackPressed();
                            } else {
                                activity.showToast(activity.getString2( R.string.fail_to_transfer_channel_host));
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });

        registerHandler(2, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoProcess pm = GroupInfoProcess.fromBundle(msg.getData());
                // Detail replies that arrive before a channel key is set are only logged.
                if (TextUtils.isEmpty(channelHashKey)) {
                    TaltevanLog.info("debugTest", "ChannelMemberView(ObjectDataPM), channelMemberError");
                    return;
                }
                switch (pm.getSubCMD()) {
                    case 3: {
                        boolean update = false;
                        int size = pm.getOption();
                        // Before the first member list both maps are null, so detail rows have
                        // nothing to update.
                        if ((managerMembers == null || normalMembers == null))
                            break;

                        for (int i = 0; i < size; i++) {
                            pm.getSecondNumberValue(i);
                            String memberKey = pm.getEntryText(i);
                            ImageViewData data = managerMembers.get(memberKey);
                            if (data == null) data = normalMembers.get(memberKey);
                            // An entry is updated only when its member id matches the row's second
                            // number. Example: a stored key with id 42 and a row number of 42 has
                            // its fields copied and is marked checked; a row number of 43 is
                            // skipped.
                            if (data != null && data.getId() == pm.getSecondNumber(i)) {
                                String nickName = pm.getThirdText(i);
                                String account = pm.getDigitId(i);
                                data.setText(nickName);
                                data.setAlias(account);
                                data.setRealName(pm.getTextA9(i));
                                data.setTitle(pm.getIconUrl(i));
                                data.setBigHeadUrl(pm.getTextA16(i));
                                data.setRemark(pm.getTextA12(i));
                                data.setChecked(true);
                                update = true;
                            }
                        }
                        // The adapter is redrawn once per reply, and only if at least one entry
                        // changed.
                        if (update)
                            memberAdapter.notifyDataSetChanged();
                    }
                     break;
                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        // Clears activity and memberAdapter and lets objectManager refresh before releasing it;
        // objectManager is created only when the view is constructed, so it stays null afterwards.
        super.onDestroyView();
        activity = null;
        memberAdapter = null;
        if (objectManager != null)
            objectManager.onRefresh();
        objectManager = null;
    }

}
