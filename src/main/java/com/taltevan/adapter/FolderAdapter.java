/*
 * Shows media folders as a list of rows, each with a cover image, the folder name and its item
 * count. Clicks on a cover are reported by position to an OnFolderClickListener. The constructor
 * sorts the caller's folder list in place and sets up the shared image loader. getView sorts each
 * folder's items newest first and uses the first one as the cover. It loads the thumbnail when one
 * exists and falls back to the full image if the thumbnail fails.
 */
package com.taltevan.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.FolderScanner;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.viewData.mediadata.ImageItem;
import com.taltevan.viewData.mediadata.MediaFolder;
import com.taltevan.viewData.mediadata.MediaItem;

import im.taltevan.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class FolderAdapter extends BaseAdapter {
    private List<MediaFolder> folders;
    /**
     * Maps each cover's media path to the thumbnail path requested for it. The failure callback
     * reads this map to check that a failed load still belongs to the view.
     */
    private Hashtable<String, String> coverPaths;
    private BaseActivity activity;
    private ImageLoader imageLoader;
    private OnFolderClickListener folderListener = null;
    
    /**
     * These are static, so all adapters share them. displayOptions is replaced on every
     * construction, while loaderConfig is built only once.
     */
    private static DisplayImageOptions displayOptions = null;
    private static ImageLoaderConfiguration loaderConfig = null;    

    public void setFolderListener(OnFolderClickListener listener) {
        this.folderListener = listener;
    }
    
    public FolderAdapter(BaseActivity activity, List<MediaFolder> folders) {
        this.activity = activity;
        this.folders = folders;
        coverPaths = new Hashtable<String, String>();

        // 对文件夹进行排序："-1" 排在最前，其次是 Camera，其余按名字排序
        Collections.sort(folders, new Comparator() {
            @Override
            public int compare(Object arg0, Object arg1) {
                return compare((MediaFolder) arg0, (MediaFolder) arg1);
            }

            // Gives a folder its priority from its bucket id and name: 0 when the bucket id is
            // "-1", otherwise 1 when the name is "Camera", otherwise 1000. If either value is
            // null, the result is 1000.
            private int compare(String o1, String o2) {
                int result = 1000;
                if (o2 == null || o1 == null) {
                    return result;
                }

                if (o1.equals("-1")) {
                    result = 0;
                } else if (o2.equals("Camera")) {
                    result = 1;
                }
                return result;
            }

            public int compare(MediaFolder o1, MediaFolder o2) {
                int comp1 = compare(o1.getBucketId(), o1.getName());
                int comp2 = compare(o2.getBucketId(), o2.getName());
                
            	// When both folders score 1000, they are ordered by name. Otherwise the scores are
            	// subtracted. For example, a "-1" bucket against a Camera folder gives 0 - 1 = -1,
            	// so the "-1" bucket comes first. A Camera folder against any other folder gives 1
            	// - 1000 = -999, so Camera comes before the rest.
            	return comp1 == 1000 && comp2 == 1000 ? 
            			o1.getName().compareTo(o2.getName()) : 
            			comp1 - comp2;
            }
        });
        new FolderScanner().start();
        imageLoader = ImageLoader.getInstance();
        displayOptions = activity.getMainApp().getImageOptions();
        if (loaderConfig == null) {
            loaderConfig = new ImageLoaderConfiguration.Builder(activity).threadPriority(3).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs().build();
        }
        this.imageLoader.init(loaderConfig);
    }


    @Override
    public int getCount() {
        return (folders != null) ? folders.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null. Callers get the folder at a position from getFolder instead.
        return null;
    }
    
    public MediaFolder getFolder(int position) {
    	return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    class FolderHolder {
        private ImageView coverView;
        private TextView nameView;
        private TextView countView;
        private RelativeLayout coverLayout = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderHolder holder = null;
        if (convertView == null) {
            holder = new FolderHolder();
            convertView = View.inflate(activity, R.layout.photo_folder_item, null);
            holder.coverView = (ImageView) convertView.findViewById(R.id.imageView_folder);
            holder.nameView = (TextView) convertView.findViewById(R.id.textView_folder_name);
            holder.countView = (TextView) convertView.findViewById(R.id.textView_folder_count);
            holder.coverLayout = (RelativeLayout) convertView.findViewById(R.id.cover);
            
            // The listener is attached once, when the row is created. The position it reports is
            // read from the layout's tag, which is reset on every bind, so recycled rows report
            // their current position.
            holder.coverLayout.setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
                    Object obj = v.getTag();
                    if (obj != null && (obj instanceof Integer) && FolderAdapter.this.folderListener != null) {
                        int position = (Integer) obj;
                        FolderAdapter.this.folderListener.onFolderClick(position);
                    }
    			}
            });
            convertView.setTag(holder);
        } else {
            holder = (FolderHolder) convertView.getTag();
        }
        holder.coverLayout.setTag(position);

        
        final MediaFolder mediaFolder = folders.get(position);
        
        holder.countView.setText(String.format(activity.getString2(R.string.digital_zhang), 
        		mediaFolder.getItems().size()));
        holder.nameView.setText(mediaFolder.getName());
        
        // Only folders of type 0 get a cover loaded from their items. Other types are logged.
        if (mediaFolder.getItems().size() > 0) {
            // TODO: 添加对于视频的类型。
            if (mediaFolder.getType() != 0) {
                TaltevanLog.error("mirror_zh", "ImageBucketAdapter:getView:202: error!!! type = " + mediaFolder.getType());
            } else {
                List mediaItems = mediaFolder.getItems();
                // This sorts the folder's own item list in place on each bind, with the largest
                // add time first. Items are cast to ImageItem, so every item must be one.
                Collections.sort(mediaItems, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compare((MediaItem) arg0, (MediaItem) arg1);
                    }

                    public int compare(MediaItem o1, MediaItem o2) {
                        ImageItem i1 = (ImageItem) o1;
                        ImageItem i2 = (ImageItem) o2;
                        if (i1.getAddTime() == i2.getAddTime()) {
                            return 0;
                        } else if (i1.getAddTime() > i2.getAddTime()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                });
                // After the sort, index 0 is the newest item, and it becomes the cover.
                ImageItem coverInfo = (ImageItem) mediaItems.get(0);

                String thumb = coverInfo.getThumbnailPath();
                String path = coverInfo.getMediaPath();

                // The view's tag holds the media path of the cover it is meant to show. The
                // failure callback reads this tag.
                holder.coverView.setTag(path);
                if (thumb == null || thumb.length() == 0) {
                    this.imageLoader.displayImage("file://" + path, holder.coverView, displayOptions, 
                    		new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

        				@Override
        				public void onLoadingFailed(String imageUri, View view,
        						FailReason failReason) {
        				}
        				
        			});
                } else {
                    // This records which thumbnail was requested for this media path, so a failed
                    // load can be matched to it.
                    this.coverPaths.put(path, thumb);
                    final FolderHolder holderRef = holder;
                    this.imageLoader.displayImage("file://" + thumb, holder.coverView, displayOptions,
                            new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

                				@Override
                				public void onLoadingComplete(
                						String imageUri, View view,
                						Bitmap loadedImage) {
                					}

                				@Override
                				public void onLoadingFailed(
                						String imageUri, View view,
                						FailReason failReason) {
                					// 缩略图加载失败时改为加载原图
                					String key = (String) view.getTag();
                                    if (key != null && key.length() != 0) {
                                        String cmpPath = "file://" + coverPaths.get(key);
                                        // Falls back to the full image only if the failed URI is
                                        // still the thumbnail requested for the path now tagged on
                                        // the view. If the row was rebound to another folder in
                                        // the meantime, the stale failure is ignored.
                                        if (cmpPath.equals(imageUri)) {
                                            imageLoader.displayImage("file://" + key, holderRef.coverView,
                                                    displayOptions);
                                        }
                                    }
                				}

                				@Override
                				public void onLoadingStarted(
                						String imageUri, View view) {
                				}
                    	
        			});
                }
            }
        } else {
            // A folder with no items shows an empty cover.
            holder.coverView.setImageBitmap(null);
            TaltevanLog.error("no images in bucket " + mediaFolder.getName());
        }
        return convertView;
    }

    public interface OnFolderClickListener {
        public void onFolderClick(int position);
    }
}
