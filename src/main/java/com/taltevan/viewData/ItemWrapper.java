/*
 * Wraps a BaseViewData for one list row and adds state that only the row needs. That state is a
 * badge, time and date labels, a subtitle, a summary, a section id, unread and reply counts, a
 * sort order and a checkable flag. Several accessors pass through to the delegate instead, some
 * under other names. For example, setNote writes the delegate's text while getNote reads its key,
 * and setTitle writes its subtitle while getTitle reads its display text. updateTime and
 * updateDate turn a timestamp in seconds into a relative label using TimeUtil and string
 * resources.
 */
package com.taltevan.viewData;

import android.content.res.Resources;
import android.widget.ImageView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.TimeUtil;

import im.taltevan.R;

public class ItemWrapper {
    /**
     * Static, so one selected index is shared by every wrapper in the process.
     */
    static public int selectedIndex = -1;

    private BaseViewData delegate;

    private int badge = 0;
    private int timestamp = 0;
    private String timeText = "";
    private String dateText = "";
    private String subtitle = "";
    private String summary = "";
    private int dayTimestamp = 0;
    private int sectionId = -1;
    private boolean highlighted = false;
    private boolean pinned = false;
    private int replyCount = 0;
    private int unreadCount = 0;
    private int displayMode = 2;
    private boolean checkable = false;
    public int position = 0;
    private int sortOrder = -1;

    public ItemWrapper(String key, BaseViewData data0) {
        // A null data object is replaced by a placeholder built from key, so later pass-through
        // calls go to that placeholder.
        delegate = (data0 == null? BaseViewData.createPlaceholder(key) : data0);
    }

    public void updateTime(int seconds, BaseActivity activity) {
        // Only a timestamp at or after the stored one replaces it; an older value leaves both
        // timestamp and timeText unchanged.
        if(seconds >= timestamp) {
            timestamp = seconds;
            // The label depends on how many days back TimeUtil counts the time: 0 gives HH:mm, 1
            // gives the yesterday string, and 2 to 6 give a weekday name.
            int days0 = TimeUtil.countRecentDays(timestamp);
            if(days0 == 0) {
                timeText = TimeUtil.formatTime(timestamp, "HH:mm");
            }else if(days0 == 1) {
                timeText = activity.getString2(R.string.yestoday);
            } else if(days0 < 7) {
                timeText = TimeUtil.getWeekdayName(activity, timestamp, true);
            } else if(seconds <= 0) {
                timeText = activity.getString2(R.string.earlier);
            } else {
                timeText = TimeUtil.formatTime(timestamp, "yyyy/MM/dd");
            }
        }
    }

    public void setSubtitle(String subtitle0) {
        subtitle = subtitle0;
    }

    public void setBadge(int badge0) {
        badge = badge0;
    }

    public void setHighlighted(boolean flag) {
        highlighted = flag;
    }

    public void setSectionId(int id) {
        sectionId = id;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned0) {
        pinned = pinned0;
    }

    public void setSummary(String text) {
        summary = text;
    }

    public void setNote(String text) {
        delegate.setText(text);
    }

    public void setCheckable(boolean flag) {
        checkable = flag;
    }

    public void setReplyCount(int n) {
        replyCount = n;
    }

    public void setSortOrder(int n) {
        sortOrder = n;
    }

    public void setTitle(String title) {
        delegate.setSubtitle(title);
    }

    /**
     * Only an ImageViewData delegate keeps a checked state. Any other delegate ignores the call,
     * and isChecked reports false for it.
     */
    public void setChecked(boolean flag) {
        if(delegate instanceof ImageViewData) {
            ((ImageViewData) delegate).setChecked(flag);
        }
    }

    public void setFooter(String info) {
        delegate.setHint(info);
    }

    public void setActive(boolean flag) {
        // setActive(true) sets the delegate's disabled flag to true, and isDeletable reads that
        // same flag back.
        delegate.setDisabled(flag);
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public void setUnreadCount(int n) {
        unreadCount = n;
    }

    /**
     * A group delegate stores the address as its head url and a channel delegate stores it through
     * setDisplayName; any other delegate ignores it.
     */
    public void setImageUrl(String url) {
        if(delegate instanceof GroupViewData) {
            ((GroupViewData) delegate).setHeadUrl(url);
        }else if(delegate instanceof ChannelViewData) {
            ((ChannelViewData) delegate).setDisplayName(url);
        }
    }

    /**
     * Only an ImageViewData delegate takes the rank, and it stores it as its size type.
     */
    public void setRank(int rank) {
        if(delegate instanceof ImageViewData) {
            ((ImageViewData) delegate).setSizeType(rank);
        }
    }

    public void setPosition(int pos) {
        position = pos;
    }

    public int getPosition() {
        return position;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getTimeText() {
        return timeText;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public boolean hasSummary() {
        // Needs summary to be non-null: after setSummary(null), this call throws
        // NullPointerException.
        return summary.length() != 0;
    }

    public int getBadge() {
        return badge;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean hasUnread() {
        return unreadCount > 0;
    }

    public int getDayTimestamp() {
        return dayTimestamp;
    }

    /**
     * Unlike updateTime, this always overwrites dayTimestamp, even with an older value. Any day
     * count of 2 or more reads as the earlier string.
     */
    public void updateDate(int seconds, Resources res) {
        dayTimestamp = seconds;
        int days0 = TimeUtil.countRecentDays(seconds);
        if(days0 == 0) {
            dateText = TimeUtil.formatTime(seconds, MsgViewData.timeFormat);
        }else if(days0 == 1) {
            dateText = res.getString(R.string.yestoday);
        }else {
            dateText = res.getString(R.string.earlier);
        }
    }

    public String getDateText() {
        return dateText;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public BaseViewData getDelegate() {
        return delegate;
    }

    /**
     * The row's id and kind are the delegate's height and width.
     */
    public int getItemId() {
        return delegate.getHeight();
    }

    public int getItemKind() {
        return delegate.getWidth();
    }

    public String getNote() {
        return delegate.getKey();
    }

    public String getTitle() {
        return delegate.getDisplayText();
    }

    public boolean isChecked() {
        return delegate instanceof ImageViewData && ((ImageViewData) delegate).isChecked();
    }

    public void refresh() {
        delegate.markNeedsRefresh();
    }

    public boolean isEditable() {
        // Reads the delegate's needs-refresh flag, the one that refresh() sets through
        // markNeedsRefresh.
        return delegate.isNeedsRefresh();
    }

    public boolean isDeletable() {
        return delegate.isDisabled();
    }

    public void bindIcon(BaseActivity act, ImageView iv) {
        delegate.loadImage(act, iv);
    }
}
