/*
 * Shows group message settings as an expandable list, with TopLevelViewData sections as headers
 * and their items as child rows. Each child row is either a normal row with a head image and a
 * name, or a blank placeholder row. An item id of -1 selects the placeholder. The manager's
 * selected id decides which head drawable the normal row uses and which text the placeholder row
 * shows.
 */
package com.taltevan.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.imageEngine.ImageEngine;
import com.taltevan.objmgr.channel.GroupSettingManager;
import com.taltevan.viewData.IndexedViewData;
import com.taltevan.viewData.TopLevelViewData;

import im.taltevan.R;

public class GroupSettingAdapter extends BaseExpandableListAdapter {
    private BaseActivity activity = null;
    private GroupSettingManager dataSource = null;
    private LayoutInflater inflater = null;
    private ExpandableListView listView = null;

    public GroupSettingAdapter(BaseActivity activity, GroupSettingManager dataSource) {
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        this.dataSource = dataSource;
    }

    public void setListView(ExpandableListView listView) {
        this.listView = listView;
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
        TopLevelViewData sp = (TopLevelViewData) this.dataSource.getGroupAt(groupPosition);
        return sp.getItemAt(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions, and hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        GroupHolder holder = null;
        View groupView = null;
        if (convertView == null) {
            groupView = this.inflater.inflate(R.layout.groups_msg_setting_item, null);
            holder = new GroupHolder(groupView);
            groupView.setTag(holder);
        } else {
            groupView = convertView;
            holder = (GroupHolder) groupView.getTag();
        }

        TopLevelViewData sp = (TopLevelViewData) this.dataSource.getGroupAt(groupPosition);
        holder.bind(sp.getItemAt(childPosition));

        return groupView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        TopLevelViewData sp = (TopLevelViewData) this.dataSource.getGroupAt(groupPosition);
        // A missing section counts as having no children.
        return sp == null ? 0 : sp.getCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.dataSource.getGroupAt(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.dataSource.getGroupCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SpHolder holder = null;
        View spView = null;
        if (convertView == null) {
            spView = this.inflater.inflate(R.layout.groups_msg_setting_sp_item, null);
            holder = new SpHolder(spView);
            spView.setTag(holder);
        } else {
            spView = convertView;
            holder = (SpHolder) spView.getTag();
        }

        holder.bind((TopLevelViewData) this.dataSource.getGroupAt(groupPosition));

        return spView;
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

    private class GroupHolder {
        private RelativeLayout rootLayout = null;
        private ImageView headView = null;
        private TextView nameView = null;
        private RelativeLayout lineLayout = null;
        private RelativeLayout blankLayout = null;
        private TextView blankNameView = null;

        GroupHolder(View parent) {
            this.rootLayout = (RelativeLayout) parent.findViewById(R.id.rl_groups_msg_setting_item);
            this.headView = (ImageView) parent.findViewById(R.id.iv_group_head);
            this.nameView = (TextView) parent.findViewById(R.id.tv_group_name);
            this.lineLayout = (RelativeLayout) parent.findViewById(R.id.rl_line1);
            this.blankLayout = (RelativeLayout) parent.findViewById(R.id.rl_groups_msg_setting_blank_item);
            this.blankNameView = (TextView) parent.findViewById(R.id.tv_group_blank_name);
        }

        /**
         * A null item leaves the row showing whatever it was last bound to.
         */
        private void bind(IndexedViewData itemInfo2) {
            if (itemInfo2 == null)
                return;

            String itemName = itemInfo2.getText();
            // An item with empty text is marked not disabled.
            if (TextUtils.isEmpty(itemName)) {
                itemInfo2.setDisabled(false);
            }

            int itemID = itemInfo2.getId();
            // The normal row and the blank row live in the same layout, so one is always hidden
            // when the other is shown.
            if (itemID != -1) {
                this.rootLayout.setVisibility(View.VISIBLE);
                this.blankLayout.setVisibility(View.GONE);

                if (dataSource != null) {
                    ImageEngine imgEngine = activity.getMainApp().getImageEngine();

                    // Selected id 1 uses head_norgroup and id 8 uses head_channel. Any other value
                    // leaves the head image unchanged from the previous bind.
                    if (dataSource.getSelectedId() == 1) {
                        imgEngine.setImage(activity, activity.getResources().getDrawable(R.drawable.head_norgroup),
                                headView, -1);
                    } else if (dataSource.getSelectedId() == 8) {
                        imgEngine.setImage(activity, activity.getResources().getDrawable(R.drawable.head_channel),
                                headView, -1);
                    }
                }
                this.nameView.setText(itemName);
            } else {
                this.rootLayout.setVisibility(View.GONE);
                this.blankLayout.setVisibility(View.VISIBLE);

                String blankName = itemName;
                // Selected ids 1 and 8 replace the placeholder text with their own string. Any
                // other id keeps the item's own text.
                switch (dataSource.getSelectedId()) {
                case 1:
                    blankName = activity.getString2(R.string.no_setting_normal_group);
                    break;
                case 8:
                    blankName = activity.getString2(R.string.no_setting_channel);
                    break;
                }
                this.blankNameView.setText(blankName);
            }

        }
    }

    private class SpHolder {
        private TextView textView = null;

        SpHolder(View parent) {
            this.textView = (TextView) parent.findViewById(R.id.tv_groups_msg_setting_sp_item);
        }

        private void bind(TopLevelViewData sp) {
            String spName = sp.getText();
            this.textView.setText(spName);
        }
    }

}
