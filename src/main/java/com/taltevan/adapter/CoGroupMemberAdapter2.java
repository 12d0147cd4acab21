/*
 * Shows members in a RecyclerView from an IndexedMap whose keys are member data and whose values
 * are an Integer badge code, both read by position. The map can be swapped with setMemberMap or
 * dropped by reset, and a null map shows no rows. Each bound row shows the badge, name and avatar,
 * wires a click that reports the member and whether its code is positive, and may register one
 * GroupInfoProcess request for that member.
 */
package com.taltevan.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.IndexedMap;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.ImageViewData;

import im.taltevan.R;

public class CoGroupMemberAdapter2 extends ClickableRecyclerAdapter {

    private BaseActivity activity;
    private LayoutInflater inflater;
    private IndexedMap<ImageViewData, Integer> memberMap;
    private OnMemberClickListener clickListener;

    /**
     * Can be set after rows are bound, since the click handler reads clickListener only when
     * clicked.
     */
    public void setItemListener(OnMemberClickListener listener) {
        this.clickListener = listener;
    }

    public CoGroupMemberAdapter2(BaseActivity activity) {
        this(activity, null);
    }

    public CoGroupMemberAdapter2(BaseActivity activity, IndexedMap<ImageViewData, Integer> memberMap) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.memberMap = memberMap;
    }

    /**
     * Only swaps the map; unlike reset it sends no notify, so the list redraws only when a notify
     * call follows.
     */
    public void setMemberMap(IndexedMap<ImageViewData, Integer> memberMap) {
        this.memberMap = memberMap;
    }

    /** Drops the shown members, as when the search closes. */
    public void reset() {
        this.memberMap = null;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null map counts as empty, which is what lets reset() and the one-argument constructor
        // work.
        return memberMap == null ? 0 : memberMap.size();
    }

    @Override
    @SuppressLint("InflateParams")
    public View createItemView(ViewGroup parent, int viewType) {
        return this.inflater.inflate(R.layout.cogroup_member_item, null);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        return new CoGroupMemberViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        CoGroupMemberViewHolder holder = (CoGroupMemberViewHolder) viewHolder;
        // Key and value are read at the same position, so the map's order is the row order.
        ImageViewData member = memberMap.keyAt(position);
        Integer type = memberMap.valueAt(position);
        holder.bindMember(member, type);
    }

    /**
     * clickable is true when the member's code is above zero, as for codes 1 and 2; zero or below
     * gives false.
     */
    public interface OnMemberClickListener {
        void onMemberClick(boolean clickable, ImageViewData imageData);
    }

    public class CoGroupMemberViewHolder extends RecyclerView.ViewHolder {

        private ImageView avatarView;
        private TextView typeView;
        private TextView nameView;
        private ImageView arrowView;
        private ImageView banView;

        CoGroupMemberViewHolder(View v) {
            super(v);
            this.avatarView = (ImageView) v.findViewById(R.id.iv_head);
            this.typeView = (TextView) v.findViewById(R.id.tv_type);
            this.nameView = (TextView) v.findViewById(R.id.tv_name);
            this.arrowView = (ImageView) v.findViewById(R.id.ivArrow);
            this.banView = (ImageView) v.findViewById(R.id.memberBanIv);
        }

        void bindMember(final ImageViewData data, final int mode) {
            // A new listener is set on each bind so a recycled row reports the member it shows
            // now, not the one it showed before.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onMemberClick(mode > 0, data);
                    }
                }
            });
            data.loadImage(activity, this.avatarView);
            // Code 1 shows the group host badge, 2 the admin badge, and any other value hides the
            // badge.
            if (mode == 1) {
                this.typeView.setVisibility(View.VISIBLE);
                this.typeView.setText(activity.getString2(R.string.group_host));
                this.typeView.setBackgroundResource(R.drawable.cc_member_identify_yellow);
            } else if (mode == 2) {
                this.typeView.setVisibility(View.VISIBLE);
                this.typeView.setBackgroundResource(R.drawable.cc_member_identify_blue);
                this.typeView.setText(activity.getString2(R.string.admin));
            } else {
                this.typeView.setVisibility(View.GONE);
            }
            this.arrowView.setVisibility(View.GONE);
            String name = data.getDisplayText();
            if (TextUtils.isEmpty(name)) {
                name = data.getDisplayText();
            }
            // Falls back to getText when the display text is empty.
            if (TextUtils.isEmpty(name)) {
                name = data.getText();
            }
            this.nameView.setText(name);
            this.banView.setVisibility(View.GONE);
            // Marking before registering means later binds of the same member send no second
            // request.
            if (!data.isDisabled() && !data.isNeedsRefresh()) {
                data.markNeedsRefresh();
                activity.registerProcessMessage(GroupInfoProcess.createWithTextFlag(0,
                        data.getKey(), true));
            }
        }
    }
}
