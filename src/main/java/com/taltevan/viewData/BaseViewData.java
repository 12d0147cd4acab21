/*
 * Holds the display state for one item addressed by a two-part key. The constructors either store
 * the two numbers in width and height and build the key string from them, or parse the numbers
 * back out of a given key. Getters and setters carry text, title, subtitle, hint and timestamp.
 * The disabled and needsRefresh flags record whether the item is shown or must be reloaded.
 * Listeners sit in a queue created on first use: addListener also registers them with the app's
 * view-data manager, and notifyListeners calls each one with this key. loadImage chooses how the
 * image engine draws the picture, based on width.
 */
package com.taltevan.viewData;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.imageEngine.ImageEngine;
import com.taltevan.objects.HashKeys;

import java.util.concurrent.ConcurrentLinkedQueue;

public class BaseViewData {
    int height;
    String key = null;
    private ConcurrentLinkedQueue<ViewDataListener> listeners = null;
    private boolean disabled = false;
    private String hint = null;
    private String extra = null;
    private int level = 0;
    private boolean needsRefresh = false;
    private String subtitle = null;
    /**
     * Starts as the creation time in milliseconds until setTimestamp replaces it.
     */
    private long timestamp = System.currentTimeMillis();
    private String text = "";
    private String title = "";
    int width;

    public interface ViewDataListener {
        void onChanged(String str, BaseViewData baseViewData);
    }

    public BaseViewData(int level2, int seqNo) {
        this.width = level2;
        this.height = seqNo;
        this.key = HashKeys.makeKey(level2, seqNo);
    }

    public BaseViewData(String key2) {
        // Only indexes 0 and 1 of the parsed array are read, so the parse must yield at least two
        // values. Index 0 becomes width and index 1 becomes height.
        int[] tids = HashKeys.parse(key2);
        this.width = tids[0];
        this.height = tids[1];
        this.key = key2;
    }

    /**
     * Package-private factory. The returned placeholder reports itself disabled and in need of
     * refresh, whatever its setters store.
     */
    static BaseViewData createPlaceholder(String key2) {
        return new PlaceholderViewData(key2);
    }

    public boolean isDisabled() {
        return this.disabled;
    }

    public boolean isNeedsRefresh() {
        return this.needsRefresh;
    }

    public void markNeedsRefresh() {
        this.needsRefresh = true;
    }

    public void setDisabled(boolean value) {
        this.disabled = value;
        // Disabling also clears a pending refresh. Enabling leaves needsRefresh as it was.
        if (this.disabled) {
            this.needsRefresh = false;
        }
    }

    /**
     * Unlike setDisabled(false), this also drops a pending refresh.
     */
    public void resetState() {
        this.needsRefresh = false;
        this.disabled = false;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public String getKey() {
        return this.key;
    }

    /** The numeric id part of the key. */
    public int getId() {
        return this.height;
    }

    /** The type part of the key (0 user, 1 group, 8 channel, 99 own user). */
    public int getType() {
        return this.width;
    }

    public void setText(String value) {
        this.text = value;
    }

    public String getText() {
        return this.text;
    }

    /**
     * The base version returns the raw text. ExtendedViewData overrides it to prefer a non-empty
     * custom name.
     */
    public String getDisplayText() {
        return this.text;
    }

    public void setSubtitle(String value) {
        this.subtitle = value;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setTitle(String value) {
        // Null and empty titles are ignored, so once a title is set it can only be replaced, never
        // emptied again.
        if (!TextUtils.isEmpty(value)) {
            this.title = value;
        }
    }

    public String getTitle() {
        return this.title;
    }

    public void setHint(String value) {
        this.hint = value;
    }

    public String getHint() {
        return this.hint;
    }

    public void setTimestamp(long value) {
        this.timestamp = value;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void loadImage(BaseActivity activity, ImageView view) {
        ImageEngine imageEngine = activity.getMainApp().getImageEngine();
        // First asks for a special drawable for this width and height (not flagged, size type 0).
        // Only when none exists does the width decide the path: 0 and 99 draw a head, and any
        // other width uses displayViewDataImage.
        Drawable drawable = imageEngine.getSpecialDrawable(this.width, this.height, false, 0);
        if (drawable != null) {
            imageEngine.displayDrawable(activity, view, drawable);
        } else if (this.width == 0) {
            imageEngine.displayHead(activity, view, this);
        } else if (this.width == 99) {
            imageEngine.displayHead(activity, view, this);
        } else {
            imageEngine.displayViewDataImage(activity, this, view);
        }
    }

    /**
     * The base class has no big image. ImageViewData and ChannelViewData derive one from a
     * URL-like string.
     */
    public String getBigHeadUrl() {
        return "";
    }

    public void addListener(BaseActivity activity, ViewDataListener listener) {
        // A null listener is ignored entirely. A listener already queued is not added twice, but
        // it is registered with the manager again on every call that passes a non-null activity.
        if (listener != null) {
            if (this.listeners == null) {
                // ConcurrentLinkedQueue iterators are weakly consistent, so notifyListeners can
                // loop while other threads add or remove listeners without a
                // ConcurrentModificationException.
                this.listeners = new ConcurrentLinkedQueue<>();
            }
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
            if (activity != null) {
                activity.getMainApp().getViewDataMgr().addWatcher(activity, this, listener);
            }
        }
    }

    public void removeListener(ViewDataListener listener) {
        if (this.listeners != null) {
            // Only touches the local queue. The watcher registered with the view-data manager in
            // addListener is not touched here.
            this.listeners.remove(listener);
        }
    }

    public void notifyListeners() {
        if (this.listeners != null) {
            // Listeners run on the calling thread, in insertion order. One added during the loop
            // may or may not be reached.
            for (ViewDataListener listener : this.listeners) {
                listener.onChanged(this.key, this);
            }
        }
    }

    public void setExtra(String value) {
        this.extra = value;
    }

    public void setLevel(int value) {
        this.level = value;
    }
}
