package com.alnedex.core.utils;

import android.content.Context;

import com.alnedex.core.TimeFormats;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatesUtils {

    public static boolean areSameDayMill(long mill1, long mill2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(mill1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(mill2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean areSameWeekMill(long mill1, long mill2) {
        return startOfWeek(mill1) == startOfWeek(mill2);
    }

    private static long startOfWeek(long mill) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mill);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        while (c.get(Calendar.DAY_OF_WEEK) != c.getFirstDayOfWeek()) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        return c.getTimeInMillis();
    }

    /**
     * Today's time stamp (ms) at the given hour, minute, second and millisecond.
     */
    public static long getTimeStamp(int hour, int minute, int second, int millisecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTimeInMillis();
    }

    /**
     * Relative publish time ("5 minutes ago", ...) of a time given in seconds since the epoch;
     * text that is not a number is returned as it is.
     */
    public static String getTimeSytle(Context context, String lan, String seconds) {
        long time;
        try {
            time = Long.parseLong(seconds.trim());
        } catch (Exception e) {
            return seconds;
        }
        long millis = time < 100000000000L ? time * 1000 : time;
        return TimeFormats.getInstance().format(millis, System.currentTimeMillis());
    }

    /**
     * "yyyy-MM-dd HH:mm" of a time stamp in seconds; text that is not a number is returned as it
     * is.
     */
    public static String timeStamp2Date(String seconds) {
        try {
            long time = Long.parseLong(seconds.trim());
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time * 1000));
        } catch (Exception e) {
            return seconds;
        }
    }
}
