/*
 * Renders normal groups on top of BaseExpandableAdapter as section headers that report themselves
 * as not expandable, each with its child entries. SelectMemberFG supplies both the data and the
 * selection state. The same normal-groups map is handed to the base class and kept as groups, so
 * group positions index into it. Binding a header with no name, or an enabled child that is not
 * yet marked, marks the item and asks the activity to run a GroupInfoProcess. As a result, each
 * item sends one request while its mark stays set.
 */
package com.taltevan.adapter.member2;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.expandable.BaseExpandableAdapter;
import com.taltevan.adapter.expandable.BaseViewHolder;
import com.taltevan.adapter.expandable.ExpandableGroupHolder;
import com.taltevan.adapter.expandable.model.ChildPosition;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objmgr.SelectMemberFG;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.GroupListViewData;
import com.taltevan.viewData.GroupViewData;

import im.taltevan.R;

public class GroupMemberAdapter extends BaseExpandableAdapter {

    private class GroupViewHolder extends ExpandableGroupHolder {
        TextView nameText;
        View headView;

        GroupViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.nameTv);
            headView = itemView.findViewById(R.id.headSpV);
        }

        void bind(GroupListViewData group, int position) {

            // Binding is skipped for a missing group, or after release when activity is null.
            if (group == null || activity == null) {
                return;
            }

            // The spacer view is shown above every header except the first one.
            headView.setVisibility(position > 0 ? View.VISIBLE : View.GONE);

            final String groupName = group.getText();
            nameText.setText(groupName);
            // A header's name is requested only when it is empty and no request is pending.
            // Marking it first keeps later binds of the same header from sending a second request.
            if (!group.isNeedsRefresh() && TextUtils.isEmpty(group.getText())) {
                group.markNeedsRefresh();
                activity.registerProcessMessage(
                        GroupInfoProcess.createWithText(
                                0, group.getKey()));
            }
        }

        @Override
        public boolean isExpandable() {
            return false;
        }
    }

    private class GroupMemberViewHolder extends BaseViewHolder {
        ImageView headIcon = null;
        ImageView checkBox;
        TextView nameText;

        GroupMemberViewHolder(@NonNull View itemView) {
            super(itemView);

            headIcon = (ImageView) itemView.findViewById(R.id.head);
            nameText = (TextView) itemView.findViewById(R.id.name);
            checkBox = (ImageView) itemView.findViewById(R.id.check);
        }

        void bind(GroupViewData data) {

            if (data == null || activity == null) {
                return;
            }
            headIcon.setVisibility(View.GONE);
            // In single-select mode no checkbox is shown; otherwise its image reflects whether
            // memberFG has this key selected.
            checkBox.setVisibility(memberFG.isSingleSelect() ? View.GONE : View.VISIBLE);
            checkBox.setImageResource(memberFG.isSelected(data.getKey())
                    ? R.drawable.bg_selected : R.drawable.bg_unselect);

            nameText.setText(data.getText());
            // Unlike a header, a child is requested whenever it is enabled and not yet marked,
            // even if its text is already set.
            if (!data.isDisabled() && !data.isNeedsRefresh()) {
                data.markNeedsRefresh();
                activity.registerProcessMessage(GroupInfoProcess.createWithText(
                        5, data.getKey()));
            }
        }
    }

    private BaseActivity activity;
    private SelectMemberFG memberFG;
    private IndexedMap<Integer, GroupListViewData> groups = null;

    public GroupMemberAdapter(BaseActivity activity, SelectMemberFG memberFG) {

        super(memberFG.getNormalGroups());

        this.memberFG = memberFG;
        this.activity = activity;
        this.groups = memberFG.getNormalGroups();
    }

    @Override
    public View createChildView(ViewGroup parent, int groupPosition) {
        return activity.getLayoutInflater().inflate(R.layout.transponder_member_item, parent, false);
    }

    @Override
    public BaseViewHolder createChildViewHolder(View view, int groupPosition) {
        return new GroupMemberViewHolder(view);
    }

    @Override
    public void onBindChildViewHolder(@NonNull BaseViewHolder vh, int groupPosition, int childPosition, @NonNull Object payload) {
        super.onBindChildViewHolder(vh, groupPosition, childPosition, payload);

        // The child is found by group position in groups and then by child index. A null entry
        // leaves the holder showing what it had before.
        GroupViewData group = groups.valueAt(groupPosition).getGroup(childPosition);
        if (group != null) {
            ((GroupMemberViewHolder) vh).bind(group);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public ExpandableGroupHolder createGroupViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the header root's layout_ attributes are ignored.
        return new GroupViewHolder(activity.getLayoutInflater().inflate(R.layout.item_select_norgroup_sp, null));
    }

    @Override
    public void onBindGroupViewHolder(@NonNull ExpandableGroupHolder holder, int groupPosition, @NonNull ChildPosition childPosition) {

        ((GroupViewHolder)holder).bind(groups.valueAt(groupPosition), groupPosition);
    }

    /**
     * After this, both holders' binds return early, while groups stays referenced.
     */
    public void release() {

        activity = null;
        memberFG = null;
    }
}
