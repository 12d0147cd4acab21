/*
 * Keeps an estimate of server time and offers date helpers built on Calendar, SimpleDateFormat and
 * Date in the device's default time zone. setServerTime anchors serverMillis to a server reading
 * and records the local clock. getElapsedMillis then advances serverMillis by the local time
 * passed since the last tick, and getServerSeconds and isSameYear read through it. The clock
 * methods share static state and are synchronized on the class. The other methods are stateless
 * conversions between seconds, field arrays, strings and weekday or month facts.
 */
package com.taltevan.misc;

import com.taltevan.activity.BaseActivity;

import im.taltevan.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    //真实时间的毫秒数
    private static long serverMillis = 0;
    private static long offsetMillis = 0;
    /**
     * Local wall-clock time at the last sync or read. Because it starts at 0, a read before any
     * setServerTime returns the local epoch time itself.
     */
    private static long lastTickMillis = 0;

    /**
     * Seconds are widened to long before multiplying, so large values do not overflow.
     */
    public synchronized static void setServerTime(int serverSeconds) {
        //设置收到 server 发来的真实时间
        serverMillis = serverSeconds * 1000L;
        lastTickMillis = System.currentTimeMillis();
    }

    public synchronized static int getMaxSeconds() {
        return Integer.MAX_VALUE;
    }

    public synchronized static int getServerSeconds() {
        return (int)(TimeUtil.getElapsedMillis() / 1000);
    }
    /**
     * 获取真实时间的毫秒数
     */
    public synchronized static long getElapsedMillis() {

        //已经是设置后过去的真实毫秒数
        TimeUtil.serverMillis += System.currentTimeMillis() - TimeUtil.lastTickMillis;
        // Moving the tick forward after each read means every call adds only the time since the
        // previous one. Because the deltas come from currentTimeMillis, changing the device clock
        // shifts the estimate too.
        TimeUtil.lastTickMillis = System.currentTimeMillis();
        return TimeUtil.serverMillis;
    }

    public synchronized static String formatTime(int serverSeconds,
                                                 String format){
        Date date = new Date();
        date.setTime((long)(serverSeconds) * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern(format);
        return sdf.format(date);
    }

    public synchronized static String formatTime(long timestamp,
                                                 String format){
        Date date = new Date();
        date.setTime(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern(format);
        return sdf.format(date);
    }

    /**
     * Formats through Date.toGMTString, whose form is d MMM yyyy HH:mm:ss GMT, so token 3 is
     * HH:mm:ss in GMT. A zero hour is dropped: 125 seconds gives 1 Jan 1970 00:02:05 GMT and
     * returns "02:05", while 30125 seconds returns "08:22:05".
     */
    public synchronized static String formatHourMinute(int serverSeconds){
        Date date = new Date();
        date.setTime(serverSeconds * 1000L);
        String timeStr = date.toGMTString();
        // 08:20
        String times[] = timeStr.split(" ");
        String clockTimes[] = times[3].split(":");
        if (clockTimes[0].equals("00")) {
            return clockTimes[1] + ":" + clockTimes[2];
        } else {
            return times[3];
        }
    }

    /**
     * Example: 3725000 ms is 3725 s, which gives "01:02:05". Under an hour the hour field is left
     * out, and hours are not wrapped at 24.
     */
    public static String formatDuration(long duration) {
        //转成秒
        int totalSecond = (int) (duration / 1000);
        int second = totalSecond % 60;
        int minute = totalSecond / 60 % 60;
        int hour = totalSecond / 3600;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }

    /**
     * Counts the local midnights that lie after the timestamp. Anything from today's midnight on
     * gives 0, yesterday gives 1 and the day before gives 2; the loop caps the result at 11. Each
     * step moves back a fixed 24 hours.
     */
    public synchronized static int countRecentDays(int timestamp) {
        int count = 0;
        Calendar today = Calendar.getInstance();
        today.set(Calendar.AM_PM, Calendar.AM);
        today.set(Calendar.HOUR, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayInMilliseconds = today.getTimeInMillis();
        long milliseconds = (long) timestamp * 1000;
        if (milliseconds > todayInMilliseconds) {
            return count;
        }
        for (int i = 0; i <= 10; i++) {
            if (milliseconds < todayInMilliseconds) {
                count++;
            } else {
                return count;
            }
            todayInMilliseconds -= 24 * 3600 * 1000L;
        }
        return count;
    }

    /**
     * MONTH is zero-based here, so January is 0. getDaysInMonth, by contrast, takes 1 for January.
     */
    public static int[] toDateFields(int unixTimestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((long)unixTimestamp * 1000);
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        return new int[]{y,m,d,hour,minute,second};
    }

    public static int toTimestamp(int[] dateFields) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(dateFields[0], dateFields[1], dateFields[2], dateFields[3], dateFields[4], dateFields[5]);
        // Calendar.set keeps the current milliseconds, and dividing by 1000 drops them again.
        return (int)(calendar.getTimeInMillis() / 1000);
    }

    public static int truncateToMinute(int unixTimestamp) {
        int[] fields = toDateFields(unixTimestamp);
        fields[5] = 0;
        return toTimestamp(fields);
    }

    public static int truncateToHour(int unixTimestamp) {
        int[] fields = toDateFields(unixTimestamp);
        // Hour, minute and second are all cleared, so the result is local midnight of the same
        // day; for example, 14:35:20 becomes 00:00:00.
        fields[3] = 0;
        fields[4] = 0;
        fields[5] = 0;
        return toTimestamp(fields);
    }

    /**
     * Maps Calendar's Sunday-first numbering to Monday = 1 through Sunday = 7.
     */
    public static int getWeekdayIndex(int unixTimestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((long)unixTimestamp * 1000);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        if (weekday == Calendar.SUNDAY) {
            return 7;
        } else {
            return weekday - 1;
        }
    }

    public static String getWeekdayName(BaseActivity activity, int unixTimestamp, boolean longForm) {
        String chineseWeekday = "";
        if (longForm) {
            chineseWeekday += activity.getString2(R.string.xing_qi);
        }

        int weekday = TimeUtil.getWeekdayIndex(unixTimestamp);
        switch (weekday) {
            case 1:
                chineseWeekday += activity.getString2(R.string.week_day_1);
                break;
            case 2:
                chineseWeekday += activity.getString2(R.string.week_day_2);
                break;
            case 3:
                chineseWeekday += activity.getString2(R.string.week_day_3);
                break;
            case 4:
                chineseWeekday += activity.getString2(R.string.week_day_4);
                break;
            case 5:
                chineseWeekday += activity.getString2(R.string.week_day_5);
                break;
            case 6:
                chineseWeekday += activity.getString2(R.string.week_day_6);
                break;
            default:
                chineseWeekday += activity.getString2(R.string.week_day_7);
                break;
        }

        return chineseWeekday;
    }

    /**
     * Returns 0 when parsing fails, so a failed parse cannot be told apart from the epoch.
     */
    public static int parseTime(String time, String format) {
        int result = 0;

        SimpleDateFormat format2 = new SimpleDateFormat(format);
        try {
            Date date = format2.parse(time);
            long timestamp = date.getTime() / 1000;
            result = (int) timestamp;
        } catch (Exception ex) {
            ex.printStackTrace();
            TaltevanLog.debug("parseTimeFromStringToInt, exception, format=" + format + " time=" + time);
        }

        return result;
    }

    public synchronized static boolean isSameYear(int timestamp) {
        int[] nowFields = TimeUtil.toDateFields(TimeUtil.getServerSeconds());
        int[] oldFields = TimeUtil.toDateFields(timestamp);
        return (nowFields[0] == oldFields[0]);
    }

    /**
     * Takes a 1-based month and uses the Gregorian leap rule; for example, February 1900 has 28
     * days and February 2000 has 29. Any month value not listed, including 0 or 13, gives 30.
     */
    public static int getDaysInMonth(int year, int month) {
        int days;
        boolean leapYear = false;

        if(year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
            leapYear = true;
        }

        switch(month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                days = 31;
                break;
            case 2:
                days = leapYear ? 29:28;
                break;
            default:
                days = 30;
                break;
        }
        return days;
    }
}
