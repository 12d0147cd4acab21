/*
 * Fills a grid of member head images, capped at six cells, that can end with an add-member cell.
 * setMembers swaps in the list and the add-button flag and refreshes the grid. getCount decides
 * how many cells exist, and getView makes the last cell the add button unless that button is
 * hidden. Each cell's holder loads the current user's own image from the app's UserViewData and
 * every other member's image from the member entry.
 */
package com.taltevan.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.viewData.ImageViewData;
import com.taltevan.viewData.UserViewData;

import im.taltevan.R;

import java.util.List;

public class MemberGridAdapter extends BaseAdapter{

    public class MemberViewHolder {
        ImageView headImage;

        MemberViewHolder(View itemView) {
            this.headImage = (ImageView)itemView.findViewById(R.id.iv_head);
        }

        /**
         * Comparing ids lets the current user's entry show the app's own user data rather than the
         * copy in the member list.
         */
        void bind(ImageViewData member) {
            UserViewData user = activity.getMainApp().getUserViewData();
            if (member.getId() == user.getUserId()) {
                user.loadImage(activity, headImage);
            } else {
                member.loadImage(activity, headImage);
            }
        }

        void showAddButton() {
            headImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.add_memeber));
        }
    }

    private BaseActivity activity;
    private List<ImageViewData> members;
    private boolean hideAddButton;

    /**
     * Starts with no members, so the grid is empty until setMembers is called.
     */
    public MemberGridAdapter(BaseActivity activity) {
        this(activity, null);
    }

    public MemberGridAdapter(BaseActivity activity, List<ImageViewData> members) {
        this.activity = activity;
        this.members = members;
    }

    public void setMembers(List<ImageViewData> members, boolean hideAddButton) {
        this.members = members;
        this.hideAddButton = hideAddButton;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Caps the grid at six cells, including the add cell. With the add cell shown, 3 members
        // give 4 cells and 8 members give 6 (5 members plus the add cell). With it hidden, 8
        // members give 6, and a null list gives 0.
        int adds = hideAddButton ? 0 : 1;
        return members != null ?
                (members.size() > 6 - adds ? 6 : members.size() + adds) : 0 ;
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams") @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.normal_group_info_member_item, null);
            holder = new MemberViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder)convertView.getTag();
        }

        // When shown, the add cell takes the last index, so members past the cell count are not
        // displayed.
        if (hideAddButton || position != getCount() - 1) {
            holder.bind(members.get(position));
        } else {
            // 添加添加成员图标
            holder.showAddButton();
        }

        return convertView;
    }

}
