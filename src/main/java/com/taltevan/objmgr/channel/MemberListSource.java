package com.taltevan.objmgr.channel;

import com.taltevan.misc.IndexedMap;
import com.taltevan.viewData.AtMentionViewData;

/**
 * The members an @-mention can name in one chat (type 1 group, 8 channel), in display order,
 * with the current user's id and whether several may be picked.
 */
public class MemberListSource extends ObservableManager {
    private final IndexedMap<String, AtMentionViewData> members = new IndexedMap<String, AtMentionViewData>();
    private final int chatType;
    private final int selfId;
    private final boolean selectable;

    public MemberListSource(int chatType, int selfId, boolean selectable) {
        this.chatType = chatType;
        this.selfId = selfId;
        this.selectable = selectable;
    }

    public void add(AtMentionViewData member) {
        members.put(member.getKey(), member);
        notifyObservers("notify_member_list");
    }

    public int getCount() {
        return members.size();
    }

    public AtMentionViewData getMention(int position) {
        return position >= 0 && position < members.size() ? members.valueAt(position) : null;
    }

    /** Position of the member with this key, or -1. */
    public int indexOfId(String key) {
        return members.indexOfKey(key);
    }

    public String getDisplayName(AtMentionViewData member) {
        return member.getDisplayText();
    }

    public int getSelfId() {
        return selfId;
    }

    public int getChatType() {
        return chatType;
    }

    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public void reset() {
        members.clear();
        super.reset();
    }
}
