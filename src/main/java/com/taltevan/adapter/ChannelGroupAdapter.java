/*
 * Supplies the item_channel_group layout and row binding for IndexedViewData items to
 * RecyclerBaseAdapter. initViews stores the head and name views in fields, and onBindItem sets the
 * text and has the item load its own image.
 */
package com.taltevan.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.recycler.RecyclerBaseAdapter;
import com.taltevan.viewData.IndexedViewData;

import im.taltevan.R;

public class ChannelGroupAdapter extends RecyclerBaseAdapter<IndexedViewData> {

    private BaseActivity activity;

    public ChannelGroupAdapter(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_channel_group;
    }

    @Override
    protected void onBindItem(View itemView, int position, IndexedViewData item) {
        this.nameView.setText(item.getText());
        item.loadImage(this.activity, this.headView);
    }

    /**
     * Assigned in initViews; onBindItem writes to whichever views they last held.
     */
    private ImageView headView;
    private TextView nameView;

    @Override
    protected void initViews(View itemView) {
        this.headView = (ImageView) itemView.findViewById(R.id.iv_head);
        this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
    }
}
