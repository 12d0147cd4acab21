/*
 * Binds channel rows in a recycler list: the base adapter calls initViews to look up the name,
 * head and ban icon views into fields, then onBindItem fills them from the item. The head image is
 * loaded through the app's ImageEngine from a Uri parsed from the item's display name, and the
 * call also passes the toRounded form of the channel head drawable.
 */
package com.taltevan.adapter.group;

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
    /**
     * These fields point at whichever row was bound last, because the base adapter calls initViews
     * right before onBindItem on every bind.
     */
    private TextView nameView;
    private ImageView headView;
    ImageView  banIcon;

    public ChannelAdapter(BaseActivity context) {
        // Starts with no list, so the item count is 0 until setItems is called.
        this(context, null);

    }

    public ChannelAdapter(BaseActivity context, ArrayList<ChannelViewData> lists) {
        super(context, lists);
        this.activity = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_channel;
    }

    @Override
    protected void onBindItem(View view, int position, ChannelViewData channelViewData) {
        nameView.setText(channelViewData.getText());
        ImageEngine imageEngine = activity.getMainApp().getImageEngine();
        imageEngine.displayUri(activity, headView, Uri.parse(channelViewData.getDisplayName()), imageEngine.toRounded(activity, ContextCompat.getDrawable(activity, R.drawable.head_channel)));
        // Channels never show the ban icon, so it is hidden on every bind.
        banIcon.setVisibility(View.GONE);
    }

    @Override
    protected void initViews(View view) {
        headView = (ImageView) view.findViewById(R.id.iv_channel_head);
        nameView = (TextView) view.findViewById(R.id.tv_channel_name);
        banIcon = (ImageView) view.findViewById(R.id.banChatIv);
    }
}
