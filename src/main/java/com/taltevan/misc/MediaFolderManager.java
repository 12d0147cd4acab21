/*
 * Gives another single instance of MediaManager, whose album lists are kept apart.
 */
package com.taltevan.misc;

/**
 * MediaManager under another name.
 */
public class MediaFolderManager extends MediaManager {
    private static final MediaFolderManager instance = new MediaFolderManager();

    public static MediaFolderManager getInstance() {
        return instance;
    }
}
