package com.taltevan.activity;

import android.app.Activity;
import android.content.Intent;

import com.taltevan.widget.listener.PageFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The open screens of the app, oldest first; keys are class names. A BaseActivity pushes itself
 * in onCreate (unless marked NotPushToActivityStack) and pops itself in onDestroy; the intent of
 * each screen is kept under its class name. The launch intent is the intent of the first screen
 * pushed since the stack was last empty.
 */
public class ActivityStack {

    private final List<Activity> activities = new ArrayList<>();
    private final Map<String, Intent> intents = new HashMap<>();
    private Intent launchIntent = null;
    private String currentName = "";
    private String lockedActivity = "";
    private boolean backEnabled = true;
    private boolean needRefresh = false;

    public synchronized void push(Activity activity) {
        if (activities.isEmpty() && launchIntent == null) {
            launchIntent = activity.getIntent();
        }
        activities.remove(activity);
        activities.add(activity);
        intents.put(nameOf(activity), activity.getIntent());
    }

    public synchronized void pop(Activity activity) {
        activities.remove(activity);
        if (!contains(nameOf(activity))) {
            intents.remove(nameOf(activity));
        }
        if (activities.isEmpty()) {
            launchIntent = null;
        }
    }

    /** Drops every record of the screen with this class name; the screen stays open. */
    public synchronized void remove(String className) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (nameOf(activities.get(i)).equals(className)) {
                activities.remove(i);
            }
        }
        intents.remove(className);
    }

    public synchronized boolean contains(String className) {
        return find(className) != null;
    }

    /** The newest open screen with this class name, or null. */
    public synchronized BaseActivity findActivity(String className) {
        Activity activity = find(className);
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    private Activity find(String className) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (nameOf(activities.get(i)).equals(className)) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** The newest BaseActivity on the stack, or null. */
    public synchronized BaseActivity getTopActivity() {
        return baseAt(0);
    }

    /** The BaseActivity below the top one, or null. */
    public synchronized BaseActivity getPreviousActivity() {
        return baseAt(1);
    }

    public synchronized String getTopActivityName() {
        BaseActivity top = getTopActivity();
        return top == null ? null : nameOf(top);
    }

    public synchronized String getPreviousActivityName() {
        BaseActivity previous = getPreviousActivity();
        return previous == null ? null : nameOf(previous);
    }

    private BaseActivity baseAt(int depth) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i) instanceof BaseActivity) {
                if (depth == 0) {
                    return (BaseActivity) activities.get(i);
                }
                depth--;
            }
        }
        return null;
    }

    public synchronized boolean isTop(BaseActivity activity) {
        return activity != null && activity == getTopActivity();
    }

    /** The screen named by setCurrentName (the last resumed one), else the top one. */
    public synchronized BaseActivity getCurrentActivity() {
        BaseActivity current = findActivity(currentName);
        return current != null ? current : getTopActivity();
    }

    public synchronized void setCurrentName(String name) {
        currentName = name == null ? "" : name;
    }

    /** Names the screen that stays when the stack is pruned; "" for none. */
    public synchronized void setLockedActivity(String name) {
        lockedActivity = name == null ? "" : name;
    }

    /** False makes every screen ignore the back key. */
    public synchronized void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
    }

    public synchronized boolean isBackEnabled() {
        return backEnabled;
    }

    /**
     * Marks that the screen opened next shows changed data. Every screen refreshes its view when
     * it shows (BaseView.show), so the mark is only kept.
     */
    public synchronized void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }

    public synchronized Intent getLaunchIntent() {
        return launchIntent;
    }

    public synchronized Intent getIntent(String className) {
        return intents.get(className);
    }

    public synchronized void addIntent(Class<?> clazz, Intent intent) {
        intents.put(clazz.getName(), intent);
    }

    /** Finishes every open screen with this class name. */
    public void finishActivity(final String className) {
        finishMatching(new PageFilter() {
            @Override
            public boolean matches(String name) {
                return name.equals(className);
            }
        });
    }

    public void finishMatching(PageFilter filter) {
        List<Activity> matched = new ArrayList<>();
        synchronized (this) {
            for (Activity activity : activities) {
                if (filter.matches(nameOf(activity))) {
                    matched.add(activity);
                }
            }
        }
        for (Activity activity : matched) {
            activity.finish();
        }
    }

    /**
     * Applies filter to the open screens: type 2 drops the records of the screens it matches (they
     * stay open), any other type finishes them.
     */
    public void addFilter(PageFilter filter) {
        if (filter.getType() != 2) {
            finishMatching(filter);
            return;
        }
        synchronized (this) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (filter.matches(nameOf(activities.get(i)))) {
                    intents.remove(nameOf(activities.get(i)));
                    activities.remove(i);
                }
            }
        }
    }

    /** Finishes every screen opened after the newest one with this class name. */
    public void backTo(String className) {
        List<Activity> above = new ArrayList<>();
        synchronized (this) {
            Activity target = find(className);
            if (target == null) {
                return;
            }
            above.addAll(activities.subList(activities.indexOf(target) + 1, activities.size()));
        }
        for (Activity activity : above) {
            activity.finish();
        }
    }

    /** Finishes the screens of the photo picker flow. */
    public void finishPhotoActivities() {
        finishMatching(new PageFilter() {
            @Override
            public boolean matches(String name) {
                return name.equals(PhotoSelectActivity.class.getName())
                        || name.equals(PhotoAlbumActivity.class.getName())
                        || name.equals(PhotoPreviewActivity.class.getName())
                        || name.equals(TakePhotoOrRecordActivity.class.getName())
                        || name.equals(EditPhotoActivity.class.getName())
                        || name.equals(TextPhotoActivity.class.getName());
            }
        });
    }

    /** Drops the records of screens already finishing, except the locked one. */
    public synchronized void pruneStack() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.isFinishing() && !nameOf(activity).equals(lockedActivity)) {
                activities.remove(i);
            }
        }
    }

    /** Finishes every screen and forgets the launch intent. */
    public void clearAll() {
        List<Activity> all;
        synchronized (this) {
            all = new ArrayList<>(activities);
            activities.clear();
            intents.clear();
            launchIntent = null;
            currentName = "";
        }
        for (Activity activity : all) {
            activity.finish();
        }
    }

    private static String nameOf(Activity activity) {
        return activity instanceof BaseActivity ? ((BaseActivity) activity).getActivityClassName() : activity.getClass().getName();
    }
}
