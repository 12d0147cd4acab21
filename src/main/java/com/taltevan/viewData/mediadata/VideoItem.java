package com.taltevan.viewData.mediadata;

/**
 * A local video; its id is the media store id, which the thumbnail loader takes.
 */
public class VideoItem extends MediaItem {
    private String id = null;
    private String videoName = null;

    public String getId() {
        return id;
    }

    public void setId(String mediaId) {
        id = mediaId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String name) {
        videoName = name;
    }
}
