/*
 * Lists media folders sorted by name, each row showing the folder's name, its item count and a
 * thumbnail of one of its items. Thumbnails are requested from the app's shared FolderScanner with
 * pixelCallback. That callback draws a bitmap only while its path still matches the image view's
 * tag. A tap on a row becomes a folder position through a tag on the row layout and goes to the
 * folder listener. getFolder, not getItem, gives the folder at a position.
 */
package com.taltevan.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.FolderScanner;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.viewData.mediadata.MediaFolder;
import com.taltevan.viewData.mediadata.VideoItem;

import im.taltevan.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoFolderAdapter extends BaseAdapter {

    private List<MediaFolder> folders;
    private BaseActivity activity;
    private FolderScanner loader;

    public PhotoFolderAdapter(BaseActivity activity, List<MediaFolder> folders) {
        this.activity = activity;
        this.folders = folders;
        // Sorts the caller's list in place, so the list passed in is reordered too.
        // String.compareTo is case-sensitive, so "Zoo" sorts before "apple".
        Collections.sort(this.folders, new Comparator<MediaFolder>() {

            @Override
            public int compare(MediaFolder lhs, MediaFolder rhs) {
                return compareFolders(lhs, rhs);
            }

            public int compareFolders(MediaFolder f1, MediaFolder f2) {
                return f1.getName().compareTo(f2.getName());
            }

        });

        // The app's shared thumbnail scanner, as VideoAdapter uses, so no worker thread is left
        // behind by each adapter.
        loader = activity.getMainApp().getSettingsMgr().getThumbnailLoader();
        loader.start();
    }

    @Override
    public int getCount() {
        return folders == null ? 0 : folders.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null; callers use getFolder to reach the MediaFolder.
        return null;
    }

    public MediaFolder getFolder(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 文件夹点击事件监听
     */
    private FolderAdapter.OnFolderClickListener folderListener = null;

    public void setFolderListener(FolderAdapter.OnFolderClickListener folderListener) {
        this.folderListener = folderListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if (convertView == null) {
            holder = new FolderViewHolder();
            // Inflated with no parent, so the layout params on the XML root are not applied.
            convertView = View.inflate(activity, R.layout.photo_folder_item, null);

            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView_folder);
            holder.nameView = (TextView) convertView.findViewById(R.id.textView_folder_name);
            holder.countView = (TextView) convertView.findViewById(R.id.textView_folder_count);
            holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.cover);

            // Created once per row view. It reads the position from the tag refreshed on every
            // getView, so a recycled row reports its current folder.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof Integer && folderListener != null) {
                        int position = (Integer) tag;
                        folderListener.onFolderClick(position);
                    }
                }
            });

            convertView.setTag(holder);
        } else {

            holder = (FolderViewHolder) convertView.getTag();

        }

        MediaFolder mediaFolder = folders.get(position);
        holder.rowLayout.setTag(position);

        holder.countView.setText(String.format(activity.getString2(R.string.num_ge), mediaFolder.getItems().size()));
        holder.nameView.setText(mediaFolder.getName());

        if (mediaFolder.getItems().size() > 0) {

            // Sorts the folder's own item list in place on every bind, oldest modified date first.
            // After the sort, the first entry supplies the thumbnail.
            List videos = mediaFolder.getItems();
            Collections.sort(videos, new Comparator<VideoItem>() {

                @Override
                public int compare(VideoItem lhs, VideoItem rhs) {
                    return compareVideos(lhs, rhs);
                }

                public int compareVideos(VideoItem lhs, VideoItem rhs) {

                    // Only the sign of the difference is returned: dates 100 and 250 give -150,
                    // hence -1, so the first item sorts earlier.
                    long v = lhs.getModifiedDate() - rhs.getModifiedDate();
                    if (v == 0) {
                        return 0;
                    } else {
                        if (v < 0) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                }

            });

            // The item id is both the key passed to the loader and the view tag that pixelCallback
            // compares against.
            String path = ((VideoItem) videos.get(0)).getId();
            holder.imageView.setTag(path);
            loader.loadThumbnail(holder.imageView, activity.getMainApp(), path, pixelCallback);

        } else {
            // Clearing the bitmap stops a recycled row from still showing another folder's
            // thumbnail.
            holder.imageView.setImageBitmap(null);
            TaltevanLog.error("no images in bucket " + mediaFolder.getName());
        }

        return convertView;
    }

    private FolderScanner.ImageLoadCallback pixelCallback = new FolderScanner.ImageLoadCallback() {
        @Override
        public void onImageLoaded(ImageView iv, Bitmap bmp, Object... args) {
            // A null view or bitmap, and a path that no longer matches the tag, are only logged;
            // the view keeps what it showed.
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

    class FolderViewHolder {

        private ImageView imageView;
        private TextView nameView;
        private TextView countView;
        private RelativeLayout rowLayout = null;
    }
}
