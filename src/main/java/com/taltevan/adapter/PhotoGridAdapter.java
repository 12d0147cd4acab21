/*
 * Displays local images in a grid with a selection checkbox and a GIF mark on each cell; the
 * column count and cell size follow the screen width. getView reuses a PhotoHolder per cell view.
 * The holder tags its views with the bound ImageItem, so click handlers set once at creation act
 * on the current item. Checkbox changes go through the PhotoSelectHolder's handler, which reports
 * the real checked state and triggers a foot bar refresh on the PhotoSelectView. Cover clicks
 * reach the OnItemClickListener with the item's current index, and a failed thumbnail load falls
 * back to the full image.
 */
package com.taltevan.adapter;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.ScreenInfo;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.channel.PhotoSelectHolder;
import com.taltevan.view.PhotoSelectView;
import com.taltevan.viewData.imageOpt.BaseImageOpt;
import com.taltevan.viewData.mediadata.ImageItem;
import com.taltevan.viewData.picker.PhotoSendConfig;
import com.taltevan.widget.checkbox.BaseImageCheckBox;
import com.taltevan.widget.checkbox.CheckChangeListener;
import com.taltevan.widget.checkbox.PhotoSelectImageCheckBox;

import im.taltevan.R;

import java.util.Hashtable;
import java.util.LinkedList;

public class PhotoGridAdapter extends BaseAdapter {

    /**
     * Static, so it is shared by every instance; each constructor replaces it with the app's image
     * options.
     */
    private static DisplayImageOptions displayOptions = null;
    /**
     * Built by the first instance that finds it null and reused by later ones.
     */
    private static ImageLoaderConfiguration loaderConfig = null;

    private LinkedList<ImageItem> items = null; //图片地址列表
    private BaseActivity activity = null;
    private PhotoSelectHolder objectManager = null;
    private PhotoSelectView photoSelectView = null;
    private OnItemClickListener itemClickListener = null;
    private ObjectList<View> viewRecycler = null;
    private ImageLoader imageLoader = null;
    /**
     * Maps a media path to the thumbnail path last bound for it. A failed thumbnail load reads it
     * to decide whether to fall back to the original.
     */
    private Hashtable<String, String> thumbnailPaths = null;

    public PhotoGridAdapter(BaseActivity activity, LinkedList<ImageItem> items) {
        this.items = items;
        viewRecycler = new ObjectList<>();
        thumbnailPaths = new Hashtable<>();
        this.activity = activity;
        // This holder's handler supplies the UI config read by each new PhotoHolder and carries
        // out selection toggles.
        objectManager = activity.getMainApp().getPhotoSelectHolder();
        imageLoader = ImageLoader.getInstance();
        displayOptions = activity.getMainApp().getImageOptions();

        if (loaderConfig == null) {
            loaderConfig = new ImageLoaderConfiguration.Builder(activity).threadPriority(3).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
        }
        // Initializes the loader with the shared configuration before any cell loads an image.
        imageLoader.init(loaderConfig);
    }

    /**
     * Must be set before a checkbox selection completes, because the selection callback refreshes
     * this view's foot bar without a null check.
     */
    public void setPhotoSelectView(PhotoSelectView view) {
        this.photoSelectView = view;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null, and getItemId returns 0, for every position; the cover click finds
        // positions through indexOfItem instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        PhotoHolder holder = null;

        if (convertView == null) {
            view = View.inflate(activity, R.layout.photo_item, null);
            holder = new PhotoHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PhotoHolder) view.getTag();
        }

        // Example: with a 1080 px wide display and dpToPxInt(150) giving 450, columnNums is 1080 /
        // 450 + 1 = 3 and each cell is 1080 / 3 = 360 px square. The +1 keeps at least one column
        // and makes each cell narrower than the 150 dp value in pixels.
        int widthPx = activity.getWindowManager().getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        // The parent must be the GridView; its column count is set again on every getView so that
        // it matches the current width.
        GridView gridView = (GridView) parent;
        int value = 150;
        int columnNums = widthPx / ScreenInfo.dpToPxInt(value, activity) + 1;
        int itemWidth = widthPx / columnNums;
        gridView.setNumColumns(columnNums);
        params.height = itemWidth;
        params.width = itemWidth;

        // The cover gets the same square size as the image.
        holder.imageView.setLayoutParams(params);
        holder.coverView.setLayoutParams(params);

        holder.bind(items.get(position));

        // Each view is appended once, when it is first inflated.
        if (convertView == null) {
            viewRecycler.add(view);
        }
        return view;
    }

    /**
     * Matches by reference, not equals, so only the exact object held in the list is found.
     * Returns -1 for a null item, a missing list or no match; the scan is linear in the list size.
     */
    public int indexOfItem(ImageItem item) {
        if (item == null || items == null) {
            return -1;
        }
        TaltevanLog.info("mirror_zh", "ImageGridAdapter:getIndex:150:size=" + items.size());
        for (int i = 0; i < items.size(); i++) {
            TaltevanLog.debug("mirror_zh", "ImageGridAdapter:getIndex:151:i=" + i);
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void notifyDataSetChanged() {
        // Refreshes the foot bar before the grid redraws, and only when a PhotoSelectView has been
        // set.
        if (photoSelectView != null) {
            photoSelectView.refreshFootBar();
        }
        super.notifyDataSetChanged();
    }

    private class PhotoHolder {
        private PhotoSelectImageCheckBox checkBox = null;
        private RelativeLayout checkBoxLayout = null;
        private ImageView imageView = null;
        private ImageView gifMark = null;
        private ImageView coverView = null;

        PhotoHolder(View v) {
            this.imageView = (ImageView) v.findViewById(R.id.imageView_photo);
            this.coverView = (ImageView) v.findViewById(R.id.cover);
            this.checkBox = (PhotoSelectImageCheckBox) v.findViewById(R.id.checkbox_select_item);
            this.checkBoxLayout = (RelativeLayout) v.findViewById(R.id.check_box_rl);
            this.gifMark = (ImageView) v.findViewById(R.id.gifMarkIv);


            // Read once per holder: whether the checkbox and its touch area show is fixed when the
            // cell view is created, and recycled views keep that choice.
            PhotoSendConfig config = (PhotoSendConfig) objectManager.getHandler().getUiParams();
            checkBox.setVisibility(config.getShowEdit()?View.VISIBLE:View.GONE);
            checkBoxLayout.setVisibility(config.getShowEdit()? View.VISIBLE:View.GONE);
            checkBox.setOnCheckChangeListener(new CheckChangeListener() {
                @Override
                public void onCheckChanged(BaseImageCheckBox box, boolean isChecked) {
                    // The item comes from the tag that bind sets, so this listener, created once
                    // per holder, acts on whatever item the cell shows now.
                    final ImageItem item = (ImageItem) (box.getTag());
                    BaseImageOpt.SelectionListener selectionListener = new BaseImageOpt.SelectionListener() {
                        @Override
                        public void onSelectionFinished() {
                            TaltevanLog.debug("mirror_zh", "Holder:onCheckedDataChangedFresh:181:");
                            photoSelectView.refreshFootBar();
                        }

                        @Override
                        public void onCheckedResult(boolean isSelected) {
                            TaltevanLog.debug("mirror_zh", "Holder:refreshCheckBoxState:187:");
                            // Puts the box in the state the handler reports, whatever the click
                            // had set.
                            box.setChecked(isSelected);
                        }
                    };
                    TaltevanLog.info("mirror_zh", "Holder:onCheckedChanged:190:item=" + item.toString());
                    // Selection is keyed by the media path, and the handler reports back through
                    // the listener above.
                    objectManager.getHandler().toggleSelection(item.getMediaPath(), isChecked, selectionListener);
                }
            });

            checkBoxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // callOnClick exists from API level 15; on older versions a tap on the
                    // surrounding layout does nothing.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                        checkBox.callOnClick();
                    }
                }
            });

            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the position up again at click time, so the index passed on reflects
                    // the list as it is now. The click is dropped when the item is no longer found
                    // or no listener is set.
                    ImageItem item = (ImageItem) coverView.getTag();
                    int index = indexOfItem(item);
                    if (index != -1 && itemClickListener != null) {
                        itemClickListener.onItemClick(item, index);
                    }
                }
            });
        }

        void bind(ImageItem item) {
            // The checkbox and cover carry the ImageItem, while the image view carries the media
            // path that the thumbnail failure handler reads back. The checked state mirrors the
            // item's stored selection.
            checkBox.setTag(item);
            coverView.setTag(item);
            imageView.setTag(item.getMediaPath());
            checkBox.setChecked(item.isSelected());
            loadThumbnail(item);
        }

        void loadThumbnail(ImageItem item) {
            String path = item.getMediaPath();
            String thumbnail = item.getThumbnailPath();

            //显示小块的gif标志
            boolean isGifPhoto = false;
            if (path != null) {
                // The GIF mark follows the media path when there is one, otherwise the thumbnail
                // path. For example, "a.GIF" counts, because the check lowercases first.
                isGifPhoto = path.toLowerCase().endsWith(".gif");
            } else if (thumbnail != null) {
                isGifPhoto = thumbnail.toLowerCase().endsWith(".gif");
            }
            gifMark.setVisibility(isGifPhoto ? View.VISIBLE : View.GONE);

            // With no thumbnail the original file is loaded directly; this listener only overrides
            // callbacks with empty bodies.
            if (thumbnail == null || thumbnail.length() == 0) {
                //1.直接加载图片
                imageLoader.displayImage("file://" + path, imageView, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason f) {
                    }
                });
            } else {
                //2.加载缩略图地址
                thumbnailPaths.put(path, thumbnail);
                // The path-to-thumbnail entry is recorded before this load, so the failure handler
                // can tell which load failed.
                imageLoader.displayImage("file://" + thumbnail, imageView, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason f) {
                        String path = (String) view.getTag();
                        //如果不替换，会无限循环
                        if (path != null && path.length() != 0
                                && ("file://" + thumbnailPaths.get(path)).equals(s)) {
                            //原始路径
                            imageLoader.displayImage("file://" + path, imageView, displayOptions);
                        }
                    }
                });
            }
        }
    }

    //传入item以及位置进行回调
    public interface OnItemClickListener {
        /**
         * Receives the tapped item and the index that indexOfItem found for it.
         */
        void onItemClick(ImageItem item, int position);
    }
}
