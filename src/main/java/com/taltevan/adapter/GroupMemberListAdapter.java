package com.taltevan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.objmgr.channel.GroupMemberManager;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.GroupMemberViewData;

import im.taltevan.R;

/**
 * Search results among a group's members: the manager's members-by-key map in its order, each row
 * with the member's head and name. Taps go to the item listener with the row position.
 */
public class GroupMemberListAdapter extends ClickableRecyclerAdapter {
    private final BaseActivity activity;
    private final GroupMemberManager members;

    public GroupMemberListAdapter(BaseActivity activity, GroupMemberManager members) {
        this.activity = activity;
        this.members = members;
    }

    @Override
    public int getItemCount() {
        return members.getMembersByKey().size();
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        return activity.getLayoutInflater().inflate(R.layout.search_new_item, parent, false);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        GroupMemberViewData member = members.getMembersByKey().valueAt(position);
        ImageView head = (ImageView) holder.itemView.findViewById(R.id.head);
        TextView name = (TextView) holder.itemView.findViewById(R.id.name);
        member.loadImage(activity, head);
        name.setText(member.getDisplayText());
        if (!member.isDisabled() && !member.isNeedsRefresh()) {
            member.markNeedsRefresh();
            activity.registerProcessMessage(GroupInfoProcess.createWithText(0, member.getKey()));
        }
    }

    /** The member at this result position changed. */
    public void updateItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        } else {
            notifyDataSetChanged();
        }
    }

    /** Empties the result list, as when the search closes. */
    public void reset() {
        members.getMembersByKey().clear();
        notifyDataSetChanged();
    }
}
