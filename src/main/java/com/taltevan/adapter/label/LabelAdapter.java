/*
 * Shows a list of labels from an IndexedMap in a RecyclerView and marks each row whose key is also
 * in a second map of selected labels. A row's text and mark come from the value and key stored at
 * that row's index in the labels map. Row views are inflated through an injected provider. Both
 * maps are kept as given, so the adapter reads their current contents on every count and bind.
 */
package com.taltevan.adapter.label;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.adapter.ClickableRecyclerAdapter;
import com.taltevan.misc.IndexedMap;

import im.taltevan.R;

public class LabelAdapter extends ClickableRecyclerAdapter {

    /**
     * Supplies the inflater for new rows; createItemView calls create each time a row view is
     * made, and the result is not cached here.
     */
    public interface LabelInflaterProvider {

        LayoutInflater create();
    }

    private LabelInflaterProvider inflaterProvider = null;
    private IndexedMap<Integer, String> labels = null;
    private IndexedMap<Integer, String> selectedLabels = null;

    public LabelAdapter(
            IndexedMap<Integer, String> labels
            , IndexedMap<Integer, String> selectedLabels
            , LabelInflaterProvider inflaterProvider) {

        this.labels = labels;
        this.selectedLabels = selectedLabels;
        this.inflaterProvider = inflaterProvider;
    }

    /**
     * Drops all three references. After this the adapter must not be counted, bound or asked for
     * rows, because getItemCount, bind and createItemView use these fields without a null check.
     */
    public void clear() {

        labels = null;
        selectedLabels = null;
        inflaterProvider = null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int i) {

        super.onBindViewHolder(h, i);

        LabelViewHolder holder = (LabelViewHolder) h;
        holder.bind(i);
    }

    @Override
    public View createItemView(ViewGroup parent, int i) {

        return inflaterProvider.create().inflate(R.layout.item_label_list, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View itemView, int i) {

        return new LabelViewHolder(itemView);
    }

    class LabelViewHolder extends RecyclerView.ViewHolder {

        TextView contentText = null;
        ImageView selectedIcon = null;

        LabelViewHolder(View itemView) {
            super(itemView);

            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_is_selected);
        }

        void bind(int position) {

            final String label = labels.valueAt(position);
            // TextUtils.isEmpty is true for null as well as "", so a missing label clears any text
            // left on a recycled row.
            if (!TextUtils.isEmpty(label)) {
                contentText.setText(label);
            } else {
                contentText.setText("");
            }
            // Selection is decided by key, not by position: a row is ticked when selectedLabels
            // contains the key found at this position in labels.
            selectedIcon.setImageResource(
                    selectedLabels.containsKey(labels.keyAt(position))
                    ? R.drawable.photo_item_selected : R.drawable.photo_item_unselected);
        }
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not stay with a label when the map's order
        // changes.
        return position;
    }

    /**
     * Maps a row position back to the label's key in the labels map.
     */
    public int getLabelId(int position) {
        return labels.keyAt(position);
    }
}
