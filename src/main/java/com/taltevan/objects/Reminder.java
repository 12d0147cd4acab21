/*
 * Holds one reminder's schedule and display settings, plus two methods that move its offset in
 * whole days and derive its note. advanceToNextDay reads the note as a list of weekday indexes and
 * shifts offset forward in steps of 86400 seconds to the next listed day. updateNote works the
 * other way, writing the weekday of offset into note when interval is 3. The two static methods
 * map flag values onto codes without touching any instance.
 */
package com.taltevan.objects;

import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TimeUtil;
import com.taltevan.viewData.ReminderData;

import java.util.ArrayList;

public class Reminder {
    private int id = -1;
    private int start = 0;
    private int interval = 1;
    private int offset = 0;
    private int mode = 0;
    private String title = null;
    private String url = null;
    private int level = 0;
    private ArrayList<String> tags = new ArrayList<>();
    private IndexedMap<String, String> cache = null;
    private int step = 1;
    private int count = 1;
    private int limit = -1;
    private int flags = 0;
    private int slot = -1;
    private ArrayList<String> names = null;
    private int weight = 0;
    private String note = "";
    private int priority = -1;

    /**
     * Maps 1 to 2 and every other value to 0.
     */
    public static int encodeFirst(int flag) {
        int result = 0;
        switch (flag) {
            case 1:
                result = 2;
                break;

            case 0:
                break;
        }
        return result;
    }

    /**
     * Maps 2 to 1 and every other value, 1 included, to 0.
     */
    public static int encodeSecond(int flag) {
        int result = 0;
        switch (flag) {
            case 1:
                break;

            case 2:
                result = 1;
                break;

            case 0:
                break;
        }
        return result;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public int getSlot() {
        return this.slot;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getWeight() {
        return this.weight;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getNote() {
        return note;
    }

    // Moves the offset forward to the next weekday listed in the note
    public void advanceToNextDay() {
        // When parseDays returns null, offset stays unchanged.
        int[] days = ReminderData.parseDays(note);
        if (days == null) {
            return;
        }

        int now = TimeUtil.getWeekdayIndex(offset);
        // Has eight slots so that weekday indexes up to 7 can be used directly. The scan below
        // only visits 1 to 7.
        boolean[] hit = new boolean[]{false, false, false, false, false, false, false, false};
        for (int i = 0; i < days.length; i++) {
            hit[days[i]] = true;
        }

        // If offset already falls on a listed day, nothing moves.
        if (hit[now]) {
            return;
        }

        int increment = 0;
        // Walks forward a day at a time, wrapping from 7 to 1, and counts days until it reaches a
        // listed one. For example, now 6 with days {2} visits 7, 1 and 2 and adds 3 * 86400.
        // Coming back round to now ends the walk without a change.
        for (int i = now + 1; ; i++) {
            if (i >= 8) {
                i = 1;
            }

            if (i == now) {
                break;
            }
            increment++;
            if (hit[i]) {
                offset += increment * 86400;
                break;
            }
        }
    }

    public void updateNote() {
        // A zero offset or interval 10 leaves the note as it is. Interval 3 stores the weekday of
        // offset as text, and any other interval clears the note.
        if (offset == 0 || interval == 10) {
            return;
        }

        if (interval == 3) {
            note = "" + TimeUtil.getWeekdayIndex(offset);
            return;
        }

        note = "";
    }

    public int getPriority() {
        return priority;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void addTag(String value) {
        // Recreates the list if it is null and adds a value only when it is not already present.
        if (tags == null) {
            tags = new ArrayList<>();
        }
        if (!tags.contains(value)) {
            tags.add(value);
        }
    }

    // The days the reminder fires on, as the client sent them (loop reminders).
    private String notifyDays = "";

    public String getNotifyDays() {
        return notifyDays;
    }

    public void setNotifyDays(String notifyDays) {
        // Null is stored as "", so getNotifyDays never returns null.
        this.notifyDays = notifyDays == null ? "" : notifyDays;
    }
}
