/*
 * Shows the images of one safe-chat channel in a grid with sticky headers. setActivity reads the
 * "hash_key" intent extra and posts a sub-command 71 request. The reply arrives as message type
 * 49, which hides the progress bar and either shows the empty layout or appends the images, groups
 * them under headers and notifies the adapter. The progress bar is visible from onCreateView until
 * that reply.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.SafeChatImageActivity;
import com.taltevan.adapter.ChatImageAdapter;
import com.taltevan.annotation.ViewLayoutId;
import com.taltevan.core.MessageHandlers;
import com.taltevan.misc.ScreenInfo;
import com.taltevan.objects.ChatImage;
import com.taltevan.processPM.PmRequest;
import com.taltevan.widget.stickygridheaders.StickyGridHeadersGridView;

import im.taltevan.R;

import java.util.ArrayList;

@ViewLayoutId(R.layout.safe_chat_img_view)
public class SafeChatImageView extends BaseView {

    private SafeChatImageActivity activity = null;
    private ProgressBar progressBar = null;
    private RelativeLayout noDataLayout = null;
    private StickyGridHeadersGridView gridView = null;
    private ChatImageAdapter adapter = null;
    /**
     * Accumulates every image received and is the list handed to ChatImageAdapter in onCreateView.
     */
    private ArrayList<ChatImage> images = null;
    /**
     * Distinct header names in first-seen order; an image's header id is its index in this list.
     */
    private ArrayList<String> headerNames = null;

    public static SafeChatImageView createWithActivity(BaseActivity activity) {
        SafeChatImageView view = new SafeChatImageView();
        view.setActivity(activity);
        return view;
    }

    @Override
    public void setActivity(BaseActivity activity) {
        super.setActivity(activity);
        this.activity = (SafeChatImageActivity) activity;
        // The channel hash key comes from the launching intent and is sent with sub-command 71 to
        // fetch that channel's images.
        String hashKey = this.activity.getIntent().getStringExtra("hash_key");
        sendImageRequest(baseActivity, hashKey);
        images = new ArrayList<>();
        headerNames = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        gridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.gv_content);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.noDataPageRl);
        ((ImageView) rootView.findViewById(R.id.noDataIv)).setImageResource(R.drawable.ic_no_image);
        ((TextView) rootView.findViewById(R.id.noDataTextTv)).setText(R.string.no_picture);

        adapter = new ChatImageAdapter(activity, images, 6);
        // The column count is the screen width divided by the pixel value returned for 150, plus
        // one. If that value is 450 on a 1080 px wide screen, 1080 / 450 = 2, giving 3 columns;
        // integer division drops any remainder.
        gridView.setNumColumns(activity.getWindowManager().getDefaultDisplay().getWidth() / ScreenInfo.dpToPxInt(150.0F, activity) + 1);
        gridView.setAdapter(adapter);

        setLoadingVisible(true);

        return rootView;
    }

    private void sendImageRequest(BaseActivity activity, String channelHashKey) {
        PmRequest request = PmRequest.createWithSubCmd(71);
        request.setHashKey(channelHashKey);
        activity.registerProcessMessage(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onHomeSelected();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void registerHandlers() {
        registerHandler(49, new MessageHandlers.MessageHandler() {
            @Override
            public void handleMessage(Message msg) {

                Bundle data = msg.getData();
                PmRequest pm = PmRequest.fromBundle(data);
                int subCmd = pm.getSubCMD();

                switch (subCmd) {
                    case 71:
                        // Loading stops on any sub-command 71 reply. A null or empty list shows
                        // the empty layout and leaves already shown images untouched.
                        setLoadingVisible(false);
                        ArrayList<ChatImage> imageList = pm.getChatImages();
                        if (imageList == null || imageList.size() == 0) {
                            setEmptyVisible(true);
                        } else {
                            setEmptyVisible(false);
                            images.addAll(imageList);
                            assignHeaderIds();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Recomputes ids for all images each time, including those from earlier replies, and ids stay
     * stable because headerNames persists. For combine() values "A", "B", "A" the ids are 0, 1, 0,
     * and each image also stores its header name.
     */
    private void assignHeaderIds() {
        for (ChatImage image : images) {

            String headerName = image.combine();

            if (!headerNames.contains(headerName)) {
                headerNames.add(headerName);
                image.setHeader_id(headerNames.size() - 1);
            } else {
                image.setHeader_id(headerNames.indexOf(headerName));
            }

            image.setHeader_name(headerName);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume, also tells the app's safe-chat fragment to refresh its adapter.
        activity.getMainApp().getSafeChatFragment().notifyAdapterChanged();
    }

    private void setEmptyVisible(boolean show) {
        noDataLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setLoadingVisible(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Public hook to redraw the grid; it is ignored until onCreateView has created the adapter.
     */
    public void refreshAdapter(){
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
}
