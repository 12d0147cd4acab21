package com.taltevan.misc;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;
import com.taltevan.viewData.mediadata.ImageItem;
import com.taltevan.viewData.mediadata.MediaFolder;
import com.taltevan.viewData.mediadata.VideoItem;

import java.util.HashMap;

/**
 * 专辑辅助类
 */
public class AlbumUtil
{
    /**
     * 得到专辑里的图片信息
     * @param thumbnailsMap 图片id到缩略图路径的映射
     * @return 以bucket_id为键的图片专辑
     */
    @NonNull
    public static HashMap<String, MediaFolder> getImageItems(ContentResolver contentResolver, HashMap<String, String> thumbnailsMap)
    {
        // Stays empty, never null, when the query returns no cursor or no rows.
        HashMap<String, MediaFolder> result = new HashMap<>();

        String[] Media_PROJECTION = { MediaStore.Audio.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.PICASA_ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED };
        // The selection keeps only rows whose DATA path contains a dot, such as paths with a file
        // extension; no sort order is passed, so rows come in the provider's default order.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Media_PROJECTION, MediaStore.Images.Media.DATA + "  LIKE '%.%' ", null, null);
        if (cursor != null)
        {
            // Rows are walked from the last back to the first with moveToPrevious, so an empty
            // cursor skips the loop but still reaches close().
            if (cursor.moveToLast())
            {
                // Column indexes are looked up once, before the loop, and reused for every row;
                // getColumnIndexOrThrow throws for a missing column instead of returning -1.
                int mediaIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                int mediaDataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int mediaSizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                int bucketDisplayNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int addedTimeIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
                int modifyTimeIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);

                do
                {
                    String mediaId = cursor.getString(mediaIdIndex);
                    String mediaPath = cursor.getString(mediaDataIndex);
                    long size = cursor.getLong(mediaSizeIndex);
                    String bucketName = cursor.getString(bucketDisplayNameIndex);
                    String bucketId = cursor.getString(bucketIdIndex);
                    int addTime = (int) cursor.getLong(addedTimeIdIndex);
                    int modifyTime = (int) cursor.getLong(modifyTimeIdIndex);
                    // A row is kept only when it has a bucket id to group by and its path passes
                    // FileUtils.fileExists; other rows are skipped without notice.
                    if (!TextUtils.isEmpty(bucketId) && FileUtils.fileExists(mediaPath))
                    {
                        //图像信息实体类
                        ImageItem imageItem = new ImageItem();
                        imageItem.setMediaPath(mediaPath);
                        imageItem.setAddTime(addTime);
                        // The thumbnail map is keyed by image id as a string, the same form
                        // getThumbnailPaths builds; an image with no thumbnail row gets null here.
                        imageItem.setThumbnailPath(thumbnailsMap.get(mediaId));
                        imageItem.setModifiedDate(modifyTime);
                        imageItem.setSize(size);

                        //图片专辑
                        MediaFolder mediaFolder = result.get(bucketId);
                        // The first image seen for a bucket creates its folder, named from that
                        // row's BUCKET_DISPLAY_NAME and given 0 as the second constructor argument
                        // (video folders use 1); later images of the bucket reuse it.
                        if (mediaFolder == null)
                        {
                            //新建图片专辑
                            mediaFolder = new MediaFolder(bucketId, 0);
                            //初始化专辑名
                            mediaFolder.setName(bucketName);
                            //放入map
                            result.put(bucketId, mediaFolder);
                        }
                        //放入该图片专辑的图片列表
                        mediaFolder.getMediaItems().put(imageItem.getMediaPath(), imageItem);
                    }
                }
                while (cursor.moveToPrevious());

            }
            cursor.close();
        }
        return result;
    }

    /**
     * 获取图片对应的缩略图路径
     * @return 图片id到缩略图路径的映射，查询失败时为null
     */
    @Nullable
    public static HashMap<String, String> getThumbnailPaths(ContentResolver contentResolver)
    {
        // Starts as an empty map, so a query with no rows returns an empty map while a null cursor
        // returns null.
        HashMap<String, String> result;
        result = new HashMap<>();

        String[] info = { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };

        Cursor cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, info, null, null, null);
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                int imageIdIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

                do
                {
                    int imageId = cursor.getInt(imageIdIndex);
                    String path = cursor.getString(dataIndex);
                    // IMAGE_ID is read as an int and turned into its decimal string, so image 42
                    // is stored under "42" to match the _ID strings getImageItems looks up; if two
                    // thumbnail rows share an image id, the later one wins.
                    String mapKey = imageId + "";
                    result.put(mapKey, path);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        else
        {
            // A null cursor means the query itself failed, which callers see as null rather than
            // an empty map.
            result = null;
        }
        return result;
    }

    /**
     * 获取视频专辑
     * @return 以bucket_id为键的视频专辑
     */
    @NonNull
    public static HashMap<String, MediaFolder> getVideoItems(ContentResolver contentResolver)
    {
        HashMap<String, MediaFolder> mediaFolders = new HashMap<>();

        String[] mediaProjection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE };

        // No selection filter here, unlike the image query; rows are screened one by one below.
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaProjection, null, null, null);
        if (cursor != null)
        {

            if (cursor.moveToLast())
            {
                // getColumnIndex returns -1 for a missing column instead of throwing.
                int mediaIdIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int bucketDisplayName = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int bucketIdIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                int videoPathIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int modifyTimeIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
                int displayNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);

                do
                {
                    String mediaId = cursor.getString(mediaIdIndex);
                    String videoPath = cursor.getString(videoPathIndex);
                    long modifyTime = cursor.getLong(modifyTimeIndex);
                    String videoName = cursor.getString(displayNameIndex);
                    long size = cursor.getLong(sizeIndex);
                    String bucketId = cursor.getString(bucketIdIndex);
                    String bucketName = cursor.getString(bucketDisplayName);
                    // Rows need a non-empty id and an existing file; the bucket id is not checked,
                    // so rows with a null bucket id share the HashMap's null key.
                    if (!TextUtils.isEmpty(mediaId) && FileUtils.fileExists(videoPath))
                    {
                        //视频专辑
                        MediaFolder mediaFolder = mediaFolders.get(bucketId);
                        if (mediaFolder == null)
                        {
                            // Folders made here carry 1 as the second argument, against 0 for
                            // image folders, and take the name from the first video row seen in
                            // the bucket.
                            mediaFolder = new MediaFolder(bucketId, 1);
                            mediaFolder.setName(bucketName);
                            //放入map
                            mediaFolders.put(bucketId, mediaFolder);
                        }

                        //视频实体类
                        VideoItem videoItem = new VideoItem();
                        // The id stored here is the string form that createVideoThumbnail parses
                        // with Integer.parseInt.
                        videoItem.setId(mediaId);
                        videoItem.setModifiedDate(modifyTime);
                        videoItem.setSize(size);
                        videoItem.setVideoName(videoName);
                        videoItem.setMediaPath(videoPath);

                        //视频专辑的item
                        mediaFolder.getMediaItems().put(videoItem.getMediaPath(), videoItem);
                    }

                }
                while (cursor.moveToPrevious());


            }
            cursor.close();
        }

        return mediaFolders;
    }

    /**
     * 创建视频缩略图
     * @param id 视频的媒体库id
     * @return 缩略图，失败时为null
     */
    public static Bitmap createVideoThumbnail(MainApp ms, String id)
    {
        try
        {
            // ARGB_8888 without dithering asks the decoder for full-colour output.
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inDither = false;
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // A non-numeric id throws NumberFormatException, which the catch below turns into a
            // null return like any other failure.
            int _id = Integer.parseInt(id);

            // MINI_KIND asks for the media store's mini-size thumbnail; getThumbnail may return
            // null, which is logged as "null" and returned as is.
            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(ms.getContentResolver(), _id, MediaStore.Video.Thumbnails.MINI_KIND, bitmapOptions);
            TaltevanLog.info("mirror_zh", "AlbumUtil:createVideoThumbnail:198: bitmap=" + ((bitmap == null) ? "null" : bitmap.getHeight()));
            return bitmap;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            TaltevanLog.error("mirror_zh", "AlbumUtil:createVideoThumbnail:201: error = " + e.getMessage());
            return null;
        }
    }

    /**
     * 得到文件的path
     * @return 以file://开头的Uri，查询失败时返回原Uri
     */
    public static Uri getFilePathUri(BaseActivity baseActivity, Uri uri)
    {
        // With a null activity or Uri, the Uri comes back unchanged.
        if (baseActivity != null && uri != null)
        {
            try
            {
                String[] pro = { MediaStore.Images.Media.DATA };
                //从系统表中查询指定Uri对应的照片
                Cursor cursor = baseActivity.managedQuery(uri, pro, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String path = cursor.getString(column_index);
                uri = Uri.parse("file://" + path);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return uri;
    }
}
