package com.taltevan.objects.other;

import com.taltevan.core.MainApp;
import com.taltevan.widget.item.MsgItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks a chat screen's listeners for the rows in view: while the list scrolls it holds still; when
 * the list comes to rest, or on refresh, it asks them. Nothing reads the rows they hand to update,
 * so it keeps none.
 */
public class MsgDataHelper {
    public interface RefreshListener {
        void onRefresh();
    }

    private final List<RefreshListener> listeners = new ArrayList<>();
    private boolean scrolling = false;
    private boolean dirty = false;

    public MsgDataHelper(MainApp app) {
    }

    public void addRefreshListener(RefreshListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeRefreshListener(RefreshListener listener) {
        listeners.remove(listener);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Asks the listeners for the rows now in view, unless the list is scrolling. */
    public void refresh() {
        if (scrolling) {
            dirty = true;
            return;
        }
        dirty = false;
        for (RefreshListener listener : new ArrayList<>(listeners)) {
            listener.onRefresh();
        }
    }

    /** The rows changed. */
    public void update() {
        refresh();
    }

    public void update(String hashKey, List<MsgItem> rows) {
    }

    public void onScrollStart() {
        scrolling = true;
    }

    public void onScrollIdle() {
        scrolling = false;
        if (dirty) {
            refresh();
        }
    }

    /** The screen is gone: nothing is kept. */
    public void stop() {
        scrolling = false;
        dirty = false;
    }
}
