/*
 * Lists the replies of one friend verification exchange, each row showing a speaker label and the
 * reply text. Each reply string is split by VerifyReplyViewData.splitReply. A first part equal to
 * the history user's uid is labelled with the my string; any other gets the text held by the view
 * data.
 */
package com.taltevan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.viewData.VerifyReplyViewData;

import im.taltevan.R;

public class VerifyFriendAdapter extends BaseAdapter {

    private BaseActivity activity;
    private LayoutInflater inflater;
    private VerifyReplyViewData data;

    public VerifyFriendAdapter(BaseActivity activity, VerifyReplyViewData data) {
        super();
        this.activity = activity;
        this.data = data;
        inflater = this.activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // A null data object shows an empty list.
        return data == null ? 0 : data.getReplies().size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.getReplies().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VerifyFriendViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.verify_friend_list_item, null);
            holder = new VerifyFriendViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VerifyFriendViewHolder) convertView.getTag();
        }

        holder.bind(data.getReplies().get(position));
        return convertView;
    }

    class VerifyFriendViewHolder {

        private TextView messageView;

        VerifyFriendViewHolder(View row) {
            messageView = (TextView) row.findViewById(R.id.replayMsg);
        }

        void bind(String reply) {
            String[] r = VerifyReplyViewData.splitReply(reply);
            String text;
            // The first part must be a decimal integer in int range. It is normalised through
            // Integer.parseInt, so "0042" is compared as "42" against the uid.
            if (String.valueOf(Integer.parseInt(r[0])).equals(activity.getMainApp().getHistoryUser().getUid())) {
                text = activity.getString(R.string.my) + "：";
            } else {
                text = data.getText() + "：";
            }
            // Label and reply are joined after a full-width colon; for example, label L and text
            // hi give "L：hi".
            messageView.setText(text + r[1]);
        }
    }
}
