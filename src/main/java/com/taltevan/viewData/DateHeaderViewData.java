/*
 * Date header for a message list that points at the message it stands above and produces the text
 * shown for it. formatDate turns a server-seconds time into wording relative to today. Within the
 * current week it gives today, yesterday or a weekday name plus the clock time. Otherwise it gives
 * month, day and time for the current year, or a full date for earlier years. Times older than the
 * last one formatted are ignored. The span fields only carry styled text that callers set and read
 * back.
 */
package com.taltevan.viewData;

import android.text.SpannableStringBuilder;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.TimeUtil;

import im.taltevan.R;

public class DateHeaderViewData extends ImageViewData {

    private MsgViewData target = null;

    private SpannableStringBuilder dateSpan = null;
    private SpannableStringBuilder timeSpan = null;

    private String dateText = "";
    private String label = "";
    /**
     * Newest time formatted so far; starting at 0 lets the first call through.
     */
    private int lastTime = 0;

    public DateHeaderViewData(String k, String label) {
        super(k);
        this.label = label;
    }

    public void formatDate(BaseActivity ac, int time) {
        // An equal or newer time reformats. An older time leaves dateText as it was, so the header
        // keeps the text for the latest time seen.
        if (time >= lastTime) {
            lastTime = time;
            int currentDayOfWeek = TimeUtil.getWeekdayIndex(TimeUtil.getServerSeconds());
            int dayOfWeek = TimeUtil.getWeekdayIndex(time);
            int days = TimeUtil.countRecentDays(time);
            int[] date = TimeUtil.toDateFields(time);
            int[] oldDate = TimeUtil.toDateFields(TimeUtil.getServerSeconds());
            String timeStamp = TimeUtil.formatTime(time, MsgViewData.timeFormat);
            // Relative wording is used only when the time is fewer than seven days back and its
            // weekday index is not after today's, which keeps it inside the current week. For
            // example, with today at index 3, a time 5 days back at index 5 falls through to the
            // date format below.
            if (days < 7 && dayOfWeek <= currentDayOfWeek) {
                if (days == 0) {
                    dateText = ac.getString2(R.string.today) + " " + timeStamp;
                } else if (days == 1) {
                    dateText = ac.getString2(R.string.yestoday) + " " + timeStamp;
                } else {
                    // An index outside 1 to 7 matches no case and leaves the previous dateText in
                    // place.
                    switch (dayOfWeek) {
                    case 1:
                        dateText = ac.getString2(R.string.week_day1) + " " + timeStamp;
                        break;
                    case 2:
                        dateText = ac.getString2(R.string.week_day2) + " " + timeStamp;
                        break;
                    case 3:
                        dateText = ac.getString2(R.string.week_day3) + " " + timeStamp;
                        break;
                    case 4:
                        dateText = ac.getString2(R.string.week_day4) + " " + timeStamp;
                        break;
                    case 5:
                        dateText = ac.getString2(R.string.week_day5) + " " + timeStamp;
                        break;
                    case 6:
                        dateText = ac.getString2(R.string.week_day6) + " " + timeStamp;
                        break;
                    case 7:
                        dateText = ac.getString2(R.string.week_day7) + " " + timeStamp;
                        break;
                    }
                }
            } else {
                // oldDate comes from the current server time and date from the given time; index 0
                // of each is compared.
                if (oldDate[0] == date[0]){//如果是同一年
                    dateText = TimeUtil.formatTime(time, "MM-dd HH:mm");
                }
                else {
                    dateText = TimeUtil.formatTime(time, "yyyy-MM-dd");
                }
            }
        }
    }

    public String getDateText() {
        return dateText;
    }

    public SpannableStringBuilder getDateSpan() {
        return dateSpan;
    }

    public void setDateSpan(SpannableStringBuilder dateSpan) {
        this.dateSpan = dateSpan;
    }

    public SpannableStringBuilder getTimeSpan() {
        return timeSpan;
    }

    public void setTimeSpan(SpannableStringBuilder timeSpan) {
        this.timeSpan = timeSpan;
    }

    public void setTarget(MsgViewData target) {
        this.target = target;
    }

    /** Sender of the message this header stands for, or -1 without one. */
    public int getSenderId() {
        // The value is the target message's getChatIndex.
        return target != null ? target.getChatIndex() : -1;
    }

    public MsgViewData getTarget() {
        return target;
    }
}
