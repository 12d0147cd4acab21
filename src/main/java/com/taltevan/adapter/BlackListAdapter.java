/*
 * Shows the entries of a ContactBlockManager as rows with a name, an avatar and a remove control,
 * and reports remove taps by row position to the OnBlackRemoveListener set through
 * setItemListener. The activity is held only weakly, so row creation and binding do nothing once
 * it is gone. Binding a row whose contact is neither disabled nor already marked sends one
 * GroupInfoProcess request through the activity for that contact's key.
 */
package com.taltevan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.objmgr.channel.ContactBlockManager;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.BaseViewData;

import im.taltevan.R;

import java.lang.ref.WeakReference;

public class BlackListAdapter extends ClickableRecyclerAdapter {
    private ContactBlockManager blackList;
    /**
     * Weak so the adapter does not keep a finished activity alive; every use checks get() for
     * null.
     */
    private WeakReference<BaseActivity> activityRef;
    private OnBlackRemoveListener removeListener;

    public BlackListAdapter(BaseActivity activity, ContactBlockManager blackList) {
        this.activityRef = new WeakReference<>(activity);
        this.blackList = blackList;
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        BaseActivity activity = activityRef.get();
        // Returns null when the activity has been collected, so no layout is inflated for a screen
        // that no longer exists.
        return activity == null ? null : activity.getLayoutInflater().inflate(R.layout.item_contact_black_member, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        BlackMemberHolder bHolder = (BlackMemberHolder) holder;
        bHolder.bind(position);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new BlackMemberHolder(view);
    }

    @Override
    public int getItemCount() {
        return blackList.getCount();
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids follow positions rather than contacts and
        // shift when rows are removed.
        return position;
    }

    public void setItemListener(OnBlackRemoveListener listener) {
        this.removeListener = listener;
    }

    public interface OnBlackRemoveListener {
        void onRemove(int position);
    }

    public class BlackMemberHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView headView;
        TextView removeView;
        /**
         * Set on each bind so the remove click, created once per holder, reports the row the
         * holder currently shows.
         */
        int position;

        BlackMemberHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            headView = (ImageView) itemView.findViewById(R.id.ivHead);
            removeView = (TextView) itemView.findViewById(R.id.tvRemove);

            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (removeListener != null) {
                        removeListener.onRemove(position);
                    }
                }
            });
        }

        void bind(int position) {
            this.position = position;
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                BaseViewData contact = blackList.getContact(position);
                if (contact != null) {
                    nameView.setText(contact.getText());
                    contact.loadImage(activity, headView);
                    if (!contact.isDisabled() && !contact.isNeedsRefresh()) {
                        // Marked before the request is sent so that binding the same contact
                        // again, for example after scrolling back, does not send a second request.
                        contact.markNeedsRefresh();
                        activity.registerProcessMessage(GroupInfoProcess.createWithText(0, contact.getKey()));
                    }

                }
            }
        }
    }

}
