/*
 * Lists the members held by the app's GroupPermissionManager for the invite setting. The title
 * reads never-allow or always-allow depending on the manager's enabled flag. Tapping a member
 * offers a remove option. Removal is sent through the manager, whose "changed" listener rebuilds
 * the list. The menu's first item opens a member selection screen for adding people.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.InvitePmMemberActivity;
import com.taltevan.adapter.InviteMemberAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objmgr.channel.FriendListMgr;
import com.taltevan.objmgr.channel.GroupPermissionManager;
import com.taltevan.serialization.selectMember.InvitePmSelectMemberItem;
import com.taltevan.viewData.ImageViewData;
import com.taltevan.widget.listener.DeviceListListener;
import com.taltevan.widget.newDialog.Dialog;

import im.taltevan.R;

import java.util.LinkedList;

@ViewLayoutId(R.layout.activity_invite_pm_member)
public class InvitePmMemberView extends BaseView {
    private InvitePmMemberActivity activity;
    private TextView titleView;
    private TextView emptyHint;
    private InviteMemberAdapter adapter;
    private GroupPermissionManager pmSettings;
    private FriendListMgr contactStore;
    /**
     * Filled in place by refreshList and passed to the adapter when the adapter is created; row
     * positions index into this list.
     */
    private LinkedList<ImageViewData> members;

    public static InvitePmMemberView create(InvitePmMemberActivity activity) {
        InvitePmMemberView view = new InvitePmMemberView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        if (this.activity != activity) {
            super.setActivity(activity);
            this.activity = (InvitePmMemberActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.pmSettings = activity.getMainApp().getGroupPermissionManager();
        this.contactStore = activity.getMainApp().getFriendListMgr();
        this.members = new LinkedList<ImageViewData>();
        this.adapter = new InviteMemberAdapter(activity, members);

        this.titleView = (TextView) rootView.findViewById(R.id.invite_list_title);
        this.emptyHint = (TextView) rootView.findViewById(R.id.tvNullHint);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_invite_member);
        // 使用 LinearLayoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        recyclerView.setAdapter(this.adapter);
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
        // The title names the list the manager holds: never-allow when enabled, always-allow
        // otherwise.
        if (this.pmSettings.isEnabled()) {
            this.titleView.setText(this.activity.getString2(R.string.never_allow));
        } else {
            this.titleView.setText(this.activity.getString2(R.string.always_allow));
        }
        // Listeners are bound before the first refresh, on every show.
        bindAdapterListeners();
        refreshList();
    }

    private void bindAdapterListeners() {
        this.adapter.setItemClickListener(new InviteMemberAdapter.OnMemberClickListener() {
            @Override
            public void onItemClick(View v, final int position) {
                // Key 1 is the remove option and key 0 cancels; the double-brace form builds an
                // anonymous IndexedMap subclass.
                IndexedMap<Integer, String> map = new IndexedMap<Integer, String>() {{
                    put(1, InvitePmMemberView.this.activity.getString2(R.string.out_invite_list));
                    put(0, InvitePmMemberView.this.activity.getString2(R.string.cancel));
                }};
                new Dialog.DialogBuilder(activity)
                        .setStyle(2)
                        .setItems(map)
                        .setOnItemClickListener(new Dialog.ItemClickListener() {
                            @Override
                            public void onItemClick(int key) {
                                if (key == 1) {
                                    // The position is looked up in the list as it is when the
                                    // option is chosen, not as it was when the row was tapped.
                                    int memberId = members.get(position).getId();
                                    // Only the manager is asked to remove the member; the rows
                                    // redraw when the manager fires its "changed" listener.
                                    InvitePmMemberView.this.pmSettings.removeMembers(InvitePmMemberView.this.activity, new int[]{memberId});
                                }
                            }
                        }).show();
            }
        });
        this.pmSettings.addListener("changed", new DeviceListListener() {
            @Override
            public void onChanged(boolean success) {
                refreshList();
            }

            @Override
            public void onItemChanged(int sequence, int errorCode, String errorMsg) {
            }
        });
    }

    private void refreshList() {
        this.members.clear();
        // Rebuilt from scratch on each call, in the order getMemberIds returns, with each id
        // looked up through the friend list manager.
        for (int memberId : this.pmSettings.getMemberIds()) {
            this.members.add(this.contactStore.getGroup(memberId));
        }
        this.adapter.notifyDataSetChanged();
        // An empty list hides the title and shows the empty hint; any member reverses both.
        this.titleView.setVisibility(this.members.size() == 0 ? View.GONE : View.VISIBLE);
        this.emptyHint.setVisibility(this.members.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.backWithRelease();
                break;
            case R.id.item_first:
                // Opens member selection with a fresh InvitePmSelectMemberItem.
                ActivitySwitcher.openSelectMember(activity, new InvitePmSelectMemberItem());
                break;
            default:
        }
        // Returns true for every item, matched or not.
        return true;
    }
}
