/*
 * Drives a RecyclerView of the friend entries of a NameCardMgr. Each row shows a picture, a name
 * and a check icon for whether the manager holds the entry's key. The RecyclerView and its
 * LinearLayoutManager are captured on the first createItemView. scrollToName posts a key to a
 * main-looper handler, which finds its position and rebinds only that visible row. Binding
 * requests missing info once per entry: GroupInfoPM sub-command 19 for type 1, GroupInfoProcess
 * code 0 otherwise.
 */
package com.taltevan.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.objmgr.channel.NameCardMgr;
import com.taltevan.processPM.GroupInfoPM;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.BaseViewData;

import im.taltevan.R;

public class RecyclerMemberAdapter extends ClickableRecyclerAdapter {

    private BaseActivity activity = null;
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    /**
     * Built on the main looper, so the rebind runs on the UI thread whatever thread calls
     * scrollToName.
     */
    private Handler handler = null;
    private NameCardMgr members = null;

    public RecyclerMemberAdapter(BaseActivity activity, NameCardMgr selectionSet) {
        super();
        this.activity = activity;
        this.members = selectionSet;
        this.handler = new Handler(this.activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String key = (String) msg.obj;
                // An empty key is ignored, and a position outside 0..getItemCount()-1 is skipped,
                // since the list can change between posting and handling.
                if (!TextUtils.isEmpty(key)) {
                    int position = members.getFriends().indexOfKey(key);
                    if (position >= 0 && position < getItemCount()) {
                        RecyclerMemberAdapter.this.refreshItem(position);
                    }
                }
            }
        };
    }

    @SuppressLint("InflateParams")
    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // The first item's parent is taken as the RecyclerView, and its layout manager has to be a
        // LinearLayoutManager. refreshItem does nothing until this has happened.
        if (this.recyclerView == null) {
            this.recyclerView = (RecyclerView) parent;
            this.layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        }
        return this.activity.getLayoutInflater().inflate(R.layout.get_name_card_member_item, null);
    }

    @Override
    public int getItemCount() {
        return this.members.getFriends().size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new RecyclerMemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        RecyclerMemberViewHolder temp = (RecyclerMemberViewHolder) holder;
        // Every row comes from getFriends(), with positions used as indexes into it.
        temp.bind((BaseViewData) this.members.getFriends().valueAt(position));
    }

    /**
     * Queues a rebind of the row for this key; no scrolling happens here.
     */
    public void scrollToName(String name) {
        if (this.handler != null) {
            Message msg = Message.obtain(null, 0, 0, 0, name);
            this.handler.sendMessage(msg);
        }
    }

    class RecyclerMemberViewHolder extends RecyclerView.ViewHolder {
        private ImageView checkView = null;
        private ImageView headView = null;
        private TextView nameView = null;
        private TextView companyView = null;

        RecyclerMemberViewHolder(View itemView) {
            super(itemView);
            this.checkView = (ImageView) itemView.findViewById(R.id.check);
            this.headView = (ImageView) itemView.findViewById(R.id.head);
            this.nameView = (TextView) itemView.findViewById(R.id.name);
            this.companyView = (TextView) itemView.findViewById(R.id.tv_company_name);
        }

        void bind(BaseViewData memberInfo) {
            // Nothing is bound while activity is null.
            if (RecyclerMemberAdapter.this.activity != null) {
                this.checkView.setImageResource(RecyclerMemberAdapter.this.members.hasMember(memberInfo.getKey()) ?
                        R.drawable.photo_item_selected :
                        R.drawable.photo_item_unselected);
                memberInfo.loadImage(RecyclerMemberAdapter.this.activity, this.headView);
                // The company line is always hidden in this list.
                this.companyView.setVisibility(View.GONE);
                this.nameView.setText(memberInfo.getText());
                // Requested once per entry: the flag is set first, so later binds skip the request
                // while it stays set, and disabled entries never ask.
                if (!memberInfo.isNeedsRefresh() && !memberInfo.isDisabled()) {
                    memberInfo.markNeedsRefresh();
                    // Type 1 entries use GroupInfoPM sub-command 19 with the id; all others use
                    // GroupInfoProcess code 0 with the key.
                    if (memberInfo.getType() == 1) {
                        GroupInfoPM processMessage = GroupInfoPM.forSubCmd(19);
                        processMessage.setGroupId(memberInfo.getId());
                        RecyclerMemberAdapter.this.activity.registerProcessMessage(processMessage);
                    }
                    else {
                        RecyclerMemberAdapter.this.activity.registerProcessMessage(GroupInfoProcess.createWithText(
                                0, memberInfo.getKey()));
                    }
                }
            }
        }
    }

    /**
     * Maps a position to its on-screen child. The offset is position minus the first visible
     * position: first visible 4 and position 6 give child 2. A negative offset or a missing child
     * is skipped, and that row shows the change when it is next bound normally.
     */
    private void refreshItem(int position) {
        if (this.recyclerView != null) {
            int firstPosition = this.layoutManager.findFirstVisibleItemPosition();
            int offset = position - firstPosition;
            if (offset >= 0) {
                View itemView = this.recyclerView.getChildAt(offset);
                if (itemView != null) {
                    RecyclerMemberViewHolder holder = (RecyclerMemberViewHolder) this.recyclerView.getChildViewHolder(itemView);
                    BaseViewData data = (BaseViewData) this.members.getFriends().valueAt(position);
                    if (holder != null && data != null) {
                        holder.bind(data);
                    }
                }
            }
        }
    }
}
