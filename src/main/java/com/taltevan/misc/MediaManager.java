/*
 * Reads the phone's albums through AlbumUtil into two lists, photos and videos, and serves them by
 * position. init() rebuilds both lists from scratch, and every public method is synchronized on
 * the instance, so a reader waits until a rebuild is finished. getFolders hands out a copy of the
 * list, while getFolder returns the shared folder object itself.
 */
package com.taltevan.misc;

import android.content.ContentResolver;
import android.content.Context;

import com.taltevan.viewData.mediadata.MediaFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import im.taltevan.R;

/**
 * The phone's photo and video albums. init() reads them; the photo albums start with one that
 * holds every photo (bucket id "-1"), then Camera, then the rest by name.
 */
public class MediaManager {
    private static final MediaManager instance = new MediaManager();
    private final List<MediaFolder> imageFolders = new ArrayList<>();
    private final List<MediaFolder> videoFolders = new ArrayList<>();

    public static MediaManager getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        ContentResolver cr = context.getContentResolver();
        HashMap<String, String> thumbnails = AlbumUtil.getThumbnailPaths(cr);
        // A null thumbnail map is swapped for an empty one, so getImageItems always receives a
        // map.
        HashMap<String, MediaFolder> images = AlbumUtil.getImageItems(cr, thumbnails == null ? new HashMap<String, String>() : thumbnails);
        imageFolders.clear();
        MediaFolder all = new MediaFolder("-1", 0);
        all.setName(context.getString(R.string.all_pictures));
        // The buckets are sorted before merging, so the all-photos album lists Camera's items
        // first, then each other album's in name order.
        List<MediaFolder> buckets = sorted(images.values());
        for (MediaFolder folder : buckets) {
            IndexedMap<String, ?> items = folder.getMediaItems();
            for (int i = 0; i < items.size(); i++) {
                // IndexedMap.put keeps an existing key where it stands, so an item listed by two
                // albums stays at its first position while taking the later value.
                putItem(all, items.keyAt(i), items.valueAt(i));
            }
        }
        imageFolders.add(all);
        imageFolders.addAll(buckets);
        videoFolders.clear();
        videoFolders.addAll(sorted(AlbumUtil.getVideoItems(cr).values()));
    }

    @SuppressWarnings("unchecked")
    private static void putItem(MediaFolder folder, String key, Object item) {
        ((IndexedMap<String, Object>) (IndexedMap<String, ?>) folder.getMediaItems()).put(key, item);
    }

    private static List<MediaFolder> sorted(java.util.Collection<MediaFolder> folders) {
        List<MediaFolder> list = new ArrayList<>(folders);
        Collections.sort(list, new Comparator<MediaFolder>() {
            @Override
            public int compare(MediaFolder a, MediaFolder b) {
                // Camera wins before names are compared. For example, "Alpha", "Camera", "Beta"
                // end up as Camera, Alpha, Beta.
                boolean ca = "Camera".equals(a.getName()), cb = "Camera".equals(b.getName());
                if (ca != cb) {
                    return ca ? -1 : 1;
                }
                // String.valueOf makes a null name compare as "null" instead of throwing. The
                // comparison is case-sensitive, so "Zoo" sorts before "alpha".
                return String.valueOf(a.getName()).compareTo(String.valueOf(b.getName()));
            }
        });
        return list;
    }

    /** The photo albums (with the all-photos album first). */
    public synchronized List<MediaFolder> getFolders() {
        return new ArrayList<>(imageFolders);
    }

    /** The photo album (images) or video album at the position; null past the end. */
    public synchronized MediaFolder getFolder(int index, boolean images) {
        List<MediaFolder> list = images ? imageFolders : videoFolders;
        // A negative index also yields null.
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }
}
