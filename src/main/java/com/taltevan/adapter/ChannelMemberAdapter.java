/*
 * Lists a channel's members as two sections, managers then subscribers, each led by a header row
 * with the section's name and head count. The flat RecyclerView position is mapped onto the two
 * lists by offsets: one header before the managers and, when subscribers exist, one more before
 * them. Member rows mark the host and other managers with badges, show the current user's own
 * avatar and nickname for their own entry, forward taps to an OnMemberClickListener, and ask once
 * per member for fresh info through GroupInfoProcess. setManagers must be called before items
 * appear, since getItemCount reports zero while managers is null.
 */
package com.taltevan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.ImageViewData;
import com.taltevan.viewData.UserViewData;

import im.taltevan.R;

import java.util.List;

public class ChannelMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ImageViewData> managers;
    private List<ImageViewData> subscribers;

    private BaseActivity activity;
    /**
     * Id of the channel host; a manager row whose id matches gets the host badge, other managers
     * the admin badge. Stays 0 until setHostId is called.
     */
    private int hostId;

    public interface OnMemberClickListener {
        void onMemberClick(View view, int hostId, boolean isManager, ImageViewData member);
    }

    private OnMemberClickListener memberClickListener;

    public ChannelMemberAdapter(BaseActivity activity){
        this.activity = activity;
    }

    public void setManagers(List<ImageViewData> managers){
        this.managers = managers;
    }

    public void setSubscribers (List<ImageViewData> subscribers){
        this.subscribers = subscribers;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        // View type 0 is a section header and 1 a member row; any other value also falls back to a
        // header.
        switch (viewType){
            case 0:
                view = LayoutInflater.from(activity).inflate(R.layout.item_channel_member_head, parent, false);
                viewHolder = new ChannelHeaderHolder(activity, view);
                break;
            case 1:
                view = LayoutInflater.from(activity).inflate(R.layout.item_channel_member_item, parent, false);
                viewHolder = new ChannelMemberHolder(activity, view);
                break;
            default:
                view = LayoutInflater.from(activity).inflate(R.layout.item_channel_member_head, parent, false);
                viewHolder = new ChannelHeaderHolder(activity, view);
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0){

            int count;
            // The header at position 0 counts managers; the only other header position is
            // managers.size() + 1, which counts subscribers.
            if (position == 0) {
                count = managers.size();
            }else {
                count = subscribers.size();
            }
            ((ChannelHeaderHolder) holder).bindHeader(position, count);
        }else {
            ImageViewData member;
            // Example with 2 managers and 3 subscribers: positions 1 and 2 map to managers 0 and
            // 1, position 3 is the subscriber header, and positions 4 to 6 map to subscribers
            // 4-2-2=0 through 2.
            if (position < managers.size() + 1){
                member = managers.get(position - 1);
            }else {
                member = subscribers.get(position - managers.size() - 2);
            }
            ((ChannelMemberHolder) holder).bind(position, member);
        }

    }

    // a header row precedes the managers and another one the subscribers
    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == managers.size() + 1){
            return 0;
        }else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // No managers list yields an empty view. With no subscribers their header is dropped too,
        // so 2 managers give 3 rows; with 3 subscribers added the total is 2+1+3+1=7.
        if (managers == null){
            return 0;
        }else if (subscribers == null || subscribers.size() == 0){
            return managers.size() + 1;
        }
        return managers.size() + 1 + subscribers.size() + 1 ;
    }

    class ChannelHeaderHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView countView;
        private BaseActivity activity;

        public ChannelHeaderHolder(BaseActivity activity, View itemView) {
            super(itemView);
            this.activity = activity;
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            countView = (TextView) itemView.findViewById(R.id.tv_number);
        }

        public void bindHeader(int position, int count){
            if (position == 0){
                nameView.setText(R.string.channel_manager);
                // The same n_person format is used for both sections; only the title differs.
                countView.setText(activity.getString(R.string.n_person, count));


            }else {
                nameView.setText(R.string.subscriber);
                countView.setText(activity.getString(R.string.n_person, count));
            }
        }
    }



    class ChannelMemberHolder extends RecyclerView.ViewHolder {

        private TextView typeView;
        private TextView nameView;
        private ImageView headView;
        private BaseActivity activity;

        public ChannelMemberHolder(BaseActivity activity, View itemView) {
            super(itemView);
            this.activity = activity;
            headView = (ImageView) itemView.findViewById(R.id.iv_head);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            typeView = (TextView) itemView.findViewById(R.id.tv_type);
        }

        public void bind(int position,final ImageViewData member) {

            // The current user, used to show their own avatar and nickname instead of the member
            // entry's data.
            final UserViewData user = activity.getMainApp().getUserViewData();

            final boolean isManager ;
            // Positions up to managers.size() are managers, since the caller never passes a header
            // position here; later positions are subscribers.
            if (position < managers.size() + 1){
                isManager = true;
            }else {
                isManager = false;
            }

            // A new listener is set on every bind so the click reports this binding's member and
            // role, not those of an earlier row the holder showed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (memberClickListener != null){
                        memberClickListener.onMemberClick(view, hostId, isManager, member);
                    }

                }
            });


            if (isManager){
                typeView.setVisibility(View.VISIBLE);
                if (hostId == member.getId()){
                    typeView.setText(R.string.channel_host);
                    typeView.setBackgroundResource(R.drawable.cc_member_identify_yellow);
                }else {
                    typeView.setText(R.string.channel_admin);
                    typeView.setBackgroundResource(R.drawable.cc_member_identify_blue);
                }

                if (member.getId() == user.getUserId()){
                    user.loadImage(activity, headView);
                    nameView.setText(user.getNickname());
                }else {
                    member.loadImage(activity, headView);
                    nameView.setText(member.getText());
                }

            }else {
                // Subscribers carry no badge, so the type view is removed from the layout.
                typeView.setVisibility(View.GONE);
                if(member.getId() == user.getUserId()){
                    user.loadImage(activity, headView);
                    nameView.setText(user.getNickname());

                }else {
                    member.loadImage(activity, headView);
                    nameView.setText(member.getText());
                }

            }
            // request the member's info once when it is not there yet
            if (!member.isDisabled() && !member.isNeedsRefresh()) {
                member.markNeedsRefresh();
                String idStr = member.getKey();
                // Unlike the other member lists here, which use createWithText, this request
                // passes an extra true flag.
                activity.registerProcessMessage(GroupInfoProcess.createWithTextFlag(0, idStr, true));
            }

        }
    }

    public void setHostId(int hostId) {
        this.hostId = hostId;
    }

    public void setOnMemberClickListener(OnMemberClickListener listener){
        this.memberClickListener = listener;
    }
}
