package com.taltevan.objects.other;

import com.taltevan.misc.IndexedMap;

/**
 * The download of a net disk folder: the folder, how far it has come (the entry being fetched
 * and the bytes of it done), and the entries still to fetch, by key.
 */
public class NetdiskDirDownload {
    /** A file of the folder still to fetch. */
    public static class FileEntry {
        public String key;
        public String path;
        public long size;
        public String name;
        public String tmpPath = "";
        public String realPath = "";

        public FileEntry(String key, String path, long size, String name) {
            this.key = key;
            this.path = path;
            this.size = size;
            this.name = name;
        }
    }

    private final NetdiskFile file;
    private int offsetIndex = 0;
    private long offsetDoneSize = 0;
    private IndexedMap<String, FileEntry> pendingEntries = new IndexedMap<>();

    public NetdiskDirDownload(NetdiskFile file) {
        this.file = file;
    }

    public NetdiskFile getFile() {
        return file;
    }

    public int getOffsetIndex() {
        return offsetIndex;
    }

    public long getOffsetDoneSize() {
        return offsetDoneSize;
    }

    public void setOffset(int index, long doneSize) {
        offsetIndex = index;
        offsetDoneSize = doneSize;
    }

    public IndexedMap<String, FileEntry> getPendingEntries() {
        return pendingEntries;
    }

    public void setPendingEntries(IndexedMap<String, FileEntry> entries) {
        pendingEntries = entries == null ? new IndexedMap<String, FileEntry>() : entries;
    }
}
