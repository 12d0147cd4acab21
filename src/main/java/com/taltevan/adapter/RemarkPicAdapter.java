/*
 * Fills a nine-cell picture grid for a friend's remark: first the entries of removeCallback, then
 * the selected images, then an add cell, capped at maxCount cells. A PicHolder is reused per cell
 * view and remembers the key it shows. Its delete button removes that key from whichever map holds
 * it and refreshes, and its result view retries a failed upload. refresh reloads the images map
 * from the photo select handler's current selection. updateUploadingImageView rebinds a single
 * cell in place, and release drops the activity and loader references.
 */
package com.taltevan.adapter;

import android.annotation.SuppressLint;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.taltevan.activity.BaseActivity;
import com.taltevan.core.FileUtils;
import com.taltevan.misc.ImageFileUtils;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.channel.PhotoSelectHolder;
import com.taltevan.processPM.MediaUploadTask;
import com.taltevan.viewData.mediadata.MediaItem;
import com.taltevan.widget.nineGrid.NineGridAdapter;

import im.taltevan.R;

import java.io.File;

/**
 * 朋友备注信息中 添加多图的Adapter
 */
public class RemarkPicAdapter extends NineGridAdapter {

    private BaseActivity activity = null;
    /**
     * Entries shown ahead of the images, with each value used as the image uri; the delete handler
     * treats keys starting with "local/" as belonging here.
     */
    private IndexedMap<String,String> removeCallback = null;
    private ImageLoader imageLoader = null;
    private PhotoSelectHolder objectManager = null;
    private DisplayImageOptions imageOptions = null;
    private int maxCount;

    /**
     * @param maxCount 图片的最大个数
     */
    public RemarkPicAdapter(BaseActivity activity, IndexedMap<String, String> removeCallback,
                        IndexedMap<String, MediaItem> images, int maxCount) {
        this.activity = activity;
        this.maxCount = maxCount;
        this.removeCallback = removeCallback;

        objectManager = activity.getMainApp().getPhotoSelectHolder();
        this.images = images;
        imageLoader = ImageLoader.getInstance();
        imageOptions = activity.getMainApp().getImageOptions();

        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(activity).threadPriority(3).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();

        imageLoader.init(config);
    }

    @Override
    public int getCount() {
        // Example: if super.getCount() is 3 and removeCallback holds 2 entries, count is 3 + 1 + 2
        // = 6, the extra 1 being the add cell. With maxCount 5 the grid shows 5 cells, and the add
        // cell at position 5 is cut off.
        int count =  super.getCount() + 1 + removeCallback.size();
        TaltevanLog.trace("realTimeVoice ","测试 ModifyRemarkNamePicAdapter(getCount) :count= "+ count);
        if (count >= maxCount) {
            return maxCount;
        } else {
            return count;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PicHolder holder;
        View view;
        if (convertView == null) {
            view = activity.getLayoutInflater().inflate(R.layout.layout_friend_remark_info_item, null);
            holder = new PicHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PicHolder) view.getTag();
        }

        TaltevanLog.trace("realTimeVoice ","测试 ModifyRemarkNamePicAdapter(createView) : post="+ position+",size="+images);
        //绑定数据
        int addIndex = removeCallback.size() + images.size();
        if (position < addIndex) {
            if (position < removeCallback.size()) {
                String localName = removeCallback.keyAt(position);
                holder.bind(localName ,removeCallback.valueAt(position));
            } else {
                int index = position - removeCallback.size();
                // Image cells pass their key as both path and uri, so the key is the uri that is
                // loaded and checked for upload failure.
                holder.bind(images.keyAt(index), images.keyAt(index));
            }
        } else if (position == addIndex) {
            //如果是最后一个
            holder.showAddButton();
        }

        return view;
    }

    public void updateUploadingImageView(String localMediaPath, String mediaPath) {
        if (images.containsKey(localMediaPath)) {
            // Uses the same layout as getView: removeCallback cells come first, so an image's cell
            // is offset by their count.
            int position = removeCallback.size()+images.indexOfKey(localMediaPath);
            TaltevanLog.trace("realTimeVoice ","测试 ModifyRemarkNamePicAdapter(updateUploadingImageView) :position= "+ position);
            // Nothing is rebound when the grid has no view at that position or the view has no
            // holder.
            View view = gridView.getItemView(position);
            if (view != null) {
                PicHolder holder = (PicHolder) view.getTag();
                if (holder != null) {
                    holder.bind(localMediaPath, mediaPath);
                }
            }
        }
    }

    @Override
    public void refresh() {
        // The album hands the handler a new selection object; the grid shows that one.
        images = objectManager.getHandler().getMediaData().getSelectedMap();
        super.refresh();
    }

    private class PicHolder {

        private ImageView deleteIcon = null;
        private ImageView detailIcon = null;

        private TextView resultText = null;
        private View resultView = null;
        /**
         * Key of the entry this cell shows. bind sets it and both click handlers read it;
         * showAddButton leaves it unchanged.
         */
        private String path =null;

        private PicHolder(View view) {
            deleteIcon = (ImageView) view.findViewById(R.id.deleteIv);
            detailIcon = (ImageView) view.findViewById(R.id.detailIv);
            resultText = (TextView) view.findViewById(R.id.resultTv);
            resultView = view.findViewById(R.id.resultView);

            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keys beginning with "local/" belong to removeCallback; any other key is
                    // taken out of images and its MediaItem is unselected.
                    if (path.startsWith("local/")) {
                        removeCallback.remove(path);
                    } else {
                        MediaItem item = images.remove(path);
                        if(item != null){
                           item.setSelected(false);
                        }
                    }
                    // refresh replaces images with the handler's current selection and redraws the
                    // grid from it.
                    refresh();//刷新
                }
            });

            resultView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the key up in images, so this handler expects an image cell's key; the
                    // retry works from that item's media path on disk.
                    String realMediaPath = images.get(path).getMediaPath();
                    File file = new File(realMediaPath);
                    if (file.isFile() && file.exists()) {
                        if (ImageFileUtils.isGif(file)) {
                            activity.showToastRes(R.string.not_support_gif_upload_remark);
                        } else {
                            //如果上传失败，则尝试重新发送
                            if (activity.checkNetwork(true)) {
                                // The task carries this one file path and is registered with the
                                // activity. The path is then marked pending in the handler, and
                                // the cell text switches to the uploading message.
                                MediaUploadTask task = MediaUploadTask.create(6);
                                task.setFilePaths(new String[]{realMediaPath});
                                activity.registerProcessMessage(task);
                                //设置为上传中
                                objectManager.getHandler().addPendingPath(realMediaPath);
                                resultText.setText(R.string.image_is_uploading_please_wait);
                            }
                        }
                    } else {
                        activity.showToastRes(R.string.file_is_inexist);
                    }
                }
            });
        }

        void bind(String path, String uri) {
            this.path = path;
            String realUri = null;
            if (FileUtils.isLocalPath(uri)) {
                realUri = "file://" + uri;
            } else {
                realUri = uri;
            }

            // Upload failure is looked up by uri. INVISIBLE hides the retry overlay while keeping
            // its layout space.
            if (objectManager.getHandler().isUploadFailed(uri)) {
                resultView.setVisibility(View.VISIBLE);
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(R.string.upload_fail_click_to_reupload);
            } else {
                resultView.setVisibility(View.INVISIBLE);
                resultText.setVisibility(View.INVISIBLE);
            }

            imageLoader.displayImage(realUri, detailIcon, imageOptions);
            // Shown again here because showAddButton hides it, and the cell may be recycled.
            deleteIcon.setVisibility(View.VISIBLE);
        }

        /**
         * Sets the add drawable directly and hides the delete and retry views.
         */
        void showAddButton() {
            detailIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.friend_remark_pic_add));
            deleteIcon.setVisibility(View.INVISIBLE);

            resultView.setVisibility(View.INVISIBLE);
            resultText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears the activity and image loader references. Every cell bind and click needs them, so
     * the adapter must not be used afterwards.
     */
    public void release(){
        this.activity = null;
        this.imageLoader = null;
        this.imageOptions = null;
    }
}
