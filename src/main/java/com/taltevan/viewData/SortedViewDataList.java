/*
 * Keeps one type's message view data in an IndexedMap keyed by message id. Entries are ordered by
 * ascending message time, and ties are broken by sequence number through isAfter. The label is
 * ChatMsgList's name for the type id. addItem is the only way in and returns the position of the
 * new or existing entry. Lookups, type filtering, removal and rich-cache clearing all work on the
 * same map.
 */
package com.taltevan.viewData;

import com.taltevan.chatMsg.ChatMsgList;
import com.taltevan.misc.IndexedMap;

public class SortedViewDataList {
    private String label = "";
    private IndexedMap<String, MsgViewData> itemsByKey = null;
    private int typeId = -1;

    public SortedViewDataList(int typeId2) {
        this.typeId = typeId2;
        this.label = ChatMsgList.getTypeName(typeId2);
        this.itemsByKey = new IndexedMap<>();
    }

    public int getTypeId() {
        return this.typeId;
    }

    public String getLabel() {
        return this.label;
    }

    public int getTopPriority() {
        // An empty list reports Integer.MAX_VALUE, which is above any message time. Otherwise the
        // first item is the earliest, since addItem keeps times ascending.
        if (this.itemsByKey.size() == 0) {
            return Integer.MAX_VALUE;
        }
        return this.itemsByKey.first().getMsgTime();
    }

    public int indexOfKey(String key) {
        return this.itemsByKey.indexOfKey(key);
    }

    public MsgViewData getItemByKey(String key) {
        return this.itemsByKey.get(key);
    }

    public MsgViewData getItemAt(int i) {
        return this.itemsByKey.valueAt(i);
    }

    public int getCount() {
        return this.itemsByKey.size();
    }

    private boolean isAfter(int seqNo1, int seqNo2) {
        // True when the second number is 0 or larger than the first. Examples: isAfter(5, 7) and
        // isAfter(5, 0) are true, while isAfter(5, 3) is false.
        return seqNo2 == 0 || seqNo2 > seqNo1;
    }

    public int addItem(MsgViewData item) {
        String key = item.getMsgId();
        // An id already present is neither replaced nor moved, even if its time changed. Its
        // current position is returned.
        if (this.itemsByKey.containsKey(key)) {
            return this.itemsByKey.indexOfKey(key);
        }
        int time = item.getMsgTime();
        if (this.itemsByKey.size() == 0) {
            this.itemsByKey.put(key, item);
            return 0;
        }
        MsgViewData first = this.itemsByKey.first();
        int firstTime = first.getMsgTime();
        // Earlier than every stored time, so it goes to the front.
        if (time < firstTime) {
            this.itemsByKey.insert(key, 0, item);
            return 0;
        } else if (time == firstTime) {
            int index = 0;
            // A tie with the first item compares against that item only. Example: first seqNo 5
            // and new seqNo 7 gives index 1, while new seqNo 3 gives index 0.
            if (isAfter(first.getSeqNo(), item.getSeqNo())) {
                index = 1;
            }
            this.itemsByKey.insert(key, index, item);
            return index;
        } else {
            MsgViewData last = this.itemsByKey.last();
            int lastTime = last.getMsgTime();
            // Later than every stored time, so it is appended and its index is size minus one.
            if (time > lastTime) {
                this.itemsByKey.put(key, item);
                return this.itemsByKey.size() - 1;
            } else if (time == lastTime) {
                int index = this.itemsByKey.size();
                // The index starts past the last item and moves in front of it when isAfter is
                // false. Example: size 4, last seqNo 5 and new seqNo 3 gives index 3.
                if (!isAfter(last.getSeqNo(), item.getSeqNo())) {
                    index--;
                }
                this.itemsByKey.insert(key, index, item);
                return index;
            } else {
                // binary search for the insert position by message time
                int high = this.itemsByKey.size();
                // low is the low bound and high the exclusive high bound. For times [1,3,5,7],
                // inserting 4 probes 5, then 3, and lands at index 2. An equal time stops the
                // search at that item and puts the new one after it when its seqNo is later.
                int pos = 0;
                int low = 0;
                while (true) {
                    if (low >= high) {
                        break;
                    } else if (low + 1 == high) {
                        // Adjacent bounds mean the new time lies between low's and high's items,
                        // so it goes at high. Example: inserting 6 into [1,3,5,7] narrows to low 2
                        // and high 3, so it lands at 3.
                        pos = high;
                        break;
                    } else {
                        pos = (low + high) / 2;
                        MsgViewData middle = this.itemsByKey.valueAt(pos);
                        int middleTime = middle.getMsgTime();
                        // An equal time ends the search at the probe. The new item goes at the
                        // probe or just after it, without looking at other items with the same
                        // time.
                        if (middleTime == time) {
                            if (isAfter(middle.getSeqNo(), item.getSeqNo())) {
                                pos++;
                            }
                            break;
                        } else if (middleTime < time) {
                            // The probe is earlier, so the answer lies after it, and it becomes
                            // the low bound.
                            low = pos;
                        } else {
                            // The probe is later, so it becomes the exclusive high bound.
                            high = pos;
                        }
                    }
                }
                this.itemsByKey.insert(key, pos, item);
                return pos;
            }
        }
    }

    public int indexOfItem(MsgViewData item) {
        return this.itemsByKey.indexOfValue(item);
    }

    public void removeItemsOfType(int flag) {
        // Walks backward so that removeAt does not shift positions still to be visited.
        for (int i = this.itemsByKey.size() - 1; i >= 0; i--) {
            if (this.itemsByKey.valueAt(i).getFlag() == flag) {
                this.itemsByKey.removeAt(i);
            }
        }
    }

    public MsgViewData findItem(String id) {
        // The same lookup as getItemByKey.
        return this.itemsByKey.get(id);
    }

    public MsgViewData removeItem(String id) {
        return this.itemsByKey.remove(id);
    }

    public void refreshItems() {
        for (int i = 0; i < this.itemsByKey.size(); i++) {
            // Clears each message's rich cache in place. Order and membership stay the same.
            this.itemsByKey.valueAt(i).clearRichCache();
        }
    }
}
