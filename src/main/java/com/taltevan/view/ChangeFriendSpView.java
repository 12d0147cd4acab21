/*
 * Keeps spList, the adapter's rows, in step with the friend list manager's groups, using each
 * group's loading flag as the current-group check and its selected flag as the move in flight.
 * setSourceTag and onCreateView both rebuild the rows, so the tag may be given before or after the
 * view exists. A tap goes through choose, which either writes the choice into the friend-request
 * page below or sends the move, and the moving field holds further taps off until the command 3
 * reply clears it.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SendFriendApplyActivity;
import com.taltevan.adapter.ChangeFriendAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.objects.HashKeys;
import com.taltevan.objmgr.channel.ContactList;
import com.taltevan.objmgr.channel.FriendListMgr;
import com.taltevan.processPM.SpManagePacket;
import com.taltevan.viewData.GroupViewData2;

import im.taltevan.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Picks the friend group (sp, key type 100) for some friends. The list shows my friend groups with
 * a check on the current one (the source tag). Choosing another sends SpManagePacket sub 7 with
 * the friend ids and the new group; the sub 7 reply moves the check. From the friend-request page
 * (fromVerify) nobody is a friend yet: the choice goes back to that page instead.
 */
@ViewLayoutId(R.layout.change_friend_sp_view)
public class ChangeFriendSpView extends BaseView {

    private final ContactList spList = new ContactList();
    private ChangeFriendAdapter adapter = null;
    /**
     * Replaced by reference in setSelectedIds and empty until then.
     */
    private List<Integer> selectedIds = new LinkedList<Integer>();
    private String sourceTag = null;
    private boolean fromVerify = false;
    /**
     * The group a sub 7 request is pending for; while non-null, choose ignores taps and the reply
     * handler applies the result to it.
     */
    private GroupViewData2 moving = null;

    public static ChangeFriendSpView create(BaseActivity activity) {
        ChangeFriendSpView view = new ChangeFriendSpView();
        view.setActivity(activity);
        return view;
    }

    /** Ids of the friends to move. */
    public void setSelectedIds(List<Integer> ids) {
        this.selectedIds = ids;
    }

    /** Hash key of the friend group they are in now. */
    public void setSourceTag(String tag) {
        this.sourceTag = tag;
        // Called before onCreateView the adapter is still null, so the rows are built without a
        // redraw and built again when onCreateView runs.
        loadGroups();
    }

    public void setFromVerify(boolean fromVerify) {
        this.fromVerify = fromVerify;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ListView listView = (ListView) rootView.findViewById(R.id.lv_friend_sp);
        adapter = new ChangeFriendAdapter(spList);
        adapter.setActivity(baseActivity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(spList.get(position));
            }
        });
        loadGroups();
        return rootView;
    }

    /** Fills the list from the contact groups, checking the current one. */
    private void loadGroups() {
        FriendListMgr friends = baseActivity.getMainApp().getFriendListMgr();
        // Without a source tag current is -1, so no row gets the check.
        int current = sourceTag == null ? -1 : HashKeys.getId(sourceTag);
        spList.clear();
        for (int i = 0; i < friends.getGroupCount(); i++) {
            GroupViewData2 group = (GroupViewData2) friends.getGroupAt(i);
            // Only the group whose id equals current gets the loading flag, drawn as the check;
            // every selected flag is reset on each rebuild.
            group.setLoading(group.getId() == current);
            group.setSelected(false);
            spList.add(group);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void choose(GroupViewData2 group) {
        // Tapping the group already checked, or any group while a move is pending, does nothing.
        if (group.isLoading() || moving != null) {
            return;
        }
        String spKey = HashKeys.makeKey(100, group.getId());
        if (fromVerify) {
            // The choice goes to the SendFriendApplyActivity on the activity stack; if none is
            // found or its view is of another type, nothing is passed back, but this page still
            // closes.
            BaseActivity below = baseActivity.getMainApp().getActivityStack().findActivity(SendFriendApplyActivity.class.getName());
            if (below != null && below.getBaseView() instanceof SendFriendApplyView) {
                SendFriendApplyView applyView = (SendFriendApplyView) below.getBaseView();
                applyView.setSourceInfo(spKey);
                applyView.setContactName(group.getText());
            }
            baseActivity.backWithRelease();
            return;
        }
        // Status 0 gets a toast and no request, and moving stays null so a later tap can try
        // again.
        if (baseActivity.getMainApp().getNetworkStatus().getStatus() == 0) {
            baseActivity.showToast(baseActivity.getString2(R.string.net_error_please_check));
            return;
        }
        // The group is marked in flight before the packet goes out, so the reply handler finds
        // moving set.
        moving = group;
        group.setSelected(true);
        adapter.notifyDataSetChanged();
        SpManagePacket packet = SpManagePacket.create(7);
        packet.setBatchChangeSpFids(selectedIds);
        packet.setSpHashKey(spKey);
        baseActivity.registerProcessMessage(packet);
    }

    @Override
    protected void registerHandlers() {
        registerHandler(3, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                SpManagePacket packet = SpManagePacket.fromBundle(msg.getData());
                // Replies of other subcommands, or any reply while nothing is pending, are
                // ignored.
                if (packet.getSubCMD() != 7 || moving == null) {
                    return;
                }
                moving.setSelected(false);
                // On success the new group becomes the source and the check moves to it; on
                // failure the old check stays and a toast shows. moving is cleared either way,
                // allowing the next choice.
                if (packet.isFriendChangeSpSuccess()) {
                    sourceTag = HashKeys.makeKey(100, moving.getId());
                    for (int i = 0; i < spList.size(); i++) {
                        // Compares by identity, so exactly the moving row is checked: moving from
                        // group 3 to group 8 clears 3 and checks 8.
                        spList.get(i).setLoading(spList.get(i) == moving);
                    }
                } else {
                    baseActivity.showToast(baseActivity.getString2(R.string.modify_fail));
                }
                moving = null;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home leaves the page; every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            baseActivity.backWithRelease();
        }
        return true;
    }
}
