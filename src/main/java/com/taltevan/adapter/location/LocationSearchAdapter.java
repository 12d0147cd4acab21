/*
 * Feeds the search results of a PoiSearchData into a ListView-style BaseAdapter, one row per
 * result. Each row shows the item's toString text and its formatted address. Count and items are
 * read from the data object on each call, so the adapter keeps no results of its own.
 */
package com.taltevan.adapter.location;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.taltevan.activity.BaseActivity;
import com.taltevan.viewData.PoiSearchData;

import im.taltevan.R;

public class LocationSearchAdapter extends BaseAdapter {

    private BaseActivity activity = null;
    private PoiSearchData locationData = null;

    public LocationSearchAdapter(BaseActivity activity
            , PoiSearchData locationData) {

        this.activity = activity;
        this.locationData = locationData;
    }

    @Override
    public int getCount() {
        return locationData.getSearchCount();
    }

    @Override
    public Object getItem(int position) {
        return locationData.getSearchItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SearchViewHolder holder = null;
        // Row views are recycled: a new view is inflated and its holder stored as the tag only
        // when convertView is null; otherwise the holder kept on the tag is reused.
        if (convertView == null) {
            // Inflated without a parent, so the row root's layout_ attributes from XML are not
            // applied.
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.list_item_sign_location_search, null);
            holder = new SearchViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }
        holder.bind(locationData.getSearchItem(position));
        return convertView;
    }

    class SearchViewHolder {
        TextView addressText = null;
        TextView descText = null;

        SearchViewHolder(View itemView) {
            this.addressText = (TextView) itemView.findViewById(R.id.txt_address);
            this.descText = (TextView) itemView.findViewById(R.id.txt_add_des);
        }

        void bind(PoiItem poiItem) {
            // The first line is PoiItem.toString(); the second comes from
            // PoiSearchData.formatPoiAddress.
            addressText.setText(poiItem.toString());
            descText.setText(PoiSearchData.formatPoiAddress(poiItem));
        }
    }
}
