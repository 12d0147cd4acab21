/*
 * Keeps a paged list of conference entries and a cache of per-user detail items, both updated by
 * the two listeners that registerHandlers attaches. requestConfList sends a sub-command 17 request
 * carrying a time cursor. The reply handler fills entries through confCache, sorts them newest
 * start time first and moves the cursor to the oldest start time, so the next request continues
 * from there. The command-2 listener fills in details only for uids already created through
 * getOrCreateDetail, then notifies both keys. reset clears the caches and lists and returns the
 * cursor to 0.
 */
package com.taltevan.objmgr.channel;

import android.os.Message;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ItemComparator;
import com.taltevan.misc.TimeUtil;
import com.taltevan.objects.CounterItem;
import com.taltevan.processPM.GroupInfoProcess;
import com.taltevan.processPM.RealTimeVoicePM;
import com.taltevan.viewData.ViewDataStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Observable manager for the conference list and its details.
 * <br>listen to: "notify_conf_list" and "notify_conf_detail" for data change</br>
 */
public class ConfListManager extends ObservableManager {
    /**
     * confs holds the shown entries and confDetails holds detail items, and both are created
     * lazily by their getters.
     */
    private IndexedMap<Integer, ViewDataStyle> confs;
    private IndexedMap<Integer, CounterItem> confDetails;

    /**
     * The caches keep one object per id, so repeated replies update the same instance instead of
     * creating another; reset empties them.
     */
    private IndexedMap<Integer, ViewDataStyle> confCache;
    private IndexedMap<Integer, CounterItem> detailCache;

    /**
     * Paging cursor in server seconds. A value of 0 means no request has been made since creation,
     * resetSeq or reset.
     */
    private int requestSeq = 0;
    private ArrayList<String> names = null;

    public ConfListManager() {
        confCache = new IndexedMap<Integer, ViewDataStyle>();
        detailCache = new IndexedMap<Integer, CounterItem>();
        names = new ArrayList<String>();
    }

    public void requestConfList(BaseActivity activity) {
        RealTimeVoicePM pm = RealTimeVoicePM.createWithSubCmd(17);
        // the first request starts at the current server time
        if (requestSeq == 0) {
            requestSeq = TimeUtil.getServerSeconds();
        }
        // Calls after the first reuse the start time of the oldest entry received so far.
        pm.setCursor(requestSeq);
        pm.setFlagByte((byte) 0);
        pm.setOtherByte((byte) 20);
        activity.registerProcessMessage(pm);
    }

    public IndexedMap<Integer, ViewDataStyle> getConfs() {
        if (confs == null) {
            confs = new IndexedMap<Integer, ViewDataStyle>();
        }
        return confs;
    }

    public IndexedMap<Integer, CounterItem> getConfDetails() {
        if (confDetails == null) {
            confDetails = new IndexedMap<Integer, CounterItem>();
        }
        return confDetails;
    }

    /**
     * Reuses the cached entry for confId, so fields from a newer reply overwrite the old values in
     * place.
     */
    private ViewDataStyle getOrCreateConf(int confId) {
        ViewDataStyle conf;
        if (confCache.containsKey(confId)) {
            conf = confCache.get(confId);
        } else {
            conf = new ViewDataStyle(confId);
            confCache.put(confId, conf);
        }
        return conf;
    }

    /**
     * Public so callers can create the detail for a uid of interest. The command-2 listener only
     * updates uids already present in detailCache.
     */
    public CounterItem getOrCreateDetail(int uid) {
        CounterItem info;
        if (detailCache.containsKey(uid)) {
            info = detailCache.get(uid);
        } else {
            info = new CounterItem(uid);
            detailCache.put(uid, info);
        }
        return info;
    }

    public void registerHandlers(BaseActivity activity) {
        activity.registerCmdListener(14, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                RealTimeVoicePM gc = RealTimeVoicePM.fromBundle(msg.getData());
                switch (gc.getSubCMD()) {
                    case 17:
                        int num = gc.getConfCount();
                        // Copies the fields at each index of the reply onto the cached entry for
                        // that conference id.
                        for (int index = 0; index < num; index++) {
                            int id = gc.getConfId(index);
                            ViewDataStyle item = getOrCreateConf(id);
                            item.setColor(gc.getGainAt(index));
                            item.setBackgroundRes(gc.getSpanAt(index));
                            item.setStartTime(gc.getWidthAt(index));
                            item.setMemberUid(gc.getHeightAt(index));
                            item.setJoinedFlag(gc.getAltAt(index));
                            item.setInviteTime(gc.getRankAt(index));
                            item.setState(gc.getScoreAt(index));
                            item.setConfType(gc.getExtraAt(index));
                            confs.put(id, item);
                        }
                        // After the descending sort, the last entry holds the smallest
                        // getStartTime(). For example, 500, 480, 470 give a next cursor of 470. An
                        // empty reply leaves the cursor and observers untouched.
                        if (num > 0) {
                            sortConfs(confs);
                            // the next request continues after the last entry
                            ViewDataStyle lastItem = confs.last();
                            requestSeq = lastItem.getStartTime();
                            notifyObservers("notify_conf_list");
                        }
                        break;
                }
            }
        });
        activity.registerCmdListener(2, new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                GroupInfoProcess gcGroupJoin = GroupInfoProcess.fromBundle(msg.getData());
                switch (gcGroupJoin.getSubCMD()) {
                    case 3:
                        int opNum = gcGroupJoin.getOption();
                        boolean dataChanged = false;
                        for (int index = 0; index < opNum; index++) {
                            int role = gcGroupJoin.getFirstNumberValue(index);
                            // Only entries with role 0 are applied, and all other entries are
                            // skipped.
                            if (role == 0) {
                                int uid = gcGroupJoin.getSecondNumber(index);
                                // Uids not yet in the detail cache are ignored, so this listener
                                // never adds details by itself. getOrCreateDetail here returns the
                                // existing cached item.
                                if (detailCache.containsKey(uid)) {
                                    CounterItem item = getOrCreateDetail(uid);
                                    String name = gcGroupJoin.getThirdText(index);
                                    String lastUpdate = gcGroupJoin.getTextA16(index);
                                    String uid_k = gcGroupJoin.getDigitId(index);
                                    String short_name = gcGroupJoin.getTextA9(index);
                                    String nickname = gcGroupJoin.getIconUrl(index);
                                    item.setName(name);
                                    item.setLastUpdate(lastUpdate);
                                    item.setUidKey(uid_k);
                                    item.setShortName(short_name);
                                    item.setNickname(nickname);
                                    // Marks the detail as filled by a reply.
                                    item.setLoaded(true);
                                    dataChanged = true;
                                }
                            }
                        }
                        // Both keys are notified together. Nothing is sent when no cached uid
                        // matched, so unrelated command-2 replies cause no redraw.
                        if (opNum > 0 && dataChanged) {
                            notifyObservers("notify_conf_list");
                            notifyObservers("notify_conf_detail");
                        }
                        break;
                }
            }
        });
    }

    /**
     * Orders entries by getStartTime(), largest first. That ordering is what makes the last entry
     * the paging cursor.
     */
    private void sortConfs(IndexedMap<Integer, ViewDataStyle> items) {
        items.sort(new ItemComparator<ViewDataStyle>() {
            @Override
            public int compare(ViewDataStyle info1, ViewDataStyle info2) {
                int second1 = info1.getStartTime();
                int second2 = info2.getStartTime();
                if (second1 == second2) {
                    return 0;
                }
                // Equal start times compare as 0, so their relative order is left to
                // IndexedMap.sort.
                return second1 > second2 ? -1 : 1;
            }
        });
    }

    public List<String> getNames() {
        if (names == null) {
            names = new ArrayList<String>();
        }
        return names;
    }

    public void resetSeq() {
        requestSeq = 0;
    }

    @Override
    public void reset() {
        super.reset();
        // Returning the cursor to 0 makes the next requestConfList start again from the current
        // server time.
        resetSeq();
        names.clear();
        confCache.clear();
        detailCache.clear();
        if (confs != null) {
            confs.clear();
        }
        if (confDetails != null) {
            confDetails.clear();
        }
    }
}
