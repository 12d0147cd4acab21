/*
 * Holds one local media file's path, selected flag, size and modified date; MediaData and its
 * subclass key selections by the path and flip the flag as items are added or released.
 */
package com.taltevan.viewData.mediadata;

/**
 * One local media file (image or video) as the album lists it, keyed by its path.
 */
public class MediaItem {
    private String mediaPath = null;
    private boolean selected = false;
    private long size = 0;
    private long modifiedDate = 0;

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String path) {
        mediaPath = path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean flag) {
        selected = flag;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long bytes) {
        size = bytes;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long date) {
        modifiedDate = date;
    }

    @Override
    public String toString() {
        // getSimpleName gives the subclass's name, e.g. "ImageItem[/a.jpg, selected=true,
        // size=120]".
        return getClass().getSimpleName() + "[" + mediaPath + ", selected=" + selected + ", size=" + size + "]";
    }
}
