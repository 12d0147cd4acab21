/*
 * Shows videos as a grid of thumbnails with names and select boxes, and keeps the selection in the
 * shared SettingsMgr rather than in the adapter. Each checkbox change adds or removes its video
 * through SettingsMgr after a limit check set by mode: in mode 3 the app's common max count and
 * max file size, otherwise nine videos. Thumbnails come from SettingsMgr's shared FolderScanner.
 * notifyDataSetChanged first asks the owning activity to refresh its selected count when a select
 * view is set.
 */
package com.taltevan.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.activity.webdisk.FileSelectVideoSelectActivity;
import com.taltevan.misc.FolderScanner;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objmgr.channel.SettingsMgr;
import com.taltevan.view.webdisk.FileSelectVideoSelectView;
import com.taltevan.viewData.mediadata.VideoItem;
import com.taltevan.widget.checkbox.BaseImageCheckBox;
import com.taltevan.widget.checkbox.CheckChangeListener;
import com.taltevan.widget.checkbox.PhotoSelectImageCheckBox;

import im.taltevan.R;

import java.io.File;
import java.util.ArrayList;

// 选择视频界面的底层adapter
// 通过继承BaseAdapter，实现自定义adapterView的功能
public class VideoAdapter extends BaseAdapter {

    // 当前activity
    private BaseActivity activity;
    // 视频素材列表
    private ArrayList<VideoItem> videos = null;
    // 已选视频的管理者：SettingsMgr
    private SettingsMgr objectManager = null;
    // 缩略图的装载器
    private FolderScanner loader = null;
    // 选择模式：1 时隐藏选中框，3 时检查文件数目和大小上限
    private int mode = 0;
    // 视频选择界面的view
    private FileSelectVideoSelectView selectView = null;

    public VideoAdapter(BaseActivity activity, ArrayList<VideoItem> videos, int mode) {

        this.videos = videos;
        this.activity = activity;
        this.objectManager = this.activity.getMainApp().getSettingsMgr();
        this.loader = objectManager.getThumbnailLoader();
        this.mode = mode;

    }

    public void setSelectView(FileSelectVideoSelectView selectView) {
        this.selectView = selectView;
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives null and 0 for every position; the checkbox tag carries the video instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        VideoViewHolder holder;

        // 如果holder不存在，则新建解析adapterView布局
        if (convertView == null) {
            holder = new VideoViewHolder();

            convertView = View.inflate(activity, R.layout.video_item, null);

            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView_video);
            holder.titleView = (TextView) convertView.findViewById(R.id.textView_video);
            // The change listener is attached once, when the row view is created, and reused for
            // every video the row later shows.
            holder.bindCheckBox((PhotoSelectImageCheckBox) convertView.findViewById(R.id.checkbox_select_item));
            convertView.setTag(holder);

        }
        // 从缓存的holder中获取
        else {
            holder = (VideoViewHolder) convertView.getTag();
        }

        // 设置holder绑定的视频、名称和缩略图
        VideoItem video = videos.get(position);

        // item and the checkbox tag both get the same video here. The listener takes the video
        // from the tag and the file size from item.
        holder.item = video;

        if (holder.item.isSelected()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.checkBox.setTag(video);
        holder.checkBox.setVisibility(this.mode == 1 ? View.GONE : View.VISIBLE);
        holder.titleView.setText(video.getVideoName());
        holder.imageView.setTag(video.getMediaPath());
        loader.loadThumbnail(holder.imageView, activity.getMainApp(), video.getId(), imageCallback);

        return convertView;
    }

    private FolderScanner.ImageLoadCallback imageCallback = new FolderScanner.ImageLoadCallback() {
        @Override
        public void onImageLoaded(ImageView iv, Bitmap bmp, Object... args) {
            // A null bitmap or a tag mismatch is only logged, and the view keeps its current
            // image.
            if (iv != null && bmp != null) {
                String path = (String) args[0];
                if (path != null && path.equals(iv.getTag())) {
                    iv.setImageBitmap(bmp);
                } else {
                    TaltevanLog.error("callback, bmp not match");
                }
            } else {
                TaltevanLog.error("callback, bmp null");
            }
        }
    };

    /**
     * 重写覆盖notifyDataSetChanged方法，从而更新选中的项及相应的控制器
     */
    @Override
    public void notifyDataSetChanged() {
        // Whenever a select view is set, the activity must be a FileSelectVideoSelectActivity, or
        // the cast throws ClassCastException. The count is refreshed before the base class
        // notifies observers.
        if (this.selectView != null) {
            ((FileSelectVideoSelectActivity) this.activity).refreshSelectedCount();
        }

        super.notifyDataSetChanged();
    }

    /**
     * 视频项的holder，内部控制视频的选择
     */
    class VideoViewHolder {

        // bitmap快照ImageView
        private ImageView imageView;
        // 视频名称
        private TextView titleView;
        // 封面上选中框
        private PhotoSelectImageCheckBox checkBox;
        // 当前的视频素材
        private VideoItem item = null;

        // 绑定封面上的选中框，确定选择或返回
        void bindCheckBox(PhotoSelectImageCheckBox checkBox) {

            this.checkBox = checkBox;

            // 封面上选中框的监听器，监听是否被选中
            this.checkBox.setOnCheckChangeListener(new CheckChangeListener() {

                // 选中回调
                @Override
                public void onCheckChanged(BaseImageCheckBox v, boolean checked) {

                    VideoItem video = (VideoItem) v.getTag();

                    // A refused check clears the box and returns before addSelected.
                    if (checked) {
                        // Both limits use >=: with a max count of 5, the fifth selection is
                        // accepted and the sixth refused.
                        if (mode == 3) {
                            // 超过选择总数数目上限
                            if (objectManager.getSelectedCount() >= activity.getMainApp().getCommonData()
                                    .getMaxCount()) {
                                activity.showToast(activity.getString2(R.string.file_count_over_limit));
                                checkBox.setChecked(false);
                                return;
                            }

                            // The file length is in bytes and is compared directly with the common
                            // data's max size.
                            File file = new File(item.getMediaPath());
                            // 发送文件过大
                            if (file.length() > activity.getMainApp()
                                    .getCommonData().getMaxSize()) {
                                activity.showToast(activity.getString2(R.string.file_size_over_limit));
                                checkBox.setChecked(false);
                                return;
                            }
                        } else {
                            // Example: with 9 videos already selected, a tenth check is refused
                            // with the one_time_max_n_video toast.
                            if (objectManager.getSelectedCount() >= 9) {
                                // 视频选择，只能选择9个
                                checkBox.setChecked(false);
                                activity.showFormattedToast(R.string.one_time_max_n_video, 9);
                                return;
                            }
                        }
                        objectManager.addSelected(video);
                    } else {
                        // Unchecking always removes the video, with no limit check.
                        objectManager.removeSelected(video);
                    }
                }
            });
        }
    }

}
