/*
 * Keeps the state of a file picker: the entries of the directory being browsed, sorted for
 * display, and the set of picked files, which it can total and send as one outgoing file message.
 * loadDirectory turns each child into a FileItem cached by absolute path in fileMap, reads its
 * attributes once, fills displayList and sorts it. selectFile and deselectFile flag the same
 * cached objects, so a file picked in one directory stays marked when that directory is listed
 * again.
 */
package com.taltevan.objmgr.channel;

import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.webdisk.FileSelectAdapter;
import com.taltevan.chatMsg.parse.WebFileParser;
import com.taltevan.misc.FileUtils;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;
import com.taltevan.misc.SizeFormatter;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.FileMessage;

import java.io.File;
import java.util.ArrayList;

public class FileSelectHolder extends ObservableManager {
    // Fields
    private IndexedMap<String, FileItem> fileMap = null;
    private IndexedMap<String, FileItem> displayList = null;
    /**
     * Shares FileItem objects with fileMap; selectFile, deselectFile and clearSelection keep each
     * item's selected flag in step with its membership here.
     */
    private IndexedMap<String, FileItem> selectedItems = null;
    private FileSelectAdapter adapter = null;
    /**
     * 2 picks the newest-first sort in sortDisplayList; any other value sorts by name.
     */
    private int sortMode = 2;
    // Methods
    public FileSelectHolder() {
        fileMap = new IndexedMap<>();
        displayList = new IndexedMap<>();
        selectedItems = new IndexedMap<>();
    }
    public void setAdapter(final FileSelectAdapter adapter) {
        this.adapter = adapter;
    }
    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }
    /**
     * Reuses the cached item for a path, so its selected flag and already-loaded attributes
     * survive later directory loads.
     */
    private FileItem getOrCreateItem(final String path) {
        FileItem fi = fileMap.get(path);
        if(fi == null) {
            fi = new FileItem(path);
        }
        fileMap.put(path, fi);
        return fi;
    }
    /**
     * displayList is cleared first, so an empty or null path, a missing path, a plain file or a
     * failed listing leaves it empty; on those early returns the adapter is not notified.
     */
    public void loadDirectory(final String filePath) {
        displayList.clear();
        TaltevanLog.debug("FileSelectFG, filepath=" + filePath);
        if(filePath == null || filePath.equals("")) {
            return;
        }
        File f = new File(filePath);
        if(!f.exists() || f.isFile()) {
            return;
        }
        final String[] list = FileUtils.listFileNames(filePath);
        if(list == null) {
            return;
        }
        // Children are keyed by absolute path, the same key selectFile uses, and attributes are
        // read from disk only on an item's first load.
        for(int i = 0; i < list.length; i++) {
            File newFile = new File(f, list[i]);
            final String path = newFile.getAbsolutePath();
            FileItem fi = getOrCreateItem(path);
            if(!fi.isLoaded()) {
                fi.load();
            }
            displayList.put(path, fi);
        }
        // Sort
        sortDisplayList();
        // Update
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    public ArrayList<String> getSelectedPaths() {
        final ArrayList<String> list = new ArrayList<>();
        for(FileItem item : selectedItems.values()) {
            list.add(item.getPath());
        }
        return list;
    }
    /**
     * Directories go ahead of files in both modes; sign holds 1 for a file and -1 for a directory,
     * indexed by isDirectory().
     */
    private void sortDisplayList() {
        if(displayList == null || displayList.size() == 0) {
            return;
        }
        // Sort Files: directories first
        final int[] sign = new int[] { 1, -1 };
        // The key is sign times a fixed offset minus the time in seconds, sorted ascending. Files
        // at times 100 and 200 get offset-100 and offset-200, so the newer comes first. A
        // directory's key is minus the offset minus its time, which puts it ahead of files unless
        // a file is newer by twice the offset or more.
        if(sortMode == 2) {
            // Newest first
            displayList.sort(new ItemComparator<FileItem>() {
                @Override
                public int compare(final FileItem t1, final FileItem t2) {
                    final long t1Diff = (sign[t1.isDirectory() ? 1 : 0] * 0x57b76c00L) - t1.getTime();
                    final long t2Diff = (sign[t2.isDirectory() ? 1 : 0] * 0x57b76c00L) - t2.getTime();
                    // Narrowed to -1, 0 or 1 rather than cast to int, since truncating a long
                    // difference can flip its sign.
                    final long diff = t1Diff - t2Diff;
                    if(diff == 0) {
                        return 0;
                    }
                    return diff < 0 ? -1 : 1;
                }
            });
        }
        else {
            // The sign difference is -2 for a directory against a file and 2 the other way round,
            // so directories lead. Within a kind, lowercase names are compared, and directory
            // names carry the trailing '/' added by load.
            displayList.sort(new ItemComparator<FileItem>() {
                @Override
                public int compare(final FileItem t1, final FileItem t2) {
                    final int t1Sign = sign[t1.isDirectory() ? 1 : 0];
                    final int t2Sign = sign[t2.isDirectory() ? 1 : 0];
                    final int diff = t1Sign - t2Sign;
                    if(diff != 0) {
                        return diff;
                    }
                    final String name1 = t1.getName().toLowerCase();
                    final String name2 = t2.getName().toLowerCase();
                    return name1.compareTo(name2);
                }
            });
        }
    }
    /**
     * A path that was never listed gets a fresh unloaded item, whose size stays 0 in
     * getSelectedTotalSize.
     */
    public void selectFile(final String filePath) {
        FileItem fi = getOrCreateItem(filePath);
        fi.setSelected(true);
        selectedItems.put(filePath, fi);
        if(adapter != null) {
            adapter.updateItem(fi);
        }
    }
    /**
     * A path not in selectedItems is ignored and the adapter is not called.
     */
    public void deselectFile(final String path) {
        FileItem fi = selectedItems.remove(path);
        if(fi != null) {
            fi.setSelected(false);
            if(adapter != null) {
                adapter.updateItem(fi);
            }
        }
    }
    public IndexedMap<String, FileItem> getDisplayList() {
        return displayList;
    }
    public int getSelectedCount() {
        return this.selectedItems.size();
    }
    public long getSelectedTotalSize() {
        long size = 0;
        for(int i = 0, len = selectedItems.size(); i < len; i++) {
            size += selectedItems.valueAt(i).getSize();
        }
        return size;
    }
    public IndexedMap<String, FileItem> getSelectedItems() {
        return selectedItems;
    }
    /**
     * Does nothing with an empty selection. Otherwise it sends the paths in index order as a
     * FileMessage of type 4 addressed to the chat message manager's hash key. The selection is not
     * cleared.
     */
    public void sendSelectedFiles(final BaseActivity activity) {
        if(selectedItems == null || selectedItems.size() == 0) {
            return;
        }
        final String pathList[] = new String[selectedItems.size()];
        for(int i = 0, len = selectedItems.size(); i < len; i++) {
            FileItem fi = selectedItems.valueAt(i);
            pathList[i] = fi.getPath();
        }
        // Send the out message
        final FileMessage out = FileMessage.create(4);
        out.setFilePaths(pathList);
        out.setTarget(activity.getMainApp().getChatMsgManager().getHashKey());
        activity.registerProcessMessage(out);
    }
    /**
     * Also drops the path cache, so every path later gets a fresh unloaded, unselected item.
     */
    @Override
    public void reset() {
        super.reset();
        fileMap.clear();
        displayList.clear();
        selectedItems.clear();
    }
    /**
     * Unflags items before emptying the map so cached items are not left marked; the adapter is
     * not notified.
     */
    public void clearSelection() {
        for(FileItem fi : selectedItems.values()) {
            fi.setSelected(false);
        }
        selectedItems.clear();
    }
    // Classes
    public static class FileItem {
        // Fields
        private String path = "";
        private String name = "";
        private long    size = 0;
        /**
         * sizeText and timeText cache formatted text; setSize and setTime null them so the next
         * getter reformats.
         */
        private String  sizeText = null;
        private int     fileType = -1;
        private boolean directory = false;
        private boolean media = false;
        private int     time = 0;
        private String  timeText = null;
        /**
         * Set as soon as load starts, even for an empty or missing path, so loadDirectory does not
         * retry the read.
         */
        private boolean loaded = false;

        private boolean selected = false;
        // Methods
        public FileItem(final String path) {
            this.path = path;
        }
        public String getPath() {
            return path;
        }
        void setDirectory(final boolean f) {
            directory = f;
        }
        public boolean isDirectory() {
            return directory;
        }
        public boolean isMedia() {
            return media;
        }
        void setName(final String name) {
            this.name = name;
            media = (WebFileParser.getFileType(this.name) == 2);
        }
        public String getName() {
            return name;
        }
        public int getFileType() {
            if(fileType == -1) {
                fileType = WebFileParser.getIconRes(name);
            }
            return fileType;
        }
        void setSize(final long size) {
            this.size = size;
            this.sizeText = null;
        }
        public long getSize() {
            return size;
        }
        public String getSizeText() {
            if(sizeText == null) {
                sizeText = SizeFormatter.formatSize(size);
            }
            return sizeText;
        }
        void setTime(final int time) {
            this.time = time;
            this.timeText = null;
        }
        public int getTime() {
            return time;
        }
        public String getTimeText() {
            if(timeText == null) {
                timeText = TimeUtil.formatTime(time, "yyyy-MM-dd HH:mm");
            }
            return timeText;
        }

        void setLoaded(final boolean loaded) {
            this.loaded = loaded;
        }
        public boolean isLoaded() {
            return loaded;
        }
        /**
         * A directory's name gains a trailing '/' and its size is 0. lastModified milliseconds are
         * divided by 1000 before the int cast, so 1500 ms is stored as 1 s.
         */
        public void load() {
            setLoaded(true);
            // Load from file
            if(path == null || path.equals("")) {
                return;
            }
            final File f = new File(path);
            if(!f.exists()) {
                return;
            }
            // Get attribute
            setDirectory(f.isDirectory());
            String fileName = f.getName();
            if(isDirectory()) {
                fileName += "/";
            }
            setName(fileName);
            if(isDirectory()) {
                setSize(0);
            }
            else {
                setSize(f.length());
            }
            setTime((int)(f.lastModified() / 1000l));
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
        public boolean isSelected() {
            return selected;
        }
    }
}
