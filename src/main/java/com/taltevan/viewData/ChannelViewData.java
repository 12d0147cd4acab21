/*
 * Describes a channel: the key's first part is fixed at 8 and the channel id is the second. Fields
 * hold the counts, rank, priority, visibility, colors, group link and message hint flag. The
 * display name is used as the image address. loadImage parses it as a URI for the image engine,
 * and getBigHeadUrl rewrites its last path segment with a "big_" prefix.
 */
package com.taltevan.viewData;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.misc.imageEngine.ImageEngine;

public class ChannelViewData extends IndexedViewData {
    /**
     * Public and set by setHeadUrl. loadImage and getBigHeadUrl read the display name rather than
     * this field.
     */
    public String headUrl;
    private int[] colors;
    private String coverUrl;
    private String description;
    private String displayName = "";
    private boolean hidden;
    private int memberCount;
    private int onlineCount;
    private int priority;
    private int rank;
    private String channelName;

    private int groupId;
    private String groupName;
    private int msgHintFlag;
    private int pub;

    /** The group this channel is related to. */
    public void setGroupId(int id) {
        this.groupId = id;
    }

    public void setGroupName(String name) {
        this.groupName = name;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getPublic() {
        return pub;
    }

    public int getMsgHintFlag() {
        return msgHintFlag;
    }

    public void setMsgHintFlag(int flag) {
        this.msgHintFlag = flag;
    }

    /** 1 when the channel is open to everyone. */
    public void setPublic(int value) {
        this.pub = value;
    }

    /**
     * Because width is always 8, getType on a channel returns 8.
     */
    public ChannelViewData(int channelId) {
        super(8, channelId);
    }

    public void setHeadUrl(String value) {
        this.headUrl = value;
    }

    public String getHeadUrl() {
        return this.headUrl;
    }

    public void setPriority(int value) {
        this.priority = value;
    }

    public void setHidden(boolean b) {
        this.hidden = b;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setDisplayName(String displayName2) {
        this.displayName = displayName2;
    }

    public String getDisplayName() {
        // Null and empty both come back as "", so callers never get null from here.
        if (TextUtils.isEmpty(this.displayName)) {
            return "";
        }
        return this.displayName;
    }

    public void setCoverUrl(String value) {
        this.coverUrl = value;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public void setOnlineCount(int value) {
        this.onlineCount = value;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getMemberCount() {
        return this.memberCount;
    }

    public void setMemberCount(int value) {
        this.memberCount = value;
    }

    public int getOnlineCount() {
        return this.onlineCount;
    }

    public int getRank() {
        return this.rank;
    }

    public void setRank(int rank2) {
        this.rank = rank2;
    }

    public String getChannelName() {
        return this.channelName;
    }

    public void setChannelName(String value) {
        this.channelName = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getDescription() {
        return this.description;
    }

    public void setColors(int[] colors2) {
        this.colors = colors2;
    }

    public int[] getColors() {
        return this.colors;
    }

    @Override
    public String getBigHeadUrl() {
        // Example: display name "a/b/c.png" has its last slash at 3, giving folder "a/b", file
        // "c.png" and the result "a/b/big_c.png".
        String url = getDisplayName();
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int mi = url.lastIndexOf('/');
        // A string with no slash (-1) or only a leading one (0) has no big form and gives "". For
        // example, "c.png" and "/c.png" both give "".
        if (mi < 1) {
            return "";
        }
        String folder = url.substring(0, mi);
        String fn = url.substring(mi + 1);
        String bigUrl = folder + "/big_" + fn;
        TaltevanLog.wtf("debugTest", "ChannelViewData(getBigHeadFileUrl) : " + url + " , " + folder + " , " + fn + " , " + bigUrl);
        return bigUrl;
    }

    @Override
    public void loadImage(BaseActivity activity, ImageView view) {
        ImageEngine imageEngine = activity.getMainApp().getImageEngine();
        // getDisplayName never returns null, so Uri.parse gets at least an empty string. The
        // drawable loaded under the name "head_channel" is passed along with it.
        imageEngine.displayUri(activity, view, Uri.parse(getDisplayName()), imageEngine.loadHeadDrawable("head_channel"));
    }
}
