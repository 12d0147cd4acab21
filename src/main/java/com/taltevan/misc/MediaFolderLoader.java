/*
 * Gives a second single instance of MediaManager, with its own album lists.
 */
package com.taltevan.misc;

/**
 * MediaManager under another name.
 */
public class MediaFolderLoader extends MediaManager {
    private static final MediaFolderLoader instance = new MediaFolderLoader();

    public static MediaFolderLoader getInstance() {
        return instance;
    }
}
