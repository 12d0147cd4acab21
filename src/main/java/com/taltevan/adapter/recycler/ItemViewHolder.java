/*
 * Wraps a row view for RecyclerBaseAdapter without caching any child views.
 */
package com.taltevan.adapter.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ItemViewHolder extends RecyclerView.ViewHolder {

    ItemViewHolder(View itemView) {
        super(itemView);
    }

}
