package com.taltevan.viewData.mediadata;

import java.util.LinkedList;
import java.util.List;

/**
 * The selection while one album folder is shown: its items carry the selected flag the grid shows.
 */
public class MediaSelectionData extends MediaData {
    private final MediaFolder folder;
    private boolean fromAlbum = false;
    private boolean previewAll = false;

    public MediaSelectionData(MediaFolder folder) {
        this.folder = folder;
    }

    public MediaSelectionData(int mode, boolean fromAlbum, int maxCount, List<? extends MediaItem> items,
                              MediaFolder folder) {
        super(mode, maxCount, items);
        this.fromAlbum = fromAlbum;
        this.folder = folder;
    }

    public void setFromAlbum(boolean flag) {
        fromAlbum = flag;
    }

    public void setPreviewAll(boolean flag) {
        previewAll = flag;
    }

    /** Previewing from the grid pages through the whole folder; otherwise through the selection. */
    @Override
    public List<MediaItem> getList() {
        return previewAll && folder != null ? folder.getMediaItems().values() : super.getList();
    }

    public String getTitle() {
        return folder != null ? folder.getName() : "";
    }

    /** The folder's images, for the grid. */
    public LinkedList<ImageItem> getImageItems() {
        LinkedList<ImageItem> images = new LinkedList<>();
        if (folder != null) {
            for (MediaItem item : folder.getMediaItems().values()) {
                if (item instanceof ImageItem) {
                    images.add((ImageItem) item);
                }
            }
        }
        return images;
    }

    public boolean hasSelectedFiles() {
        return getSelectedCount() > 0;
    }

    public long getSelectedTotalSize() {
        long total = 0;
        for (MediaItem item : getList()) {
            total += item.getSize();
        }
        return total;
    }

    /**
     * Marks the folder's items that are selected, and puts the folder's own item in place of a
     * carried-over one with the same path.
     */
    public void refreshSelection() {
        if (folder == null) {
            return;
        }
        for (MediaItem item : folder.getMediaItems().values()) {
            boolean isSelected = isSelected(item.getMediaPath());
            item.setSelected(isSelected);
            if (isSelected) {
                selected.put(item.getMediaPath(), item);
            }
        }
    }

    /** The folder's item for a path, selected or not. */
    @Override
    public MediaItem getItem(String path) {
        MediaItem item = folder != null ? folder.getMediaItems().get(path) : null;
        return item != null ? item : super.getItem(path);
    }

    @Override
    public void setChecked(String path, boolean checked, boolean compressible) {
        MediaItem item = folder != null ? folder.getMediaItems().get(path) : null;
        if (checked && item != null) {
            add(item);
        } else {
            super.setChecked(path, checked, compressible);
        }
    }
}
