/*
 * Backs a single-choice list of places drawn from the POI set of a PoiSearchData. The choice is
 * kept as a row index, and every bind compares the row's position with it.
 */
package com.taltevan.adapter.location;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.taltevan.activity.BaseActivity;
import com.taltevan.viewData.PoiSearchData;

import im.taltevan.R;

/**
 * Lists the POI set of a PoiSearchData and marks the chosen row. setActivity must be called before
 * the first getView, because inflating a row uses the activity.
 */
public class ShareLocationAdapter extends BaseAdapter {

    private BaseActivity activity = null;

    private PoiSearchData locationData = null;

    /**
     * Index of the chosen row. It starts at 0, so the first row is marked before setSelected is
     * ever called. It is not checked against getCount.
     */
    private int selected = 0;

    public ShareLocationAdapter(PoiSearchData locationData) {
        this.locationData = locationData;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /** Marks the row at position as the chosen place and redraws the rows. */
    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    interface DataChangeListener {
        void onChanged();
    }

    /**
     * When set, notifyDataSetChanged calls it before the list views are notified.
     */
    private DataChangeListener listener = null;

    @Override
    public void notifyDataSetChanged() {

        if (listener != null) {
            listener.onChanged();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return locationData.getPoiCount();
    }

    @Override
    public Object getItem(int position) {
        return locationData.getPoiItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ShareLocationViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, so the row root's layout_ attributes are not applied.
            convertView = activity.getLayoutInflater().inflate(R.layout.list_item_share_location, null);
            holder = new ShareLocationViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ShareLocationViewHolder) convertView.getTag();
        }
        holder.bind(locationData.getPoiItem(position));
        // The marker is set on every bind, in both directions, because a recycled row may still
        // show the marker from the position it held before.
        holder.setSelected(position == selected);
        return convertView;
    }

    class ShareLocationViewHolder {
        ImageView selectedIcon = null;
        TextView addressText = null;
        TextView descText = null;

        ShareLocationViewHolder(View itemView) {
            this.selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
            this.addressText = (TextView) itemView.findViewById(R.id.txt_address);
            this.descText = (TextView) itemView.findViewById(R.id.txt_add_des);
        }

        void setSelected(boolean isSelected) {

            // GONE rather than INVISIBLE, so unmarked rows reserve no space for the icon.
            selectedIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }

        void bind(PoiItem poiItem) {

            addressText.setText(poiItem.toString());
            descText.setText(PoiSearchData.formatPoiAddress(poiItem));
        }
    }
}
