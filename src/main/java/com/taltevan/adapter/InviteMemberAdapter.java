/*
 * Shows a list of members in a RecyclerView, one row per ImageViewData, with its text as the name
 * and its image loaded into a head view. The host passes the list to the constructor and may
 * register an OnMemberClickListener. Each bound row forwards clicks on its invite layout to that
 * listener, together with the row position.
 */
package com.taltevan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.viewData.ImageViewData;

import im.taltevan.R;

import java.util.LinkedList;
import java.util.List;

public class InviteMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private BaseActivity activity = null;

    //数据源
    private List<ImageViewData> members = null;
    /**
     * Optional. It is read at click time, so it may be set before or after rows are bound, and
     * clicks are dropped while it is null.
     */
    private OnMemberClickListener itemClickListener = null;

    /**
     * Keeps a reference to the given list, so later changes to it show once the adapter is
     * notified.
     */
    public InviteMemberAdapter(BaseActivity activity,LinkedList<ImageViewData> members) {
        this.activity = activity;
        this.members = members;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_invite_member_item, parent, false);
        return new MemberHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MemberHolder memberHolder = (MemberHolder)holder;
        memberHolder.bind(members.get(position));

        // Each bind sets a new listener, replacing the one from the row's previous binding, so the
        // position passed on is the one this holder was last bound to.
        memberHolder.inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return members != null ? members.size() : 0;
    }

    public void setItemClickListener(OnMemberClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnMemberClickListener {
        void onItemClick(View view, int position);
    }

    class MemberHolder extends RecyclerView.ViewHolder {
         final TextView nameText;
         final ImageView headImage;
         final RelativeLayout inviteLayout;
        MemberHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            headImage = (ImageView) view.findViewById(R.id.iv_head);
            inviteLayout = (RelativeLayout)view.findViewById(R.id.invite_item);
        }
        /**
         * Overwrites the name on every bind and asks the member to load its image into the same
         * head view, so a recycled row shows the new member.
         */
        void bind(ImageViewData member) {
            nameText.setText(member.getText());
            member.loadImage(activity,headImage);
            
        }
    }
}
