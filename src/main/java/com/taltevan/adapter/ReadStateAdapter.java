/*
 * Lists the members recorded for one message key, each with a head image and a name, in a
 * RecyclerView built on ClickableRecyclerAdapter. The data is an IndexedMap fetched once from the
 * message sender for the key passed in, and rows read it by position with valueAt. Binding a row
 * prefers the contact manager's display name over the item's own text and asks once per item for
 * fresh group info.
 */
package com.taltevan.adapter;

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
import com.taltevan.viewData.ListOption;

import im.taltevan.R;

public class ReadStateAdapter extends ClickableRecyclerAdapter {

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private IndexedMap<Integer, ListOption> data = null;

    public ReadStateAdapter(BaseActivity activity, String objectKey) {
        this.activity = activity;
        this.inflater = this.activity.getLayoutInflater();
        // Fetched once; rows show whatever this map holds when the adapter is next notified. It
        // must not be null, since getItemCount reads its size.
        data = activity.getMainApp().getChatMsgManager().getMsgSender().getMapByType(objectKey);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class binding runs first, then this row's data is filled in.
        super.onBindViewHolder(holder, position);
        StateHolder stateHolder = (StateHolder) holder;
        stateHolder.bind(this.data.valueAt(position));
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return this.inflater.inflate(R.layout.msg_read_state_obj_item, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
        StateHolder holder = new StateHolder(itemView);
        return holder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    public class StateHolder extends RecyclerView.ViewHolder{
        ImageView headImage = null;
        TextView nameText = null;

        StateHolder(View view) {
            super(view);
            headImage = (ImageView) view.findViewById(R.id.head);
            nameText = (TextView) view.findViewById(R.id.name);
        }

        void bind(ListOption item) {
            item.loadImage(activity, headImage);

            // The item's getHeight value is passed to the contact lookup as it stands. When the
            // lookup returns an empty name, the item's own text is shown.
            String friendName = activity.getMainApp().getContactMgr().getDisplayName(activity, item.getHeight(), false, false);
            nameText.setText(TextUtils.isEmpty(friendName) ? item.getText() : friendName);
            // markNeedsRefresh sets the flag tested here, so each enabled item registers one
            // GroupInfoProcess request however often its row is rebound; disabled items never
            // register one.
            if (!item.isDisabled() && !item.isNeedsRefresh()) {
                item.markNeedsRefresh();
                activity.registerProcessMessage(GroupInfoProcess.createWithTextFlag(0, item.getKey(), true));
            }
        }
    }
}
