/*
 * Wraps a BaseViewData for a list row and adds row state: view type, count, time texts, summary,
 * draft, unread count, position, pin, mute, priority and sort key. A placeholder replaces a
 * missing delegate, so the delegate is never null, and image loading plus text, flag and refresh
 * calls are forwarded to it. formatTime builds the row's time text only for a newer or equal
 * timestamp. updateTimeLabel rewrites a coarser label on every call.
 */
package com.taltevan.viewData;

import android.content.res.Resources;
import android.widget.ImageView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.TimeUtil;

import im.taltevan.R;

public class ViewDataWrapper {
    private BaseViewData delegate;

    private int viewType = 2;
    private int count = 0;
    private int timestamp = 0;
    private String timeText = "";
    private String timeLabel = "";
    private String summary = "";
    private String draft = "";
    private int unreadCount = 0;
    private int lastTime = 0;
    private int position = -1;
    private boolean pinned = false;
    private boolean muted = false;
    private int priority = 0;

    private boolean highlighted = false;
    private int sortKey = -1;

    public static int UNSET = -1;

    public ViewDataWrapper(String key, BaseViewData delegate) {
        // Replacing null here lets the delegate calls below skip null checks.
        this.delegate = delegate == null ? BaseViewData.createPlaceholder(key) : delegate;
    }

    public void formatTime(int time, BaseActivity ac) {
        // Older times are ignored, so the row keeps its newest time. An equal time reformats,
        // which refreshes the relative wording as days pass.
        if (time >= timestamp) {
            timestamp = time;
            // For example 0 days gives clock time, 1 gives yesterday, 2 to 6 give a weekday name,
            // and 7 or more give a full date.
            int days = TimeUtil.countRecentDays(time);
            if (days == 0) {
                timeText = TimeUtil.formatTime(time, "HH:mm");
            } else if (days == 1) {
                timeText = ac.getString2(R.string.yestoday);
            } else if (days < 7) {
                timeText = TimeUtil.getWeekdayName(ac, time, true);
            } else {
                // Reached only when days is 7 or more; a time of 0 or below then shows the earlier
                // text instead of a formatted date.
                if (time <= 0) {
                    timeText = ac.getString2(R.string.earlier);
                } else {
                    timeText = TimeUtil.formatTime(time, "yyyy/MM/dd");
                }
            }
        }
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getTimeText() {
        return timeText;
    }

    public String getSummary() {
        return summary;
    }

    public String getDraft() {
        return draft;
    }

    public boolean hasDraft() {
        // Needs a non-null draft; after setDraft(null) this throws.
        return draft.length() != 0;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setUnreadCount(int c) {
        unreadCount = c;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean hasUnread() {
        return unreadCount > 0;
    }

    public int getLastTime() {
        return lastTime;
    }

    public void updateTimeLabel(int time, Resources res) {
        // Unlike formatTime, this stores every time given, older ones included, and anything
        // beyond yesterday gets the earlier text.
        lastTime = time;
        int days = TimeUtil.countRecentDays(time);
        if (days == 0) {
            timeLabel = TimeUtil.formatTime(time, MsgViewData.timeFormat);
        } else if (days == 1) {
            timeLabel = res.getString(R.string.yestoday);
        } else {
            timeLabel = res.getString(R.string.earlier);
        }
    }

    public String getTimeLabel() {
        return timeLabel;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public BaseViewData getDelegate() {
        return delegate;
    }

    public int getDelegateId() {
        // The delegate's height is returned as its id, and getDelegateCount below returns its
        // width.
        return delegate.getHeight();
    }

    public int getDelegateCount() {
        return delegate.getWidth();
    }

    public String getDelegateTitle() {
        // Returns the delegate's key, while setDelegateTitle writes the delegate's text instead.
        return delegate.getKey();
    }

    public String getDelegateName() {
        return delegate.getDisplayText();
    }

    public void setDelegateTitle(String title) {
        delegate.setText(title);
    }

    public void setDelegateSubtitle(String subtitle) {
        delegate.setSubtitle(subtitle);
    }

    public void setDelegateExtra(String extra) {
        delegate.setHint(extra);
    }

    public void setDelegateFlag(boolean flag) {
        // Only ImageViewData delegates take the flag; for other delegates the call does nothing,
        // and setDelegateLevel below does the same.
        if (delegate instanceof ImageViewData) {
            ((ImageViewData) delegate).setFlagged(flag);
        }
    }

    public void setDelegateLevel(int level) {
        if (delegate instanceof ImageViewData) {
            ((ImageViewData) delegate).setSizeType(level);
        }
    }

    public void refreshDelegate() {
        delegate.markNeedsRefresh();
    }

    public boolean isDelegateActive() {
        // Reports the needs-refresh mark that refreshDelegate sets on the delegate.
        return delegate.isNeedsRefresh();
    }

    public boolean isDelegateVisible() {
        // Returns the delegate's disabled state as is, and setDelegateEnabled passes its argument
        // straight to setDisabled.
        return delegate.isDisabled();
    }

    public void setDelegateEnabled(boolean enabled) {
        delegate.setDisabled(enabled);
    }

    public void showImage(BaseActivity ac, ImageView view) {
        delegate.loadImage(ac, view);
    }
}
