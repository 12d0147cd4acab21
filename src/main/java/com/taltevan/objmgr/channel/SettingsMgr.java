package com.taltevan.objmgr.channel;

import com.taltevan.misc.FolderScanner;
import com.taltevan.viewData.mediadata.VideoItem;

import java.util.ArrayList;

/**
 * The videos chosen on the video select screens (kept here so the choice outlives the adapter)
 * and the loader of their thumbnails.
 */
public class SettingsMgr extends ObservableManager {
    private final ArrayList<VideoItem> selected = new ArrayList<VideoItem>();
    private final FolderScanner thumbnailLoader = new FolderScanner();

    public FolderScanner getThumbnailLoader() {
        return thumbnailLoader;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public void addSelected(VideoItem video) {
        if (video != null && !selected.contains(video)) {
            selected.add(video);
        }
    }

    public void removeSelected(VideoItem video) {
        selected.remove(video);
    }

    @Override
    public void reset() {
        selected.clear();
        super.reset();
    }
}
