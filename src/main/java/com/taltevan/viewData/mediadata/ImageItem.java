package com.taltevan.viewData.mediadata;

/**
 * A local image; add time is in seconds since the epoch, as the media store gives it.
 */
public class ImageItem extends MediaItem {
    private long addTime = 0;
    private String thumbnailPath = null;

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long seconds) {
        addTime = seconds;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String path) {
        thumbnailPath = path;
    }
}
