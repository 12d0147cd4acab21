/*
 * Keeps the user's emoticon collection keyed by file name, in step with one command-51 listener.
 * Its sub-commands replace the whole collection, add entries, apply mixed additions and removals,
 * delete entries, or change add times. Each handler then calls trimToLimit, which sorts newest
 * first and cuts the collection to its limit, before notifying observers with a key that says what
 * changed. The collection is created lazily and set to null by reset, so each path recreates it as
 * needed. A placeholder entry under the fixed name used by createPlaceholder is not counted toward
 * the limit when present.
 */
package com.taltevan.objmgr.channel;

import android.os.Message;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.processPM.FileUploadPM;
import com.taltevan.viewData.ViewDataInfo;

/**
 * Emoticon managers help with handling emoticon reset, removal or update.
 */
public class EmoticonManager extends ObservableManager {
    /**
     * Keyed by file name. reset sets it to null, and every handler and getter recreates it empty.
     */
    private IndexedMap<String, ViewDataInfo> emoticons = new IndexedMap<String, ViewDataInfo>();

    public void registerHandlers(BaseActivity activity) {
        activity.registerCmdListener(51, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                FileUploadPM gc = FileUploadPM.fromBundle(msg.getData());
                switch (gc.getSubCMD()) {
                    case 1:
                        handleInit(gc);
                        break;
                    case 0:
                        handleAdd(gc);
                        break;
                    case 2:
                        handleAdditional(gc);
                        break;
                    case 3:
                        handleDelete(gc);
                        break;
                    case 4:
                        handleMoveToFirst(gc);
                        break;
                }
            }
        });
    }

    /**
     * Only the add time of known emoticons changes, and unknown names are skipped. The re-sort in
     * trimToLimit then moves the updated entries, so a newer time places an entry first.
     */
    private void handleMoveToFirst(FileUploadPM packet) {
        int uploadCount = packet.getUploadCount();
        if (emoticons == null) {
            emoticons = new IndexedMap<String, ViewDataInfo>();
        }
        for (int index = 0; index < uploadCount; index++) {
            long addTime = packet.getAddTime(index);
            String name = packet.getFileName(index);
            ViewDataInfo item = emoticons.get(name);
            if (item != null) {
                item.setAddTime(addTime);
            }
            TaltevanLog.debug("EmoticonFG handleMoveToFirstEmoticon time=" + addTime + " ,name= " + name);
        }
        trimToLimit();
        notifyObservers("notify_key_update");
    }

    private void handleAdditional(FileUploadPM packet) {
        int uploadCount = packet.getUploadCount();
        if (emoticons == null) {
            emoticons = new IndexedMap<String, ViewDataInfo>();
        }
        int deleteCount = 0;
        for (int index = 0; index < uploadCount; index++) {
            String name = packet.getFileName(index);
            String pictureId = packet.getImageUrl(index);
            long addTime = packet.getAddTime(index);
            // an add time of 0 marks a removed emoticon
            if (addTime == 0) {
                deleteCount++;
                emoticons.remove(name);
            } else {
                ViewDataInfo item = new ViewDataInfo();
                item.setName(name);
                item.setSummary(pictureId);
                item.setAddTime(addTime);
                emoticons.put(name, item);
            }
        }
        TaltevanLog.debug("EmoticonFG handleAdditionalEmoticon count=" + uploadCount
                + " ,deleteCount= " + deleteCount);
        trimToLimit();
        // Only the refresh key is sent here, while handleAdd sends both the update and refresh
        // keys.
        notifyObservers("notify_key_refresh");
    }

    private void handleDelete(FileUploadPM gc) {
        int uploadCount = gc.getUploadCount();
        if (emoticons == null) {
            emoticons = new IndexedMap<String, ViewDataInfo>();
        }
        for (int index = 0; index < uploadCount; index++) {
            String name = gc.getFileName(index);
            // Names not in the collection are ignored.
            if (emoticons.containsKey(name)) {
                emoticons.remove(name);
            }
        }
        TaltevanLog.debug("EmoticonFG handleDeleteEmoticon count=" + uploadCount);
        trimToLimit();
        notifyObservers("notify_key_delete");
    }

    private void handleAdd(FileUploadPM gc) {
        int uploadCount = gc.getUploadCount();
        if (emoticons == null) {
            emoticons = new IndexedMap<String, ViewDataInfo>();
        }
        for (int index = 0; index < uploadCount; index++) {
            String name = gc.getFileName(index);
            String pictureId = gc.getImageUrl(index);
            long addTime = gc.getAddTime(index);
            ViewDataInfo item = new ViewDataInfo();
            item.setName(name);
            item.setSummary(pictureId);
            item.setAddTime(addTime);
            emoticons.put(name, item);
        }
        TaltevanLog.debug("EmoticonFG handleEmoticonAdd count=" + uploadCount);
        trimToLimit();
        notifyObservers("notify_key_update");
        notifyObservers("notify_key_refresh");
    }

    private void handleInit(FileUploadPM gc) {
        // An init reply replaces the whole collection, so entries missing from it are dropped.
        if (emoticons != null) {
            emoticons.clear();
        } else {
            emoticons = new IndexedMap<String, ViewDataInfo>();
        }
        int uploadCount = gc.getUploadCount();
        for (int index = 0; index < uploadCount; index++) {
            long addTime = gc.getAddTime(index);
            String name = gc.getFileName(index);
            String pictureId = gc.getImageUrl(index);
            ViewDataInfo item = new ViewDataInfo();
            item.setAddTime(addTime);
            item.setName(name);
            item.setSummary(pictureId);
            emoticons.put(name, item);
        }
        TaltevanLog.debug("EmoticonFG handleEmoticonInit count=" + uploadCount);
        trimToLimit();
        notifyObservers("notify_key_refresh");
    }

    public IndexedMap<String, ViewDataInfo> getEmoticons() {
        if (emoticons == null) {
            emoticons = new IndexedMap<String, ViewDataInfo>();
        }
        return emoticons;
    }

    /**
     * The placeholder's add time of Integer.MAX_VALUE sorts it ahead of every entry with a smaller
     * add time in trimToLimit. Its fixed name is the key that trimToLimit and canAddEmoticon look
     * for, and this method does not store it.
     */
    public ViewDataInfo createPlaceholder() {
        ViewDataInfo info = new ViewDataInfo();
        info.setName("ADD_FAKE_FILE_NMAME");
        info.setAddTime(Integer.MAX_VALUE);
        info.setSummary("");
        return info;
    }

    /**
     * Sorts newest first and keeps at most 100 emoticons besides the placeholder entry.
     */
    public void trimToLimit() {
        if (emoticons == null) {
            emoticons = new IndexedMap<String, ViewDataInfo>();
        }
        // Sorts by add time, largest first, with equal times comparing as 0.
        emoticons.sort(new ItemComparator<ViewDataInfo>() {
            @Override
            public int compare(ViewDataInfo info1, ViewDataInfo info2) {
                long uploadTime1 = info1.getAddTime(), uploadTime2 = info2.getAddTime();
                return uploadTime1 < uploadTime2 ? 1 : (uploadTime1 == uploadTime2 ? 0 : -1);
            }
        });
        // With the placeholder present the limit is 101, which leaves room for 100 other entries.
        // For example, 103 entries including the placeholder lose the last two after sorting.
        int max_length = emoticons.containsKey("ADD_FAKE_FILE_NMAME") ? 101 : 100;
        while (emoticons.size() > max_length) {
            emoticons.removeLast();
        }
    }

    @Override
    public void reset() {
        super.reset();
        // While the field is null, canAddEmoticon and isAbsent both return false until a handler
        // or getEmoticons recreates it.
        if (emoticons != null) {
            emoticons.clear();
            emoticons = null;
        }
    }

    /**
     * Whether the collection is still below its size limit.
     */
    public boolean canAddEmoticon() {
        boolean available;
        // A null collection, before any reply or after reset, gives false. Otherwise the limits of
        // trimToLimit apply: 100 entries without the placeholder give false and 99 give true.
        if (emoticons == null) {
            available = false;
        } else {
            if (emoticons.containsKey("ADD_FAKE_FILE_NMAME")) {
                if (emoticons.size() >= 101) {
                    available = false;
                } else {
                    available = true;
                }
            } else {
                if (emoticons.size() >= 100) {
                    available = false;
                } else {
                    available = true;
                }
            }
        }
        return available;
    }

    /**
     * Check whether a specific emoticon is missing from the collection, false if there
     * is no collection.
     */
    public boolean isAbsent(String pkey) {
        return (emoticons != null && !emoticons.containsKey(pkey));
    }
}
