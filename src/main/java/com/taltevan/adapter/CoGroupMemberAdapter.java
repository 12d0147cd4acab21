/*
 * Adapts a GroupMemberManager into a two-level expandable list, with one header row per member
 * section and one child row per member. setActivity must run first, because it creates the
 * inflater and the avatar loader, and setListView hands the list to that loader. When an avatar
 * finishes loading, the loader maps the member key back to a group and child index through the
 * data source and rebinds that row. Binding a member row picks a display name, sets the role
 * badge, the arrow and the ban icon, and may register a GroupInfoProcess request for fresh member
 * info.
 */
package com.taltevan.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.AvatarLoader;
import com.taltevan.objmgr.channel.GroupMemberManager;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.objects.HashKeys;
import com.taltevan.viewData.ContactViewDataList;
import com.taltevan.viewData.GroupMemberViewData;
import com.taltevan.viewData.GroupViewData;
import com.taltevan.viewData.ViewDataItem;

import im.taltevan.R;

public class CoGroupMemberAdapter extends BaseExpandableListAdapter {
    private BaseActivity activity = null;
    private GroupMemberManager dataSource = null;
    private LayoutInflater inflater = null;
    private ExpandableListView listView = null;
    private AvatarLoader<String> headLoader = null;

    public CoGroupMemberAdapter(GroupMemberManager dataSource) {
        this.dataSource = dataSource;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        // The loader works by positions. getPositions turns an object key into an index path using
        // dataSource.findIndexPath. onLoadChild then rebinds the matching row. onLoadGroup does
        // nothing because header rows have no avatar.
        this.headLoader = new AvatarLoader<String>(activity.getApplicationContext()) {

            @Override
            protected int[] getPositions(String objKey) {
                return CoGroupMemberAdapter.this.dataSource.findIndexPath(objKey);
            }

            @Override
            protected void onLoadGroup(View container, int position) {
            }

            @Override
            protected void onLoadChild(View view, int groupPosition, int childPosition) {
                // Only member rows carry a MemberHolder tag, so this check makes the callback skip
                // any other view it is handed.
                if (view.getTag() instanceof MemberHolder) {
                    MemberHolder holder = (MemberHolder) view.getTag();
                    ContactViewDataList groupMemberInfo = (ContactViewDataList) CoGroupMemberAdapter.this.dataSource
                            .getGroupAt(groupPosition);
                    holder.bind(groupMemberInfo.getItemAt(childPosition));
                }
            }
        };

    }

    /* 在setListView中把listView交给headLoader */
    public void setListView(ExpandableListView listView) {
        this.listView = listView;
        // headLoader is built in setActivity, so setActivity has to be called before this method.
        this.headLoader.attach(listView);
    }

    public void expandAll() {
        // Both the list view and the data source are needed; if either one has not been set,
        // nothing is expanded.
        if (this.listView != null && this.dataSource != null) {
            for (int i = 0; i < this.dataSource.getGroupCount(); i++) {
                this.listView.expandGroup(i);
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ContactViewDataList groupInfo = (ContactViewDataList) dataSource.getGroupAt(groupPosition);
        return groupInfo.getItemAt(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child position is used as the id, and hasStableIds returns false, so ids are not
        // kept across data changes.
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        MemberHolder holder = null;
        View memberView = null;
        if (convertView == null) {
            // The inflater is assigned in setActivity, so rows can only be built after that call.
            memberView = inflater.inflate(R.layout.cogroup_member_item, null);
            holder = new MemberHolder(memberView);
            memberView.setTag(holder);
        } else {
            memberView = convertView;
            holder = (MemberHolder) memberView.getTag();
        }

        ContactViewDataList groupInfo = (ContactViewDataList) dataSource.getGroupAt(groupPosition);
        holder.bind(groupInfo.getItemAt(childPosition));
        return memberView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ContactViewDataList groupInfo = (ContactViewDataList) dataSource.getGroupAt(groupPosition);
        // A missing group counts as having no children.
        return groupInfo == null ? 0 : groupInfo.getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.dataSource.getGroupAt(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // This checks for null, so after release() the list reports zero groups.
        return this.dataSource == null ? 0 : this.dataSource.getGroupCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        View groupView = null;
        if (convertView == null) {
            groupView = inflater.inflate(R.layout.cogroup_member_group_item, null);
            holder = new GroupHolder(groupView);
            groupView.setTag(holder);
        } else {
            groupView = convertView;
            holder = (GroupHolder) groupView.getTag();
        }
        holder.bindGroup((ContactViewDataList) dataSource.getGroupAt(groupPosition));
        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Drops every reference the adapter holds, including the avatar loader.
     */
    public void release() {
        this.activity = null;
        this.dataSource = null;
        this.inflater = null;
        this.listView = null;
        this.headLoader = null;
    }

    private class MemberHolder {
        private ImageView headView = null;
        private TextView nameView = null;
        private TextView typeView = null;
        private ImageView arrowView = null;
        private ImageView banView = null;
        private String memberKey;

        MemberHolder(View parent) {
            this.headView = (ImageView) parent.findViewById(R.id.iv_head);
            this.nameView = (TextView) parent.findViewById(R.id.tv_name);
            this.typeView = (TextView) parent.findViewById(R.id.tv_type);
            this.arrowView = (ImageView) parent.findViewById(R.id.ivArrow);
            this.banView = (ImageView) parent.findViewById(R.id.memberBanIv);
        }

        /**
         * The display name falls back in this order: the member's remark; then either the
         * manager's member name (when the group type is 1) or the label of the item related to
         * this group's key; then the member's own text.
         */
        private void bind(GroupMemberViewData member) {
            memberKey = member.getKey();
            member.loadImage(activity, this.headView);

            String memberName;
            if (dataSource.getGroupType() == 1) {
                memberName = member.getRemark();
                if (TextUtils.isEmpty(memberName)) {
                    memberName = dataSource.getMemberName(member.getId());
                }
            } else {
                memberName = member.getRemark();
                if (TextUtils.isEmpty(memberName)) {
                    ViewDataItem item = member.getRelatedItem(dataSource.getGroupKey());
                    if (item != null) {
                        String itemName = item.getLabel();
                        if (!TextUtils.isEmpty(itemName)) {
                            memberName = itemName;
                        }
                    }
                }
            }
            if (TextUtils.isEmpty(memberName))
                memberName = member.getText();
            // A member that still has no name is marked not disabled. This lets the refresh check
            // at the end of this method request its info.
            if (TextUtils.isEmpty(memberName))
                member.setDisabled(false);
            this.nameView.setText(memberName);

            // 根据成员类型确定
            boolean isAdmin = (dataSource.getHostId() == member.getId());
            // The host badge takes priority. Role 2 gets the admin badge only when the member is
            // not the host, and every other member has no badge.
            if (isAdmin) {
                typeView.setVisibility(View.VISIBLE);
                typeView.setText(activity.getString2(R.string.group_host));
                typeView.setBackgroundResource(R.drawable.cc_member_identify_yellow);
            } else {
                if (member.getRole() == 2) {
                    typeView.setVisibility(View.VISIBLE);
                    typeView.setBackgroundResource(R.drawable.cc_member_identify_blue);
                    typeView.setText(activity.getString2(R.string.admin));
                } else {
                    typeView.setVisibility(View.GONE);
                }
            }
            // 根据自己的入群信息确定
            GroupViewData itemTmp = activity.getMainApp().getNormalGroupManager()
                    .findItem(dataSource.getGroupId());
            // The arrow shows when the data source reports admin rights, or when the normal group
            // manager holds a visible entry for this group's id.
            boolean isNormalMember = (itemTmp != null && itemTmp.isVisible());
            arrowView.setVisibility(dataSource.isAdmin() || isNormalMember ? View.VISIBLE : View.GONE);

            boolean groupMemberBanned = dataSource.isFlagged(member.getId());
            banView.setVisibility(groupMemberBanned ? View.VISIBLE : View.GONE);

            // The needs-refresh flag is set before the request is registered. Later binds of the
            // same member therefore post no new request while the flag stays set.
            if (!member.isDisabled() && !member.isNeedsRefresh()) {
                member.markNeedsRefresh();
                String memberKey = member.getKey();
                activity.registerProcessMessage(GroupInfoProcess.createWithTextFlag(0, memberKey, true));
            }
        }
    }

    private class GroupHolder {
        private TextView nameView = null;
        private TextView countView = null;

        GroupHolder(View parent) {
            this.nameView = (TextView) parent.findViewById(R.id.tv_name);
            this.countView = (TextView) parent.findViewById(R.id.tv_number);
        }

        private void bindGroup(ContactViewDataList groupInfo) {
            String groupName = groupInfo.getText();
            // The section's id is passed to getMemberCount as its type. That count fills the
            // n_person format string shown next to the section name.
            int type = groupInfo.getId();

            this.countView.setVisibility(View.VISIBLE);
            this.countView
                    .setText(String.format(activity.getString2(R.string.n_person), dataSource.getMemberCount(type)));
            this.nameView.setText(groupName);

        }
    }

}
