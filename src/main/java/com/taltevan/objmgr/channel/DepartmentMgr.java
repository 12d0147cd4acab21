package com.taltevan.objmgr.channel;

import android.os.Message;

import com.taltevan.activity.ActivitySwitcher;
import com.taltevan.activity.BaseActivity;
import com.taltevan.adapter.WebAppExpandableAdapter;
import com.taltevan.core.MainApp;
import com.taltevan.core.MessageHandlers.MessageHandler;
import com.taltevan.misc.IndexedMap;
import com.taltevan.objects.BoardImage;
import com.taltevan.objects.HashKeys;
import com.taltevan.processPM.BoardMessage;
import com.taltevan.viewData.StickerViewData;
import com.taltevan.viewData.ViewDataRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps page's data: the board pictures of the pager (BoardMessage 1) and the apps of the
 * front board grouped by section (BoardMessage 0, one reply per requestBoards), with the front
 * board's id taken from the group info (BoardMessage 13). The app rows are the room view data
 * (kind 4) of ViewDataMgr.
 */
public class DepartmentMgr extends ObservableManager {
    private final MainApp app;

    // One list object for the pager's adapter; its content is replaced in place.
    private final List<BoardImage> boards = new ArrayList<BoardImage>();
    private final IndexedMap<Integer, ViewDataRegistry> groups = new IndexedMap<Integer, ViewDataRegistry>();
    private int currentBoardIndex = 0;
    private int frontId = 0;
    private WebAppExpandableAdapter adapter = null;
    private BaseActivity activity = null;

    public DepartmentMgr(MainApp app) {
        this.app = app;
    }

    public void setAdapter(WebAppExpandableAdapter adapter) {
        this.adapter = adapter;
    }

    public List<BoardImage> getBoardList() {
        return boards;
    }

    public int getBoardCount() {
        return boards.size();
    }

    public int getCurrentBoardIndex() {
        return currentBoardIndex;
    }

    /** With two or more pictures, moves the pager's index to the next one and says true. */
    public boolean canAutoScroll() {
        if (boards.size() < 2) {
            return false;
        }
        currentBoardIndex = (currentBoardIndex + 1) % boards.size();
        return true;
    }

    public IndexedMap<Integer, ViewDataRegistry> getGroups() {
        return groups;
    }

    /** The company whose board the page shows (0 until the service names one). */
    public int getFrontId() {
        return frontId;
    }

    /**
     * The row of an app: {group index, child index, flat list position}; null when no group
     * holds the key.
     */
    public int[] locate(String key) {
        int position = 0;
        for (int g = 0; g < groups.size(); g++) {
            ViewDataRegistry group = groups.valueAt(g);
            int child = group.indexOfKey(key);
            if (child >= 0) {
                return new int[]{g, child, position + 1 + child};
            }
            position += 1 + group.getCount();
        }
        return null;
    }

    /** Asks the service for the apps of board frontId; the replies come to this manager. */
    public void requestBoards(BaseActivity activity, int frontId) {
        if (this.activity != activity) {
            this.activity = activity;
            activity.registerCmdListener(32, new MessageHandler() {
                @Override
                public void handleMessage(Message msg) {
                    onBoardMessage(BoardMessage.fromBundle(msg.getData()));
                }
            });
        }
        BoardMessage pm = BoardMessage.create(0);
        pm.setIntArg(0, frontId);
        activity.registerProcessMessage(pm);
    }

    /** The customer service app (20000) opens as a chat. */
    public void openCustomerService(BaseActivity activity) {
        ActivitySwitcher.switchToChatActivity(activity, HashKeys.makeKey(4, 20000), "");
    }

    private void onBoardMessage(BoardMessage pm) {
        switch (pm.getSubCMD()) {
            case 0:
                applyApps(pm);
                break;
            case 1:
                boards.clear();
                for (int i = 0; i < pm.getCount(); i++) {
                    // The service already picked the url for this screen size.
                    boards.add(new BoardImage(pm.getNameAt(i), pm.getUrlAt(i), pm.getUrlAt(i), pm.getIntAt(i)));
                }
                if (currentBoardIndex >= boards.size()) {
                    currentBoardIndex = 0;
                }
                notifyObservers("notify_board");
                break;
            case 13: {
                int front = pm.getIntArg(0);
                if (front > 0 && front != frontId) {
                    frontId = front;
                    if (activity != null) {
                        requestBoards(activity, frontId);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void applyApps(BoardMessage pm) {
        if (pm.getIntArg(0) != frontId && frontId != 0) {
            return;
        }
        groups.clear();
        for (int i = 0; i < pm.getCount(); i++) {
            if (!pm.getEnabledAt(i)) {
                continue;
            }
            int section = pm.getSectionAt(i);
            ViewDataRegistry group = groups.get(section);
            if (group == null) {
                group = new ViewDataRegistry();
                groups.put(section, group);
            }
            String key = HashKeys.makeKey(4, pm.getItemIdAt(i));
            StickerViewData item = (StickerViewData) app.getViewDataMgr().getObject(key);
            item.setTypeId(pm.getKindAt(i));
            item.setText(pm.getNameAt(i));
            item.setImageUrl(pm.getUrlAt(i));
            // Members arrive in board order; the position keeps it through sortByOrder.
            item.setPixelWidth(i);
            group.addViewData(key, item);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        notifyObservers("notify_app_list");
    }

    @Override
    public void release() {
        adapter = null;
        activity = null;
        super.release();
    }

    @Override
    public void reset() {
        boards.clear();
        groups.clear();
        currentBoardIndex = 0;
        frontId = 0;
        super.reset();
    }
}
