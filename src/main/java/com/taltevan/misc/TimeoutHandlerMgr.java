/*
 * Times out entries kept by key. put starts a check that runs on the main looper once a second.
 * Each check copies the keys under the lock, then calls the callbacks without it, removes entries
 * whose callback answered false, and posts itself again while entries remain and stop was not
 * called. The checking flag keeps one chain of posts alive at most, and a later put starts a new
 * chain after the old one ends.
 */
package com.taltevan.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps entries by key and times them out on the main thread. Every shortTimeout an entry gets
 * onShortTimeout; once longTimeout has passed since it was put, and needCheckLongTimeout agrees,
 * it gets onLongTimeout instead. A callback answering false drops the entry. clear() hands the
 * entries still kept to the cancel callback.
 */
public class TimeoutHandlerMgr {

    /**
     * Every method is called on the main thread from checkEntries without the manager's lock held,
     * so a callback may call put or remove.
     */
    public interface TimeoutCallback {
        boolean onShortTimeout(Object data);

        boolean onLongTimeout(Object data);

        boolean needCheckLongTimeout(Object data);
    }

    public interface CancelCallback {
        void onCancel(List<Object> listData);
    }

    private static class Entry {
        final Object data;
        final long putTime;
        /**
         * Starts at the put time, so the first short timeout counts from when the entry was put.
         */
        long lastShort;

        Entry(Object data, long now) {
            this.data = data;
            this.putTime = now;
            this.lastShort = now;
        }
    }

    /**
     * Entries are looked at only on these ticks, so a timeout can fire up to about a second after
     * it is due.
     */
    private static final int CHECK_INTERVAL = 1000;

    private final long shortTimeout;
    private final long longTimeout;
    private final TimeoutCallback callback;
    private CancelCallback cancelCallback = null;
    private final IndexedMap<String, Entry> entries = new IndexedMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set while a check is posted, so put doesn't post a second chain.
     */
    private boolean checking = false;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkEntries();
        }
    };

    public TimeoutHandlerMgr(Context context, long shortTimeout, long longTimeout, TimeoutCallback callback) {
        this.shortTimeout = shortTimeout;
        this.longTimeout = longTimeout;
        this.callback = callback;
    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public synchronized void put(String key, Object data) {
        // Putting an existing key replaces its entry and restarts both of its timers.
        entries.put(key, new Entry(data, System.currentTimeMillis()));
        if (!checking) {
            checking = true;
            handler.postDelayed(check, CHECK_INTERVAL);
        }
    }

    public synchronized Object get(String key) {
        Entry e = entries.get(key);
        return e == null ? null : e.data;
    }

    public synchronized boolean contains(String key) {
        return entries.containsKey(key);
    }

    public synchronized Object remove(String key) {
        Entry e = entries.remove(key);
        return e == null ? null : e.data;
    }

    /** Stops the timing; the entries stay. */
    public synchronized void stop() {
        checking = false;
        // checkEntries also returns when checking is false, which covers a check already taken off
        // the queue.
        handler.removeCallbacks(check);
    }

    public void clear() {
        // The data is gathered under the lock, but the cancel callback runs outside it.
        List<Object> dropped = new ArrayList<>();
        synchronized (this) {
            for (Entry e : entries.values()) {
                dropped.add(e.data);
            }
            entries.clear();
        }
        if (cancelCallback != null && !dropped.isEmpty()) {
            cancelCallback.onCancel(dropped);
        }
    }

    private void checkEntries() {
        long now = System.currentTimeMillis();
        List<String> keys;
        synchronized (this) {
            if (!checking) {
                return;
            }
            // Works on a copy of the keys, so callbacks can add or remove entries during the walk.
            keys = new ArrayList<>(entries.keys());
        }
        for (String key : keys) {
            Entry e;
            synchronized (this) {
                e = entries.get(key);
            }
            if (e == null) {
                continue;
            }
            boolean keep = true;
            // The long timeout takes precedence over the short one. With short 5000 and long
            // 30000, an entry put at 0 gets onShortTimeout at about 5 s, 10 s and so on. From 30
            // s, while needCheckLongTimeout is true, it gets onLongTimeout on every tick until
            // that answers false.
            if (now - e.putTime >= longTimeout && callback.needCheckLongTimeout(e.data)) {
                keep = callback.onLongTimeout(e.data);
            } else if (now - e.lastShort >= shortTimeout) {
                e.lastShort = now;
                keep = callback.onShortTimeout(e.data);
            }
            if (!keep) {
                synchronized (this) {
                    // Removes the entry only if the key still holds the same one, so an entry put
                    // again during the callback is kept.
                    if (entries.get(key) == e) {
                        entries.remove(key);
                    }
                }
            }
        }
        synchronized (this) {
            // The chain ends once stopped or empty.
            checking = checking && entries.size() > 0;
            if (checking) {
                handler.postDelayed(check, CHECK_INTERVAL);
            }
        }
    }
}
