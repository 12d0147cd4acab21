/*
 * Supplies the item_channel layout and channel row binding to RecyclerBaseAdapter. initViews
 * stores the row's head, name and ban icon views in fields, and onBindItem fills them from a
 * ChannelViewData.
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

import im.taltevan.R;

import java.util.ArrayList;

public class ChannelAdapter extends RecyclerBaseAdapter<ChannelViewData> {

    private BaseActivity activity;

    public ChannelAdapter(BaseActivity activity) {
        // Passes a null list to the base.
        this(activity, null);
    }

    public ChannelAdapter(BaseActivity activity, ArrayList<ChannelViewData> list) {
        super(activity, list);
        this.activity = activity;
    }
    @Override
    public int getLayoutId() {
        return R.layout.item_channel;
    }

    @Override
    protected void onBindItem(View itemView, int position, ChannelViewData item) {
        this.nameView.setText(item.getText());
        final ImageEngine engine = this.activity.getMainApp().getImageEngine();
        // The item's display name is parsed as the image URI and passed with a rounded
        // head_channel drawable.
        engine.displayUri(this.activity, this.headView, Uri.parse(item.getDisplayName()),
                engine.toRounded(this.activity, ContextCompat.getDrawable(this.activity, R.drawable.head_channel)));

        // The ban icon is hidden for every channel row.
        this.memberBanIcon.setVisibility(View.GONE);

    }

    /**
     * Assigned in initViews; they hold the views from the latest initViews call.
     */
    private TextView nameView;
    private ImageView headView;
    ImageView memberBanIcon;

    @Override
    protected void initViews(View itemView) {
        this.headView = (ImageView) itemView.findViewById(R.id.iv_channel_head);
        this.nameView = (TextView) itemView.findViewById(R.id.tv_channel_name);
        this.memberBanIcon = (ImageView) itemView.findViewById(R.id.banChatIv);
    }
}
