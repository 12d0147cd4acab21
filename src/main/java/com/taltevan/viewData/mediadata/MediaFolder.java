package com.taltevan.viewData.mediadata;

import com.taltevan.misc.IndexedMap;

import java.util.ArrayList;
import java.util.List;

/**
 * An album bucket: type 0 holds images, type 1 videos. Bucket "-1" is the "all pictures" folder.
 */
public class MediaFolder {
    private final String bucketId;
    private final int type;
    private String name = "";
    private final IndexedMap<String, MediaItem> mediaItems = new IndexedMap<>();

    public MediaFolder(String bucketId, int type) {
        this.bucketId = bucketId;
        this.type = type;
    }

    public String getBucketId() {
        return bucketId;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String folderName) {
        name = folderName == null ? "" : folderName;
    }

    /** The folder's items keyed by media path, in the order they were added. */
    public IndexedMap<String, MediaItem> getMediaItems() {
        return mediaItems;
    }

    /** A new list of the items, which callers may sort. */
    public List<MediaItem> getItems() {
        return new ArrayList<>(mediaItems.values());
    }
}
