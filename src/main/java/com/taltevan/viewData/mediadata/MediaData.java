package com.taltevan.viewData.mediadata;

import com.taltevan.misc.IndexedMap;
import com.taltevan.viewData.picker.ImageSendConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The media a picker has selected, in selection order and keyed by path, with the picker's mode
 * and the most it may hold.
 */
public class MediaData {
    private int mode = 0;
    private int maxCount = 9;
    protected final IndexedMap<String, MediaItem> selected = new IndexedMap<>();

    public MediaData() {
    }

    public MediaData(int mode, int maxCount, List<? extends MediaItem> items) {
        this.mode = mode;
        this.maxCount = maxCount;
        if (items != null) {
            for (MediaItem item : items) {
                add(item);
            }
        }
    }

    public int getMode() {
        return mode;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public int getTotalCount() {
        return selected.size();
    }

    public MediaItem getItem(int index) {
        return selected.valueAt(index);
    }

    /** The selection itself, keyed by path; callers may read but should change it through this class. */
    public IndexedMap<String, MediaItem> getSelectedMap() {
        return selected;
    }

    public MediaItem getItem(String path) {
        return selected.get(path);
    }

    /** The items the preview pages through: the selection here (a folder's items may be, see MediaSelectionData). */
    public List<MediaItem> getList() {
        return selected.values();
    }

    /** The selected items, in selection order. */
    public List<MediaItem> getSelected() {
        return selected.values();
    }

    /** The selected images, without videos. */
    public List<ImageItem> getSelectedItems() {
        List<ImageItem> images = new ArrayList<>();
        for (MediaItem item : selected.values()) {
            if (item instanceof ImageItem) {
                images.add((ImageItem) item);
            }
        }
        return images;
    }

    public List<String> getSelectedPaths() {
        return selected.keys();
    }

    public boolean isSelected(String path) {
        return path != null && selected.containsKey(path);
    }

    public boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public void add(MediaItem item) {
        if (item != null && item.getMediaPath() != null) {
            item.setSelected(true);
            selected.put(item.getMediaPath(), item);
        }
    }

    /** Selects a file known only by its path, such as a photo just taken. */
    public void addPath(String path) {
        ImageItem item = new ImageItem();
        item.setMediaPath(path);
        item.setSize(new File(path).length());
        add(item);
    }

    /**
     * A path may be added when it is not selected yet, the count stays within the limit and the
     * file is not larger than the limit (a negative limit means none).
     */
    public boolean canAdd(String path, ImageSendConfig config) {
        if (path == null || isSelected(path)) {
            return false;
        }
        int limit = config != null ? config.getMaxCount() : maxCount;
        if (selected.size() >= limit) {
            return false;
        }
        long maxSize = config != null ? config.getMaxFileSize() : -1;
        return maxSize < 0 || new File(path).length() <= maxSize;
    }

    /** Adds or removes a path; compressible is kept by the sender's config, not here. */
    public void setChecked(String path, boolean checked, boolean compressible) {
        if (checked) {
            if (!isSelected(path)) {
                addPath(path);
            }
        } else {
            MediaItem item = selected.remove(path);
            if (item != null) {
                item.setSelected(false);
            }
        }
    }

    public void release() {
        for (MediaItem item : selected.values()) {
            item.setSelected(false);
        }
        selected.clear();
    }
}
