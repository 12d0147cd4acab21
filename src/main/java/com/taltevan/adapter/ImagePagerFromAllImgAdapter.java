/*
 * Feeds a ViewPager one page per image string. Each page is a fresh ImageView, fit-centred and
 * loaded through Universal Image Loader; it is added to the container and returned as the page's
 * own key, and destroyItem removes it. clearCache is static and empties the loader's shared memory
 * cache.
 */
package com.taltevan.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltevan.activity.BaseActivity;

import java.util.ArrayList;

/**
 * Pages of the chat's images (urls or local paths), one full-screen image each.
 */
public class ImagePagerFromAllImgAdapter extends PagerAdapter {
    private final BaseActivity activity;
    private final ArrayList<String> images;

    public ImagePagerFromAllImgAdapter(BaseActivity activity, ArrayList<String> images) {
        this.activity = activity;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.images = images == null ? new ArrayList<String>() : images;
    }

    /** Drops the decoded images kept in memory. */
    public static void clearCache() {
        // Before the loader is initialized there is nothing to clear, so the call is skipped.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String image = images.get(position);
        ImageLoader.getInstance().displayImage(image.contains("://") ? image : "file://" + image, view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
