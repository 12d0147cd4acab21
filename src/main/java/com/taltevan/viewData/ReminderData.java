/*
 * Models one reminder: its text, time, repeat rule (loopType plus a weekday list), push flag, done
 * flag and the hash keys of its targets. loadFrom fills an object from row i of a RemindPM. copy
 * and equals let callers keep a snapshot and tell whether it was edited. getRepeatLabel and
 * getDaysLabel turn the repeat rule into display text. Weekdays are stored as a comma string such
 * as "3,5,1"; parseDays and formatDays convert between that string and int arrays and drop values
 * outside 1 to 7. setTime also changes loopType, so the order of setLoopType and setTime calls
 * matters.
 */
package com.taltevan.viewData;

import android.text.TextUtils;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.ObjectList;
import com.taltevan.misc.StringUtil;
import com.taltevan.misc.TimeUtil;
import com.taltevan.processPM.RemindPM;

import im.taltevan.R;

public class ReminderData {
    private int id = -1;
    private int time = 0;
    private boolean enabled = true;
    private int loopType = 0;
    private boolean active = false;
    private boolean bound = false;
    private String text = "";
    private String days = "";
    private ObjectList<String> hotkeys = null;
    private int lastTriggered = 0;

    /**
     * Static and filled once, on first use, so the names stay in the language of the activity that
     * first asked for them.
     */
    private static String[] weekDayNames = null;

    public ReminderData(int id0) {
        id = id0;
        hotkeys = new ObjectList<>();
    }

    // Use lazy loading
    private static void loadWeekDayNames(BaseActivity activity) {
        if(weekDayNames == null) {
            weekDayNames = new String[] {
                    activity.getString(R.string.week_day_1),
                    activity.getString(R.string.week_day_2),
                    activity.getString(R.string.week_day_3),
                    activity.getString(R.string.week_day_4),
                    activity.getString(R.string.week_day_5),
                    activity.getString(R.string.week_day_6),
                    activity.getString(R.string.week_day_7),
            };
        }
    }

    @Override
    public String toString() {
        return "[" + id + ", time=" + time + ", loopType=" + loopType + ", days=" + days + ", text=" + text
                + ", hks=" + StringUtil.listToString(hotkeys) + "]";
    }

    /**
     * Load contents from RemindPM object.
     */
    public void loadFrom(int i, RemindPM pm) {
        if(pm != null) {
            setText(pm.getDetailText(i));
            setLoopType(pm.getLoopType(i));
            // setTime runs after setLoopType, so a time of 0 or less resets loopType to 0, even
            // though setLoopType never stores less than 1.
            setTime(pm.getTime(i));
            // active is derived from the time that setTime stored, not from the raw value returned
            // by pm.
            setActive(time != 0);
            setEnabled(pm.getPush(i));
            setDays(pm.getNotifyDays(i));

            // The target list is cleared first, so targets from an earlier load do not remain.
            hotkeys.clear();
            for(int j = 0; j < pm.getTargetNum(i); ++j) {
                String hashkey = pm.getTargetHashkey(i, j);
                hotkeys.add(hashkey);
            }

            // The done flag from pm is stored as bound.
            bound = pm.getDone(i);
        }
    }

    /**
     * Compares two reminders.
     */
    @Override
    public boolean equals(Object obj) {
        boolean flag = false;

        // Two reminders match when their text, active, loopType and number of target keys agree.
        // time is compared only when active, and days only when loopType is 10; id, enabled and
        // bound are ignored.
        if(obj != null && (obj instanceof ReminderData)) {
            ReminderData pd = (ReminderData) obj;
            if(!text.equals(pd.text)) {
                flag = false;
            } else if(active != pd.active) {
                flag = false;
            } else if(active && time != pd.time) {
                flag = false;
            } else if(loopType != pd.loopType) {
                flag = false;
            } else if(loopType == 10 && !days.equals(pd.days)) {
                flag = false;
            } else if(hotkeys.size() != pd.hotkeys.size()) {
                flag = false;
            } else {
                // Each key of this list has to appear in the other list. With equal sizes but
                // repeated keys, for example [a,a] against [a,b], the result is still equal.
                int i = 0;
                while(i < hotkeys.size()) {
                    if(!pd.hotkeys.contains(hotkeys.get(i))) {
                        break;
                    }
                    ++i;
                }
                // True only if the loop went through every key without breaking out.
                flag = !(i < hotkeys.size());
            }
        } else {
            // Anything that is not a ReminderData, null included, falls back to Object's identity
            // comparison.
            flag = super.equals(obj);
        }

        return flag;
    }

    /**
     * Return disabled reminder data object.
     */
    static public ReminderData createEmpty() {
        ReminderData gv = new ReminderData(-1);
        gv.setText("");
        gv.setActive(false);
        gv.setEnabled(false);
        return gv;
    }

    public ReminderData copy() {
        // Fields are assigned directly, so setTime does not change the time again or alter
        // loopType. bound and lastTriggered keep their defaults in the copy.
        ReminderData gv1 = new ReminderData(id);
        gv1.text = text;
        gv1.active = active;
        gv1.time = time;
        gv1.loopType = loopType;
        gv1.days = days;
        gv1.enabled = enabled;
        // setHotkeys copies the keys into the new object's own list, so later changes to one list
        // do not show in the other.
        gv1.setHotkeys(hotkeys);
        return gv1;
    }

    public int getId() {
        return id;
    }

    public void setText(String value) {
        text = (value == null? "" : value);
    }

    public String getText() {
        return text;
    }

    public void setActive(boolean flag) {
        active = flag;
    }

    public boolean isActive() {
        return active;
    }

    public void setTime(int time0) {
        // Examples: a positive time0 with loopType 0 sets loopType to 1 and keeps any other value;
        // a time0 of 0 or less sets loopType to 0.
        if(time0 > 0) {
            if(loopType == 0) {
                loopType = 1;
            }
        }else {
            loopType = 0;
        }

        int[] fields = TimeUtil.toDateFields(time0);
        // Date field 5 is cleared before the timestamp is rebuilt, so the stored time can differ
        // from time0 in that field.
        fields[5] = 0;

        time = TimeUtil.toTimestamp(fields);
    }

    public int getTime() {
        return time;
    }

    public void setLoopType(int value) {
        // A value below 1 becomes 1, so among the setters only setTime can store loopType 0.
        loopType = (value < 1 ? 1 : value);
    }

    public int getLoopType() {
        return loopType;
    }

    /**
     * Get string describing loopType
     */
    public String getRepeatLabel(BaseActivity activity) {
        String loopTypeStr = "";
        // Cases 0 and 1 both read as never, and 3 and 10 list the chosen weekdays; any loopType
        // not listed gives an empty string.
        switch(loopType) {
            case 0:
                loopTypeStr = activity.getString2(R.string.remind_looptype_never);
                break;
            case 1:
                loopTypeStr = activity.getString2(R.string.remind_looptype_never);
                break;
            case 2:
                loopTypeStr = activity.getString2(R.string.remind_looptype_per_day);
                break;
            case 3:
            case 10:
                loopTypeStr = getDaysLabel(activity);
                break;
            case 4:
                loopTypeStr = activity.getString2(R.string.remind_looptype_per_two_week);
                break;
            case 5:
                loopTypeStr = activity.getString2(R.string.remind_looptype_per_month);
                break;
            case 6:
                loopTypeStr = activity.getString2(R.string.remind_looptype_per_year);
                break;
            case 11:
                loopTypeStr = activity.getString2(R.string.remind_looptype_last_day_per_month);
                break;
        }
        return loopTypeStr;
    }

    private void setEnabled(boolean flag) {
        enabled = flag;
    }

    public void setBound(boolean flag) {
        bound = flag;
    }

    public boolean isBound() {
        return bound;
    }

    public void setDays(String value) {
        days = (value == null? "" : value );
    }

    public String getDays() {
        return days;
    }

    /**
     * Converts a "3,5,1" string to an array of week days in it.
     * @return array of days: [3,5,1]
     */
    static public int[] parseDays(String daysStr) {
        int []daysList;

        // A null or empty string gives an empty array.
        if(TextUtils.isEmpty(daysStr)) {
            daysList = new int[0];
        } else {
            String [] daysOfWeek = daysStr.split(",");
            try {
                ObjectList<Integer> list = new ObjectList<Integer>();
                for(int i = 0; i < daysOfWeek.length; ++i ) {
                    // One value that is not a number, such as in "3,x" or "3, 5", makes the whole
                    // result empty through the catch. A number out of range is just skipped, so
                    // "0,3,9" gives [3].
                    int getDay = Integer.parseInt(daysOfWeek[i]);
                    if(getDay < 1 || getDay > 7) {
                        continue;
                    }
                    list.add(getDay);
                }

                daysList = new int[list.size()];
                for(int j = 0; j < list.size(); ++j) {
                    daysList[j] = list.get(j).intValue();
                }

            } catch(Exception ex) {
                daysList = new int[0];
            }
        }

        return daysList;
    }

    /**
     * Converts an array of week days to a string like '3,5,1'.
     */
    static public String formatDays(int[] days) {
        String result;
        // Example: [3,0,5,8,1] keeps 3, 5 and 1 and returns "3,5,1"; null, or an array with no
        // valid day, gives an empty string.
        if(days == null) {
            result = "";
        } else {
            ObjectList<Integer> list = new ObjectList<>();
            for(int i = 0; i < days.length; ++i) {
                int val = days[i];
                if(val < 1 || val > 7) {
                    continue;
                }
                list.add(val);
            }

            if(list.size() <= 0) {
                result = "";
            } else {
                result = "" + list.get(0);

                for(int i = 1; i < list.size(); ++i) {
                    result += "," + list.get(i);
                }
            }
        }
        return result;
    }

    /**
     * Returns a label describing the specified weekdays.
     */
    public String getDaysLabel(BaseActivity activity) {
        loadWeekDayNames(activity);
        int[] days = parseDays(this.days);
        String label;
        // parseDays returns an array on every path, so only a string with no valid weekday leads
        // to the empty label.
        if(days == null || days.length == 0) {
            label = "";
        } else {
            // Day d selects weekDayNames[d - 1], which stays in range because parseDays keeps only
            // 1 to 7. For example, "3,5" gives the prefix, the third name, the 、 separator and the
            // fifth name.
            label = activity.getString2(R.string.per_week_prefix) + weekDayNames[days[0] - 1];
            for (int i = 1; i < days.length; ++i) {
                label += "、" + weekDayNames[days[i] - 1];
            }
        }

        return label;
    }

    /**
     * Replace the hotkeys with the given ones.
     */
    public void setHotkeys(ObjectList<String> keys) {
        // The list is cleared first, so passing null leaves the reminder with no targets.
        hotkeys.clear();
        if(keys != null) {
            for(String key: keys.toList()) {
                hotkeys.add(key);
            }
        }
    }

    public ObjectList<String> getHotkeys() {
        return hotkeys;
    }

    public boolean isDue() {
        // Due only for an active reminder with loopType 1, which getRepeatLabel shows as no
        // repeat, whose time is already earlier than server time.
        return active && loopType == 1 && time < TimeUtil.getServerSeconds();
    }

    public int getLastTriggered() {
        return lastTriggered;
    }

    /**
     * Set lastTriggered to current time.
     */
    public void markTriggered() {
        // Uses server time, the same clock that isDue compares against.
        lastTriggered = TimeUtil.getServerSeconds();
    }

    public boolean hasText() {
        return !TextUtils.isEmpty(text);
    }
}
