/*
 * Lists memo labels in a ListView-style BaseAdapter from an IndexedMap of NamedCounter values.
 * Each row shows the label name and its count through a format string. Rows are recycled by
 * keeping a holder in the view's tag.
 */
package com.taltevan.adapter.memo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.IndexedMap;
import com.taltevan.viewData.NamedCounter;

import im.taltevan.R;

public class MemoLabelAdapter extends BaseAdapter {

    class MemoLabelViewHolder {
        private TextView nameText = null;
        private TextView numText = null;

        MemoLabelViewHolder(View convertView) {

            nameText = (TextView) convertView.findViewById(R.id.labelNameTv);
            numText = (TextView) convertView.findViewById(R.id.labelNumTv);
        }

        void bind(NamedCounter nc) {

            nameText.setText(nc.getName());
            // The label_num string must hold one placeholder that accepts the integer count.
            numText.setText(String.format(
                    activity.getString2(R.string.label_num)
                    , nc.getCount()));
        }
    }

    private LayoutInflater inflater = null;
    private IndexedMap<Integer, NamedCounter> labels;
    private BaseActivity activity = null;

    public MemoLabelAdapter(
            BaseActivity activity
            , IndexedMap<Integer, NamedCounter> memoLabels) {

        this.inflater = activity.getLayoutInflater();
        this.labels = memoLabels;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int i) {
        return labels.valueAt(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the label's key in the map rather than its position, so it stays with the
        // label when positions shift.
        return labels.keyAt(i);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        MemoLabelViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, so the row root's layout_ attributes are not applied.
            convertView = inflater.inflate(R.layout.item_memo_label, null);
            holder = new MemoLabelViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MemoLabelViewHolder) convertView.getTag();
        }
        holder.bind(labels.valueAt(i));
        return convertView;
    }
}
