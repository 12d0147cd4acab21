/*
 * Shows images full screen in a swipeable pager, starting at a given index, with an "n/m" position
 * label. create picks the source list: the given attachment ids when they are present and the
 * images are not chat images, and otherwise the image URL list of the app's ChatImageLoader. The
 * pager adapter receives that list, and a page-change listener keeps the label in step with
 * swipes.
 */
package com.taltevan.view;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.ImagePagerFromAllImgAdapter;
import com.taltevan.annotation.ViewLayoutId;

import im.taltevan.R;

import java.util.ArrayList;

/**
 * Full-screen swipe through images on black, starting at one index: the chat images the
 * ChatImageLoader holds (is_chat_img), or the given attachment file ids. The position shows as
 * "n/m".
 */
@ViewLayoutId(R.layout.image_preview_view)
public class ImagePreviewView extends BaseView {

    private int imageIndex = 0;
    private ArrayList<String> images = new ArrayList<String>();
    private TextView indexText = null;

    public static ImagePreviewView create(BaseActivity activity, int imageIndex, boolean isChatImg,
                                          ArrayList<String> attachFileIds, int fromType) {
        ImagePreviewView view = new ImagePreviewView();
        view.setActivity(activity);
        view.imageIndex = imageIndex;
        // A null id list falls back to the chat images even when isChatImg is false.
        if (attachFileIds != null && !isChatImg) {
            view.images = attachFileIds;
        } else {
            view.images = activity.getMainApp().getChatImageLoader().getImageUrls();
        }
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.vp_image_preview);
        indexText = (TextView) rootView.findViewById(R.id.tv_image_index);
        pager.setAdapter(new ImagePagerFromAllImgAdapter(baseActivity, images));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Clamps the start index. With 5 images, 9 becomes 4 and -2 becomes 0. With no images, min
        // gives -1 and max turns it into 0.
        int start = Math.max(0, Math.min(imageIndex, images.size() - 1));
        pager.setCurrentItem(start, false);
        // The listener is not called for the starting position when it is already current (index
        // 0), so the label is set here.
        showIndex(start);
        return rootView;
    }

    private void showIndex(int position) {
        // Position 2 of 5 images reads "3/5". An empty list shows an empty label instead of "1/0".
        indexText.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
    }
}
