/*
 * Shows indexed entries as rows with a name and a rounded head image, treating group and channel
 * entries differently. initViews stores a row's icon and name views in adapter fields, and
 * onBindItem writes into whichever views are held there; getLayoutId names the row layout. Images
 * load through the app's ImageEngine, with a rounded placeholder drawable chosen by entry type.
 */
package com.taltevan.adapter;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.recycler.RecyclerBaseAdapter;
import com.taltevan.misc.imageEngine.ImageEngine;
import com.taltevan.viewData.ChannelViewData;
import com.taltevan.viewData.GroupViewData;
import com.taltevan.viewData.IndexedViewData;

import im.taltevan.R;

public class ChannelGroupAdapter2 extends RecyclerBaseAdapter<IndexedViewData> {

    /**
     * These are held on the adapter, not per row, so they point at the views from the most recent
     * initViews call.
     */
    private ImageView iconView;
    private TextView nameView;
    private BaseActivity activity;

    public ChannelGroupAdapter2(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_channel_group;
    }

    @Override
    protected void onBindItem(View v, final int position, IndexedViewData data) {
        nameView.setText(data.getText());

        ImageEngine imageEngine = activity.getMainApp().getImageEngine();

        // Groups load their head URL, while channels parse getDisplayName as the URI. Any other
        // subtype sets only the name and leaves the icon showing whatever it showed before.
        if (data instanceof GroupViewData) {
            final String url = ((GroupViewData) data).getHeadUrl();
            imageEngine.displayUri(activity, iconView, Uri.parse(url),
                    imageEngine.toRounded(activity, ContextCompat.getDrawable(activity, R.drawable.head_norgroup)));
        } else if (data instanceof ChannelViewData) {
            final String url = ((ChannelViewData) data).getDisplayName();
            imageEngine.displayUri(activity, iconView, Uri.parse(url),
                    imageEngine.toRounded(activity, ContextCompat.getDrawable(activity, R.drawable.head_channel)));
        }
    }

    @Override
    protected void initViews(View v) {
        iconView = (ImageView) v.findViewById(R.id.iv_head);
        nameView = (TextView) v.findViewById(R.id.tv_name);
    }
}
