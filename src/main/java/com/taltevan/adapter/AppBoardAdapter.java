/*
 * Feeds a ViewPager the banner pages. Each page is a new ImageView built in instantiateItem, sized
 * from the constructor's width and height, cropped to fill, and filled asynchronously by Universal
 * Image Loader from the board's small image url. destroyItem removes it again. The page object is
 * the view itself, which isViewFromObject relies on.
 */
package com.taltevan.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltevan.activity.BaseActivity;
import com.taltevan.objects.BoardImage;

import java.util.List;

/**
 * Pages of the app screen's banner: one board image each, sized to the board.
 */
public class AppBoardAdapter extends PagerAdapter {
    private final BaseActivity activity;
    /**
     * May be null, which counts as zero pages. The list is stored by reference, so later changes
     * to it appear once the pager is notified.
     */
    private final List<BoardImage> boards;
    private final int width;
    private final int height;

    public AppBoardAdapter(BaseActivity activity, List<BoardImage> boards, int width, int height) {
        this.activity = activity;
        this.boards = boards;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getCount() {
        return boards == null ? 0 : boards.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(activity);
        // A width or height of zero or less means match the parent in that direction; for example,
        // 720 by 0 gives a page 720 pixels wide and full height.
        view.setLayoutParams(new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        BoardImage board = boards.get(position);
        // The board's name becomes the description read out by accessibility services.
        view.setContentDescription(board.getName());
        ImageLoader.getInstance().displayImage(board.getSmallUrl(), view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Pages are rebuilt when the board list changes. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
