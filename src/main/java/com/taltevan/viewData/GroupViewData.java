/*
 * Holds one group's display state for group lists. This covers its name and id, its member, unread
 * and pending counts, the mute, visibility and pin flags, and its message and verify settings.
 * loadImage gives the head address to the app's image engine. getBigHeadUrl builds a larger
 * picture's address from the same head address by putting "big_" in front of the file name.
 * Setters store values as given, except setHeadUrl, which turns null into an empty string.
 */
package com.taltevan.viewData;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.AppLog;
import com.taltevan.misc.ArrayUtil;
import com.taltevan.misc.imageEngine.ImageEngine;

public class GroupViewData extends IndexedViewData{
    private int slot;
    private int groupType = 0;
    private String groupName;
    private String groupId = null;
    private int memberCount;
    private int unreadCount = -1;
    /**
     * A new group starts unmuted, visible and unpinned.
     */
    private boolean muted = false;
    private boolean visible = true;
    private boolean pinned = false;
    private String imageUrl;
    private String note = null;
    private String headUrl = "";
    private int[] memberIds;
    private int pendingCount = 0;
    private int sortWeight = 0;

    /**
     * The position goes both to the indexed base and into slot.
     */
    public GroupViewData(int position, int index) {
        super(position, index);
        slot = position;
    }

    public void setGroupType(int type) {
        groupType = type;
    }

    public int getGroupType() {
        return groupType;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean mute) {
        muted = mute;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setGroupId(String gid) {
        groupId = gid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setUnreadCount(int i) {
        unreadCount = i;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setHeadUrl(String url) {
        // Storing "" in place of null means getHeadUrl hands loadImage and getBigHeadUrl a
        // non-null string.
        headUrl = url == null? "" : url;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setPendingCount(int count) {
        pendingCount = count;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public void setMemberCount(int n) {
        memberCount = n;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setImageUrl(String url) {
        imageUrl = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setMemberIds(int[] ids) {
        memberIds = ids;
    }

    public int[] getMemberIds() {
        return memberIds;
    }

    boolean isSpecialType() {
        // True only for group types 3 and 4. It is package-private, so only classes in this
        // package can ask.
        return ArrayUtil.contains(groupType, new int[] {3, 4});
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setGroupName(String name) {
        groupName = name;
    }

    public String getGroupName() {
        return groupName;
    }

    private int msgType = 0;
    private int verifyType = 0;
    private int creatorId = 0;
    private int notice = 0;

    /** How the group's messages are received (the message setting code). */
    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int code) {
        msgType = code;
    }

    /** 2: joining needs the owner's approval. */
    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int type) {
        verifyType = type;
    }

    public void setCreatorId(int id) {
        creatorId = id;
    }

    public void setNotice(int value) {
        notice = value;
    }

    /**
     * The opposite of isVisible; both read the same field.
     */
    public boolean isHidden() {
        return !isVisible();
    }

    /** Members may speak unless the group is muted. */
    public boolean isSpeakAllowed() {
        return !isMuted();
    }

    @Override
    public String getBigHeadUrl() {
        // Example: "img/a/b.jpg" is split at its last '/' into "img/a" and "b.jpg", which gives
        // "img/a/big_b.jpg".
        String headUrl = getHeadUrl();
        String headU = "";
        if(TextUtils.isEmpty(headUrl)) {
            headU = "";
        }else {
            int index = headUrl.lastIndexOf('/');
            // With no slash (-1), or a slash only at index 0, the result is an empty address
            // rather than a root-level big_ name.
            if(index < 1) {
                headU = "";
            }else {
                String prefix = headUrl.substring(0, index);
                String fileName = headUrl.substring(index + 1);
                headU = prefix + "/big_" + fileName;
                // Each derived address is logged through AppLog.wtf under the debugTest tag.
                AppLog.wtf("debugTest", "GroupViewData(getBigHeadFileUrl) : " + headUrl + " , " + prefix + " , " + fileName + " , " + headU);
            }
        }
        return headU;
    }

    @Override
    public void loadImage(BaseActivity act, ImageView iv) {
        ImageEngine imgEngine = act.getMainApp().getImageEngine();
        imgEngine.displayUri(act, iv, Uri.parse(getHeadUrl()), imgEngine.loadHeadDrawable("head_norgroup"));
    }
}
