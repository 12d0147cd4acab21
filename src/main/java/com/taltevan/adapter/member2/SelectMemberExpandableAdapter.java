/*
 * Drives an ExpandableListView of member groups from SelectMemberFG. Each group row shows a name,
 * a member count and an arrow that follows the expanded state. Each child row shows one member
 * with an avatar and a selection mark. Counts and items are read from memberFG on every call, and
 * row views are recycled through holders kept as tags. Binding an enabled child that is not yet
 * marked asks the activity to fetch its info, and any bind after release returns early.
 */
package com.taltevan.adapter.member2;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.objmgr.SelectMemberFG;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.SelectMemberViewData;

import im.taltevan.R;

import java.util.Arrays;

public class SelectMemberExpandableAdapter extends BaseExpandableListAdapter {

    class ExpandableGroupViewHolder {
        private ImageView expandIcon = null;
        private TextView nameText = null;
        private TextView countText = null;

        ExpandableGroupViewHolder(View convertView) {

            expandIcon = (ImageView) convertView.findViewById(R.id.expand);
            nameText = (TextView) convertView.findViewById(R.id.name);
            countText = (TextView) convertView.findViewById(R.id.tv_membersize);
        }

        void bind(SelectMemberFG.GroupItem groupInfo, boolean expand) {

            // Skips binding for a missing group, or after release when activity is null.
            if (groupInfo == null ||  activity == null) {
                return;
            }

            // The arrow points down while the group is expanded and right while it is collapsed.
            expandIcon.setImageResource(expand ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_right);
            nameText.setText(groupInfo.getValue());
            // The count is formatted into the n_person string, so that resource must hold one
            // placeholder that accepts an integer.
            countText.setText(String.format(activity.getString2(R.string.n_person), groupInfo.getCount()));
        }
    }

    class ExpandableChildViewHolder {
        private TextView nameText = null;
        private ImageView checkBox = null;
        private TextView addText = null;
        private ImageView inIcon = null;
        private ImageView headIcon = null;

        ExpandableChildViewHolder(View convertView){

            nameText = (TextView) convertView.findViewById(R.id.name);
            checkBox = (ImageView) convertView.findViewById(R.id.checkbox_select_item);
            addText = (TextView) convertView.findViewById(R.id.is_add);

            inIcon = (ImageView) convertView.findViewById(R.id.is_in_iv);
            headIcon = (ImageView) convertView.findViewById(R.id.head);
        }

        void bind(SelectMemberViewData viewData) {
            if (viewData == null || activity == null) {
                return;
            }

            headIcon.setVisibility(View.VISIBLE);
            viewData.loadImage(activity, headIcon);
            nameText.setText(viewData.getText());
            // Arrays.binarySearch needs getDisabledIds and getDefaultSelected sorted ascending; on
            // an unsorted array the result is undefined. The value matched is the one getHeight()
            // returns. Disabled is checked first, and both lists take precedence over added and
            // selected state.
            if (Arrays.binarySearch(memberFG.getDisabledIds(), viewData.getHeight()) >= 0) {
                checkBox.setImageResource(R.drawable.bg_unable_select);
                addText.setVisibility(View.GONE);
            } else if (Arrays.binarySearch(memberFG.getDefaultSelected(), viewData.getHeight()) >= 0) {
                // Excluded (default selected) members show no checkbox image at all.
                checkBox.setImageDrawable(null);
                addText.setVisibility(View.GONE);
            } else {
                // Only members in neither id list reach the mode-dependent marks below. These use
                // the string key, not the value getHeight returns.
                final String value = viewData.getKey();

                // In single select, both the checkbox and the added text are hidden, and the tick
                // icon shows for preselected keys.
                if (memberFG.isSingleSelect()) {

                    checkBox.setVisibility(View.GONE);
                    addText.setVisibility(View.GONE);

                    if (memberFG.isPreselected(value)) {
                        inIcon.setVisibility(View.VISIBLE);
                        inIcon.setImageResource(R.drawable.selected);
                    } else {
                        inIcon.setVisibility(View.GONE);
                    }
                } else {
                    //在群组中
                    if (memberFG.isPreselected(value)) {

                        // In multi select, a preselected key is shown as not selectable, with the
                        // explanatory text.
                        checkBox.setImageResource(R.drawable.bg_unable_select);
                        addText.setVisibility(View.VISIBLE);
                        addText.setText(memberFG.getUnableSelectedStringRes());
                    } else {
                        // A key that is not preselected hides the text, and its checkbox shows
                        // selected or unselected from memberFG.
                        addText.setVisibility(View.GONE);
                        if (memberFG.isSelected(value)) {
                            checkBox.setImageResource(R.drawable.bg_selected);
                        } else {
                            checkBox.setImageResource(R.drawable.bg_unselect);
                        }
                    }
                }
            }
            // A member's info is requested once while it is enabled and unmarked. Marking it first
            // prevents repeat requests when the row is rebound.
            if (!viewData.isDisabled() && !viewData.isNeedsRefresh()) {

                viewData.markNeedsRefresh();
                activity.registerProcessMessage(
                        GroupInfoProcess.createWithTextFlag(0, viewData.getKey(), true));
            }
        }
    }

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private SelectMemberFG memberFG = null;

    public SelectMemberExpandableAdapter(
            BaseActivity activity
            , SelectMemberFG memberFG) {

        this.activity = activity;
        inflater = this.activity.getLayoutInflater();
        this.memberFG = memberFG;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Items come straight from memberFG. Ids are plain positions, which matches hasStableIds
        // returning false.
        return memberFG.getGroupMember(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(
            int groupPosition
            , int childPosition, boolean isLastChild
            , View convertView, ViewGroup parent) {

        ExpandableChildViewHolder holder = null;
        if (convertView == null) {
            // Uses the same row layout as SelectMemberAdapter, inflated without a parent, so the
            // root's layout_ attributes are not applied.
            convertView = inflater.inflate(R.layout.disgroup_friend_in_sp_item, null);
            holder = new ExpandableChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ExpandableChildViewHolder) convertView.getTag();
        }

        SelectMemberViewData viewData = memberFG.getGroupMember(groupPosition, childPosition);
        holder.bind(viewData);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A null group item counts as having zero children.
        SelectMemberFG.GroupItem groupInfo = memberFG.getGroupItem(groupPosition);
        return groupInfo == null ? 0 : groupInfo.getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return memberFG.getGroupItem(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Returns 0 once release has cleared memberFG.
        return memberFG == null ? 0 : memberFG.getGroupItems().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ExpandableGroupViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.create_disgroup_from_friendsp_item_sp, null);
            holder = new ExpandableGroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ExpandableGroupViewHolder) convertView.getTag();
        }

        SelectMemberFG.GroupItem groupInfo = memberFG.getGroupItem(groupPosition);
        holder.bind(groupInfo, isExpanded);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected, whatever mark it shows.
        return true;
    }

    /**
     * After this, both holders' binds return early because they check activity.
     */
    public void release() {
        activity = null;
        inflater = null;
        memberFG = null;
    }
}
