/*
 * Mirrors a BaseImageOpt's selected-image map in a nine-cell grid, loading each key of the map as
 * a local file path through Universal Image Loader. Upload progress is kept in this adapter per
 * path and drawn over the cell; setProgress and refreshView both redraw through the inherited
 * refresh. One add cell follows the images until maxCount cells hold images.
 */
package com.taltevan.adapter.image;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltevan.activity.BaseActivity;
import com.taltevan.viewData.imageOpt.BaseImageOpt;
import com.taltevan.widget.nineGrid.NineGridAdapter;

import java.util.HashMap;

import im.taltevan.R;

/**
 * Grid of the pictures an image option has selected, each with its upload progress, followed by
 * an add cell while fewer than maxCount are chosen. Progress -1 marks a failed upload.
 */
public class ImageGridAdapter extends NineGridAdapter {
    private BaseActivity activity;
    private BaseImageOpt imageOpt;
    private final int maxCount;
    /**
     * Percent per path: a missing value or 100 and above hides the label, below 0 shows the
     * re-upload text, and anything else shows as, for example, "40%".
     */
    private final HashMap<String, Integer> progress = new HashMap<>();

    public ImageGridAdapter(BaseActivity activity, BaseImageOpt imageOpt, int maxCount) {
        this.activity = activity;
        this.imageOpt = imageOpt;
        this.maxCount = maxCount;
        refreshView();
    }

    /** Takes the option's current selection and redraws the grid. */
    public void refreshView() {
        if (imageOpt != null && imageOpt.getMediaData() != null) {
            // When the option or its media data is missing, images keeps the map it already had.
            images = imageOpt.getMediaData().getSelectedMap();
        }
        refresh();
    }

    public void setProgress(String path, int percent) {
        progress.put(path, percent);
        refresh();
    }

    @Override
    public int getCount() {
        int count = Math.min(images.size(), maxCount);
        // Example: maxCount 9 with 4 images gives 5 cells, the last one the add cell; 9 or more
        // images give 9 cells, no add cell, and images past the ninth are not shown.
        return count < maxCount ? count + 1 : count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.image_grid_item, parent, false);
        ImageView image = (ImageView) view.findViewById(R.id.iv_grid_image);
        TextView state = (TextView) view.findViewById(R.id.tv_grid_progress);
        // Positions at or past the image count can only be the add cell, since getCount adds at
        // most one.
        if (position < images.size()) {
            String path = images.keyAt(position);
            ImageLoader.getInstance().displayImage("file://" + path, image);
            Integer percent = progress.get(path);
            if (percent == null || percent >= 100) {
                state.setVisibility(View.GONE);
            } else {
                state.setVisibility(View.VISIBLE);
                state.setText(percent < 0 ? activity.getString(R.string.upload_fail_click_to_reupload) : percent + "%");
            }
        } else {
            image.setImageResource(R.drawable.friend_remark_pic_add);
            state.setVisibility(View.GONE);
        }
        return view;
    }

    public void release() {
        progress.clear();
        // With the option cleared, later refreshView calls no longer replace the images.
        imageOpt = null;
    }
}
