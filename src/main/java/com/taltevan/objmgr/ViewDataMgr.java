/*
 * Owns the view-data objects that screens display, kept in per-kind Hashtables keyed by integer
 * id, along with the listeners that activities attach to them. HashKeys.parse splits a hash key
 * into a kind and an id. getObject creates a missing object and announces its key to other
 * processes through the message router, while findObject only looks it up. WatcherRegistry
 * records, per activity, which listeners it added under which view-data key, and detaches them all
 * when that activity fires onDestroy. clearAll drops the objects, the registry and the selected
 * item together.
 */
package com.taltevan.objmgr;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MainApp;
import com.taltevan.misc.EventCallback;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.viewData.BaseViewData;
import com.taltevan.viewData.ChannelViewData;
import com.taltevan.viewData.GroupViewData;
import com.taltevan.viewData.ListOption;
import com.taltevan.viewData.SpecialViewData;
import com.taltevan.viewData.StickerViewData;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 管理界面所用的数据，另为界面提供读取、创建等接口
 */

public class ViewDataMgr
{
    private MainApp app = null;

    private Hashtable<Integer, ListOption> friends = null;
    private Hashtable<Integer, SpecialViewData> coGroups = null;
	private Hashtable<Integer, GroupViewData> sessions = null;
    private Hashtable<Integer, StickerViewData> rooms = null;
    private Hashtable<Integer, ChannelViewData> tickets = null;

    // 负责管理Activity与BaseViewData的对应关系
    private WatcherRegistry watchers = null;

    public ViewDataMgr(MainApp app)
    {
        super();
        this.app = app;

        friends = new Hashtable<Integer, ListOption>();
        coGroups = new Hashtable<Integer, SpecialViewData>();
		sessions = new Hashtable<Integer, GroupViewData>();
        rooms = new Hashtable<Integer, StickerViewData>();
        tickets = new Hashtable<Integer, ChannelViewData>();

        watchers = new WatcherRegistry();
    }

    // 新建对象时,把它的hashKey发送给其他进程
    private void sendToProcess(String hashKey)
    {
        // Runs only on the create path, so each object's key is announced once, when the object is
        // first built; lookups send nothing.
        GroupInfoProcess process = GroupInfoProcess.createWithText(0, hashKey);
        app.getMessageRouter().send(process);
    }


    // ---------------------------------------------------------------------
    private ListOption getOrCreateFriend(int uid)
    {
        // Every kind follows the same pattern. The first request for an id builds the object,
        // stores it and announces its key. Later requests return the stored object with no second
        // announcement.
        ListOption obj = friends.get(uid);
        if (obj == null) {
            obj = new ListOption(uid);
            friends.put(uid, obj);
            sendToProcess(obj.getKey());
        }
        return obj;
    }

    private ChannelViewData getOrCreateTicket(int msgId)
    {
        ChannelViewData obj = tickets.get(msgId);
        if (obj == null) {
            obj = new ChannelViewData(msgId);
            tickets.put(msgId, obj);
            sendToProcess(obj.getKey());
        }
        return obj;
    }

	private GroupViewData getOrCreateSession(int type, int id)
	{
		// The table is keyed by id alone, so kinds 1 and 16 share it. The type reaches only the
		// constructor, when the object is first made.
		GroupViewData obj = sessions.get(id);
		if (obj == null) {
			obj = new GroupViewData(type, id);
			sessions.put(id, obj);
			sendToProcess(obj.getKey());
		}
		return obj;
	}

    private StickerViewData getOrCreateRoom(int roomId)
    {
        StickerViewData obj = rooms.get(roomId);
        if (obj == null) {
            obj = new StickerViewData(roomId);
            rooms.put(roomId, obj);
            sendToProcess(obj.getKey());
        }
        return obj;
    }

    public BaseViewData getObject(String hashKey)
    {
        BaseViewData obj = null;

        // keys[0] is the kind and keys[1] the id. For example, a key that parses to {8, 42} yields
        // the ticket object for message 42, created on first use.
        int[] keys = HashKeys.parse(hashKey);
        switch (keys[0]) {
            case 0:
                obj = getOrCreateFriend(keys[1]);
                break;
            case 1:
            case 16:
                obj = getOrCreateSession(keys[0], keys[1]);
                break;
            case 8:
                obj = getOrCreateTicket(keys[1]);
                break;
            case 4:
                obj = getOrCreateRoom(keys[1]);
                break;
            // An unrecognised kind is logged and null is returned, so callers must handle null.
            default:
                // 未知的hashKey类型
                TaltevanLog.error("errorPoint", "ViewDataMgr, getObject, invalid HK = " + hashKey);
                break;
        }
        return obj;
    }

    public BaseViewData findObject(String hashKey)
    {
        BaseViewData obj = null;

        // Uses the same kind mapping as getObject, but nothing is created or announced. A missing
        // id or an unknown kind gives null.
        int[] keys = HashKeys.parse(hashKey);
        switch (keys[0]) {
            case 0:
                obj = friends.get(keys[1]);
                break;
            case 1:
            case 16:
                obj = sessions.get(keys[1]);
                break;
            case 8:
                obj = tickets.get(keys[1]);
                break;
            case 4:
                obj = rooms.get(keys[1]);
                break;
        }

        return obj;
    }

    /** The friend view data of uid (kind 0), made and announced on first use. */
    public ListOption getItem(int uid)
    {
        return getOrCreateFriend(uid);
    }

    // The view data a screen hands to the next one it opens (head preview); null when none.
    private BaseViewData selectedViewData = null;

    public void setSelectedViewData(BaseViewData viewData)
    {
        selectedViewData = viewData;
    }

    public BaseViewData getSelectedViewData()
    {
        return selectedViewData;
    }

    /**
     * Where the head image of url is kept: "h_" plus the url's last path segment in the U_HEAD
     * directory (the name ObjectBoardBG.removeHeadFile deletes).
     */
    public File getCachedFile(String url)
    {
        // Keeps only the text after the last '/'. "a/b/c.png" gives "h_c.png". A url with no '/'
        // keeps the whole string, because lastIndexOf returns -1 and plus 1 is 0. Null gives just
        // "h_".
        String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
        // "h_" is appended straight to the directory string, with no separator added.
        return new File(app.getFileUtils().getDirectory("U_HEAD") + "h_" + name);
    }

    public void addWatcher(BaseActivity watcher, BaseViewData viewData,
                                  BaseViewData.ViewDataListener target)
    {
        watchers.addWatcher(watcher, viewData, target);
    }

    public void clearAll()
    {
        TaltevanLog.info("appInfo", "ViewDataMgr, clear all viewData, Friends=" + friends.size() + ", CoGroups=" + coGroups.size() + ", listeners=" + watchers.count());
        friends.clear();
        coGroups.clear();
		sessions.clear();
        tickets.clear();
        rooms.clear();
        // Clearing the registry here does not call release, so listeners already added to view
        // data stay attached. The onDestroy callbacks stay registered and later find no entry to
        // remove.
        watchers.clear();
        selectedViewData = null;
    }


    // --------------------------------------------------------------------------

    private class WatcherRegistry
    {
        /**
         * Keyed by the activity's hashCode(), which addWatcher and removeWatcher both compute the
         * same way.
         */
        private ConcurrentHashMap<Integer, ActivityWatchers> watchersByActivity = null;

        WatcherRegistry()
        {
            super();
            watchersByActivity = new ConcurrentHashMap<Integer, ActivityWatchers>();
        }

        void addWatcher(BaseActivity watcher, BaseViewData viewData,
                               BaseViewData.ViewDataListener target)
        {
            int wid = watcher.hashCode();
            ActivityWatchers item = watchersByActivity.get(wid);
            // The onDestroy callback is registered only when an activity's entry is first made, so
            // repeated addWatcher calls for one activity add a single callback.
            if (item == null) {
                item = new ActivityWatchers(watcher);
                watchersByActivity.put(wid, item);

                // 监听watcher对象的"onDestroy"事件，在回调中移除该Activity的监听者
                watcher.getEventRegistry().register("onDestroy", new EventCallback (){
                    @Override
                    public void onEvent(Object... args)
                    {
                        // args[0] is cast to the activity whose entry is removed and whose
                        // listeners are detached.
                        removeWatcher((BaseActivity)args[0]);
                    }
                });
            }
            // Listeners are filed under the view data's key string, which release later resolves
            // back to the object through findObject.
            item.addWatcher(viewData.getKey(), target);
        }

        void removeWatcher(BaseActivity watcher)
        {
            // Removing before releasing means a second onDestroy for the same activity gets null
            // and does nothing.
            ActivityWatchers watchers = watchersByActivity.remove(watcher.hashCode());
            if (watchers != null)
                watchers.release();
        }

        void clear()
        {
            watchersByActivity.clear();
        }

        int count()
        {
            return watchersByActivity.size();
        }

        class ActivityWatchers
        {
            private int activityId = 0;
            private String activityName = null;

            private ConcurrentHashMap<String, ConcurrentLinkedQueue<BaseViewData.ViewDataListener>> watchersByKey = null;

            ActivityWatchers(BaseActivity watcher)
            {
                activityId = watcher.hashCode();
                activityName = watcher.getActivityClassName();
            }

            void addWatcher(String key, BaseViewData.ViewDataListener target)
            {
                // Created with the first listener, so release skips an entry that never received
                // one and does not log it.
                if (watchersByKey == null)
                    watchersByKey = new ConcurrentHashMap<>();

                ConcurrentLinkedQueue<BaseViewData.ViewDataListener> queue = watchersByKey.get(key);
                if (queue == null) {
                    queue = new ConcurrentLinkedQueue<>();
                    watchersByKey.put(key, queue);
                }
                // A listener already queued under this key is not added a second time.
                if (!queue.contains(target))
                    queue.add(target);
            }

            void release()
            {
                if (watchersByKey != null) {
                    for (Map.Entry<String, ConcurrentLinkedQueue<BaseViewData.ViewDataListener>> entry : watchersByKey
                            .entrySet()) {
                        // findObject never creates, so a key whose object was cleared is skipped
                        // instead of rebuilt.
                        BaseViewData matchedViewData = ViewDataMgr.this.findObject(entry.getKey());
                        if (matchedViewData != null && entry.getValue() != null) {
                            for (BaseViewData.ViewDataListener listener : entry.getValue()) {
                                matchedViewData.removeListener(listener);
                            }
                        }
                    }
                    // Emptied after detaching, so a repeated release finds nothing to remove.
                    watchersByKey.clear();

                    TaltevanLog
                            .info("appInfo", "ViewDataMgr, clean act watcher, " + activityName + "[" + activityId + "]");
                }
            }
        }

    }
}
