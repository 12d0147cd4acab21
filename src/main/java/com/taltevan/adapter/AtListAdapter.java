/*
 * Shows mention candidates from a MemberListSource in a RecyclerView, one item_at row per entry,
 * and can refresh a single row on demand. AtItemHolder fills each row with the avatar, the name, a
 * host or admin label and a selection mark, and asks the activity to load the entry's group info.
 * A refresh starts when a key is passed to postMessage: the main-thread handler turns the key into
 * a position with indexOfId and rebinds that row only if it is on screen. release clears every
 * field, so it belongs after the last use of the adapter.
 */
package com.taltevan.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.AtActivity;
import com.taltevan.activity.BaseActivity;
import com.taltevan.objmgr.channel.MemberListSource;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.AtMentionViewData;

import im.taltevan.R;

public class AtListAdapter extends ClickableRecyclerAdapter {

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    private Handler handler = null;
    private MemberListSource source = null;

    public AtListAdapter(AtActivity activity, MemberListSource source) {
        this.activity = activity;
        inflater = this.activity.getLayoutInflater();
        this.source = source;
        // The handler is bound to the main looper, so rows are rebound on the UI thread whichever
        // thread posts the key. A null or empty key is ignored, and so is a key that indexOfId
        // reports with a negative index.
        this.handler = new Handler(this.activity.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                String key = (String) msg.obj;
                if (TextUtils.isEmpty(key)) {
                    return;
                }
                int position = AtListAdapter.this.source.indexOfId(key);
                if (position >= 0) {
                    refreshItem(position);
                }
            }
        };
    }

    /**
     * Pending refresh messages are removed before the fields are cleared, so none reaches
     * handleMessage after source is gone. Later postMessage calls find a null handler and drop
     * their key.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        activity = null;
        inflater = null;
        recyclerView = null;
        layoutManager = null;
        source = null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        // The first parent seen is cached with its layout manager, which refreshItem needs to map
        // adapter positions to children on screen. Until a row has been created, refreshes do
        // nothing. The cast assumes a LinearLayoutManager.
        if (recyclerView == null) {
            recyclerView = (RecyclerView)parent;
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
        return inflater.inflate(R.layout.item_at, null);
    }

    @Override
    public int getItemCount() {
        return source.getCount();
    }

    @Override
    public long getItemId(int i) {
        // Ids are only positions, so an id follows the slot in the list and not the entry.
        return i;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new AtItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((AtItemHolder)holder).bindData(source.getMention(position));
    }

    public void postMessage(String key) {
        // what, arg1 and arg2 are all 0; the handler reads only the key in obj.
        Message msg = Message.obtain(null, 0, 0, 0, key);
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    private void refreshItem(int adapterIndex) {
        if (recyclerView != null) {
            // Child index is the adapter index minus the first visible position. For example, adapter
            // index 12 with 10 gives child 2. A negative difference or a missing child skips the
            // rebind.
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            if ((adapterIndex - firstVisibleItem) >= 0) {
                View itemView = recyclerView.getChildAt(adapterIndex - firstVisibleItem);
                if (itemView != null) {
                    AtItemHolder holder = (AtItemHolder) recyclerView.getChildViewHolder(itemView);
                    // The entry is read again from the source, so the rebound row shows the
                    // source's current data.
                    AtMentionViewData mem = source.getMention(adapterIndex);
                    if (holder != null && mem != null) {
                        holder.bindData(mem);
                    }
                }
            }
        }
    }

    class AtItemHolder extends RecyclerView.ViewHolder {
        private TextView adminLabel = null;
        private TextView nameText = null;
        private ImageView checkBox = null;
        private ImageView headImage = null;

        AtItemHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            adminLabel = (TextView) itemView.findViewById(R.id.tv_admin);
            checkBox = (ImageView) itemView.findViewById(R.id.checkbox_select_item);
            headImage = (ImageView) itemView.findViewById(R.id.iv_head);
        }

        void bindData(AtMentionViewData mem) {
            if (mem == null) {
                return;
            }

            mem.loadImage(activity, headImage);

            nameText.setText(source.getDisplayName(mem));

            // The label has three cases. If getHeight equals getSelfId, it shows a yellow host
            // label, worded for a channel when the chat type is 8 and for a group otherwise. If
            // not, and isRead is true, a blue admin label appears only for chat types 1 and 8. In
            // every other case the label is hidden.
            if (mem.getHeight() == source.getSelfId()) {
                adminLabel.setVisibility(View.VISIBLE);
                adminLabel.setText(source.getChatType() == 8?
                        activity.getString2(R.string.channel_host) : activity.getString2(R.string.group_host));
                adminLabel.setBackgroundResource(R.drawable.cc_member_identify_yellow);
            } else if (mem.isRead()) {
                adminLabel.setVisibility(View.VISIBLE);
                adminLabel.setBackgroundResource(R.drawable.cc_member_identify_blue);
                switch (source.getChatType()) {
                    case 1:
                        adminLabel.setText(activity.getString2(R.string.admin));
                        break;
                    case 8:
                        adminLabel.setText(activity.getString2(R.string.admin));
                        break;
                    default:
                        adminLabel.setVisibility(View.GONE);
                        break;
                }
            } else {
                adminLabel.setVisibility(View.GONE);
            }

            // The mark is checked exactly when isMentionAll is true.
            if (!source.isSelectable()) {
                checkBox.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                if (mem.isMentionAll()) {
                    checkBox.setImageResource(R.drawable.photo_item_selected);
                } else {
                    checkBox.setImageResource(R.drawable.photo_item_unselected);
                }
            }

            // markNeedsRefresh sets the flag this test reads, so later binds of the same entry
            // skip the request while the flag stays set. Disabled entries never send it.
            if (!mem.isDisabled() && !mem.isNeedsRefresh()) {
                mem.markNeedsRefresh();
                activity.registerProcessMessage(GroupInfoProcess.createWithTextFlag(0, mem.getKey(), true));
            }
        }

    }
}
