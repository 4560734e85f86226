package com.alnedex.core;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Words for relative times in the app language; LanguageSetting fills them from the resources
 * whenever the language is applied.
 */
public class TimeFormats {
    private static final TimeFormats sInstance = new TimeFormats();

    private String justNow = "Just now";
    private String minutesAgo = "minutes ago";
    private String hoursAgo = "hours ago";
    private String hourAgo = "hour ago";
    private String[] weeks = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    public static TimeFormats getInstance() {
        return sInstance;
    }

    public void setJustNow(String justNow) {
        this.justNow = justNow;
    }

    public void setMinutesAgo(String minutesAgo) {
        this.minutesAgo = minutesAgo;
    }

    public void setHoursAgo(String hoursAgo) {
        this.hoursAgo = hoursAgo;
    }

    public void setHourAgo(String hourAgo) {
        this.hourAgo = hourAgo;
    }

    /**
     * Day names, Sunday first.
     */
    public void setWeeks(String[] weeks) {
        if (weeks != null && weeks.length >= 7) {
            this.weeks = weeks;
        }
    }

    /**
     * Relative form of a time: under a minute "Just now", under an hour "5 minutes ago", "1 hour
     * ago", under a day "3 hours ago", within the last week the day name, else the date
     * (dd/MM/yyyy).
     */
    public String format(long timeMillis, long nowMillis) {
        long diff = nowMillis - timeMillis;
        if (diff < 60 * 1000L) {
            return justNow;
        }
        if (diff < 60 * 60 * 1000L) {
            return (diff / (60 * 1000L)) + " " + minutesAgo;
        }
        if (diff < 2 * 60 * 60 * 1000L) {
            return "1 " + hourAgo;
        }
        if (diff < 24 * 60 * 60 * 1000L) {
            return (diff / (60 * 60 * 1000L)) + " " + hoursAgo;
        }
        if (diff < 7 * 24 * 60 * 60 * 1000L) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMillis);
            return weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        }
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(timeMillis));
    }
}
