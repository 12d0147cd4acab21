/*
 * Shows groups in an expandable list backed by an IndexedMap with Integer keys: each header is a
 * map entry, and each of its children is a GroupViewData taken from that entry with getGroup.
 * Headers and children are both looked up by index through valueAt. Each kind of row can queue a
 * GroupInfoProcess request through the activity. It marks the item with markNeedsRefresh first, so
 * later binds of the same item skip the request.
 */
package com.taltevan.adapter.group;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.expandable.BaseExpandableAdapter;
import com.taltevan.adapter.expandable.BaseViewHolder;
import com.taltevan.adapter.expandable.ExpandableGroupHolder;
import com.taltevan.adapter.expandable.model.ChildPosition;
import com.taltevan.misc.IndexedMap;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.GroupListViewData;
import com.taltevan.viewData.GroupViewData;

import im.taltevan.R;

public class GroupExpandableAdapter extends BaseExpandableAdapter {
    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * The same map is handed to the base adapter, so lookups here use the same data the base
     * adapter counts.
     */
    private IndexedMap<Integer, GroupListViewData> groupMap;

    public GroupExpandableAdapter(@NonNull BaseActivity activity, @NonNull IndexedMap<Integer, GroupListViewData> dataList) {
        super(dataList);
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        groupMap = dataList;
    }


    @Override
    public View createChildView(ViewGroup parent, int groupPosition) {
        return inflater.inflate(R.layout.group_item, parent, false);
    }

    @Override
    public BaseViewHolder createChildViewHolder(View parent, int childType) {
        return new ChildViewHolder(parent);
    }

    @Override
    public void onBindChildViewHolder(@NonNull BaseViewHolder renderer, int groupPosition, int childPosition, @NonNull Object childType) {
        super.onBindChildViewHolder(renderer, groupPosition, childPosition, childType);
        // If getGroup returns null, binding is skipped and the reused row keeps whatever it showed
        // before.
        GroupViewData data = groupMap.valueAt(groupPosition).getGroup(childPosition);
        if( null != data) {
            ((ChildViewHolder) renderer).bindChild(data);
        }
    }

    @Override
    @NonNull
    public ExpandableGroupHolder createGroupViewHolder(@NonNull ViewGroup parent, int groupType) {
        return new GroupViewHolder(inflater.inflate(R.layout.norgroup_sp_item, null));
    }

    /**
     * flatPosition is used directly as the map index, and childPosition is not read.
     */
    @Override
    public void onBindGroupViewHolder(@NonNull ExpandableGroupHolder holder, int flatPosition, @NonNull ChildPosition childPosition) {
        ((GroupViewHolder) holder).bindGroup( groupMap.valueAt(flatPosition));
    }

    private class GroupViewHolder extends ExpandableGroupHolder {
        TextView nameView;
        RelativeLayout layout;

        GroupViewHolder(@NonNull View v) {
            super(v);
            layout = (RelativeLayout) v.findViewById(R.id.rl_content);
            nameView = (TextView) v.findViewById(R.id.tv_name);
        }

        @Override
        public boolean isFixed() {
            return false;
        }


        void bindGroup(GroupListViewData group) {
            String processedName;
            processedName = group.getText();
            nameView.setText(processedName);
            // A header asks for group info only when its name is empty and it has not been marked
            // yet. An unnamed group therefore triggers one request, and its text is filled in on a
            // later bind.
            if (!group.isNeedsRefresh() && TextUtils.isEmpty(group.getText())) {
                group.markNeedsRefresh();
                activity.registerProcessMessage(GroupInfoProcess.createWithText(0, group.getKey()));
            }
            // The rl_content layout is hidden on every header bind, whatever the data.
            layout.setVisibility(View.GONE);
        }
    }


    private class ChildViewHolder extends BaseViewHolder {
        ImageView headView;
        TextView nameView;
        ImageView   banIcon;

        ChildViewHolder(@NonNull View v) {
            super(v);
            headView = (ImageView) v.findViewById(R.id.head);
            nameView = (TextView) v.findViewById(R.id.name);
            banIcon = (ImageView) v.findViewById(R.id.banChatIv);

        }


        void bindChild(GroupViewData group) {
            group.loadImage(activity, headView);
            nameView.setText(group.getText());
            group.loadImage(activity, headView);
            // The ban icon is visible exactly when speaking is not allowed.
            banIcon.setVisibility(group.isSpeakAllowed() ? View.GONE : View.VISIBLE);
            // Unlike a header, a child requests info when it is enabled and not yet marked, even
            // if it already has text.
            if (!group.isDisabled() && !group.isNeedsRefresh()) {
                group.markNeedsRefresh();
                activity.registerProcessMessage(GroupInfoProcess.createWithText(5, group.getKey()));
            }
        }
    }
}
