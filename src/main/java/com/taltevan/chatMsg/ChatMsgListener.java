package com.taltevan.chatMsg;

import com.taltevan.viewData.MsgViewData;
import com.taltevan.viewData.SortedViewDataList;

import java.util.ArrayList;

/**
 * The messages one chat screen shows: groups of messages, one group per day key
 * (see ChatMsgList.toDayKey), kept in key order. The list view sees each group as a header row
 * followed by its messages. Group 19690101 is the "loading older messages" row.
 */
public class ChatMsgListener {
    public static final int LOADING_GROUP = 19690101;

    private final ArrayList<SortedViewDataList> groups = new ArrayList<>();
    private int extraCount = 0;
    private int loadState = 0;

    /** True for groups that stand for a day and so show a time header. */
    public static boolean isTimeGroup(int key) {
        return key != LOADING_GROUP && ChatMsgList.getTypeName(key).length() > 0;
    }

    private int indexOfKey(int key) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getTypeId() == key) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasSender(int key) {
        return indexOfKey(key) != -1;
    }

    /** The group with this key, created in key order when it is missing. */
    public SortedViewDataList getSenderList(int key) {
        int index = indexOfKey(key);
        if (index != -1) {
            return groups.get(index);
        }
        SortedViewDataList group = new SortedViewDataList(key);
        int pos = 0;
        while (pos < groups.size() && groups.get(pos).getTypeId() < key) {
            pos++;
        }
        groups.add(pos, group);
        loadState = 1;
        return group;
    }

    public void addGroup(int key) {
        getSenderList(key);
    }

    public void removeGroup(int key) {
        int index = indexOfKey(key);
        if (index != -1) {
            groups.remove(index);
        }
    }

    public int getGroupCount() {
        return groups.size();
    }

    public SortedViewDataList getGroup(int index) {
        return index >= 0 && index < groups.size() ? groups.get(index) : null;
    }

    /** Removes and returns the message fp of group key; null when it is not there. */
    public MsgViewData removeMsg(int key, String fp) {
        int index = indexOfKey(key);
        return index == -1 ? null : groups.get(index).removeItem(fp);
    }

    public MsgViewData findMsg(String fp) {
        for (SortedViewDataList group : groups) {
            MsgViewData data = group.getItemByKey(fp);
            if (data != null) {
                return data;
            }
        }
        return null;
    }

    /** Marks the message msgId with a new state code, e.g. -1 while it is resent. */
    public void updateMsgState(int state, String msgId) {
        MsgViewData data = findMsg(msgId);
        if (data != null) {
            data.setStatusCode(state);
        }
    }

    /** The number of messages. */
    public int getCount() {
        int count = 0;
        for (SortedViewDataList group : groups) {
            count += group.getCount();
        }
        return count;
    }

    /** The rows of the list: group headers, messages and inserted extra rows. */
    public int getTotalSize() {
        return groups.size() + getCount() + extraCount;
    }

    /** Counts rows inserted beside the messages, such as a "history above" hint. */
    public void setExtraCount(int count) {
        extraCount = count;
    }

    /**
     * The row of message fp: {Integer row, the MsgViewData, its SortedViewDataList}; the row is
     * -1 and the others null when the message is not shown.
     */
    public Object[] findPosition(String fp) {
        int row = 0;
        for (SortedViewDataList group : groups) {
            row++;
            for (int i = 0; i < group.getCount(); i++) {
                MsgViewData data = group.getItemAt(i);
                if (data.getMsgId().equals(fp)) {
                    return new Object[]{row, data, group};
                }
                row++;
            }
        }
        return new Object[]{-1, null, null};
    }

    /** The time of the message at a row; a header row gives its first message's time, else -1. */
    public int getTimeAt(int row) {
        int pos = 0;
        for (SortedViewDataList group : groups) {
            if (row == pos) {
                return group.getCount() > 0 ? group.getItemAt(0).getMsgTime() : -1;
            }
            pos++;
            if (row < pos + group.getCount()) {
                return group.getItemAt(row - pos).getMsgTime();
            }
            pos += group.getCount();
        }
        return -1;
    }

    /** Whether older history remains to load; nothing marks a chat's history complete. */
    public boolean isAllLoaded() {
        return false;
    }

    /** 1 once a group was added since the last clear, else 0. */
    public int getLoadState() {
        return loadState;
    }

    public void clear() {
        groups.clear();
        extraCount = 0;
        loadState = 0;
    }
}
