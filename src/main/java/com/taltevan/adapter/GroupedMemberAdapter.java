/*
 * Presents the special groups of a NameCardMgr as an expandable list. Group rows show a name and
 * an arrow for the expanded state. Child rows show a member's picture, name and a check icon for
 * whether the manager holds that key. The map from getSpGroups is kept by reference and read on
 * every call, so after it changes only notifyDataSetChanged is needed. Binding asks once for
 * missing group info (code 0) or member info (code 5). setActivity must be called before the list
 * builds any row.
 */
package com.taltevan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objmgr.channel.NameCardMgr;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.UserInfo;
import com.taltevan.viewData.UserListViewData;

import im.taltevan.R;

public class GroupedMemberAdapter extends BaseExpandableListAdapter {

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private IndexedMap<String, UserListViewData> groups = null;
    /**
     * Only read here, through hasMember, to choose each check icon.
     */
    private NameCardMgr selectionSet = null;

    public GroupedMemberAdapter(NameCardMgr selectionSet) {
        this.selectionSet = selectionSet;
        // Kept by reference; group positions are indexes into it, and each group's children are
        // read with getItemAt.
        this.groups = selectionSet.getSpGroups();
    }

    /**
     * Must run before any row is built, because both view factories inflate with this inflater and
     * the holders use the activity.
     */
    public void setActivity(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.groups.valueAt(groupPosition).getItemAt(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.get_name_card_member_item, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        holder.bind(this.groups.valueAt(groupPosition).getItemAt(childPosition));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.groups.valueAt(groupPosition).getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.valueAt(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.get_name_card_group_item, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        UserListViewData group = this.groups.valueAt(groupPosition);
        // Copies the list's expanded state into the group data, because GroupViewHolder.bind reads
        // it from there to pick the arrow.
        group.setExpanded(isExpanded);
        holder.bind(group);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ChildViewHolder {
        private ImageView checkView = null;
        private ImageView headView = null;
        private TextView nameView = null;

        ChildViewHolder(View itemView) {
            this.checkView = (ImageView) itemView.findViewById(R.id.check);
            this.headView = (ImageView) itemView.findViewById(R.id.head);
            this.nameView = (TextView) itemView.findViewById(R.id.name);
        }

        void bind(UserInfo userInfo) {
            this.checkView.setImageResource(GroupedMemberAdapter.this.selectionSet.hasMember(userInfo.getKey()) ?
                    R.drawable.photo_item_selected :
                    R.drawable.photo_item_unselected);
            userInfo.loadImage(GroupedMemberAdapter.this.activity, this.headView);
            String nickName = userInfo.getText();
            // A null or empty nickname shows the loading text instead of a blank name.
            if (nickName == null || nickName.length() == 0) {
                this.nameView.setText(GroupedMemberAdapter.this.activity.getString2(R.string.loading));
            }
            else {
                this.nameView.setText(nickName);
            }
            // Asks once per object for member info with code 5: the flag is set first, and
            // disabled entries never ask.
            if (!userInfo.isNeedsRefresh() && !userInfo.isDisabled()) {
                userInfo.markNeedsRefresh();
                GroupedMemberAdapter.this.activity.registerProcessMessage(GroupInfoProcess.createWithText(
                        5, userInfo.getKey()));
            }
        }
    }

    class GroupViewHolder {
        private ImageView expandView = null;
        private TextView nameView = null;

        GroupViewHolder(View itemView) {
            this.expandView = (ImageView) itemView.findViewById(R.id.expand);
            this.nameView = (TextView) itemView.findViewById(R.id.name);
        }

        void bind(UserListViewData group) {
            // A down arrow means expanded and a right arrow means collapsed.
            this.expandView.setImageResource(group.isExpanded() ?
                    R.drawable.icon_down :
                    R.drawable.icon_right);
            String name = group.getText();
            if (name == null || name.length() == 0) {
                this.nameView.setText(GroupedMemberAdapter.this.activity.getString2(R.string.loading));
            }
            else {
                this.nameView.setText(name);
            }
            // Same once-only guard as the child rows, but with code 0 to request group info for
            // the group's key.
            if (!group.isNeedsRefresh() && !group.isDisabled()) {
                group.markNeedsRefresh();
                GroupedMemberAdapter.this.activity.registerProcessMessage(GroupInfoProcess.createWithText(
                        0, group.getKey()));
            }
        }
    }
}
