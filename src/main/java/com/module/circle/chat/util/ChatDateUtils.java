/*
 * Date helpers for the chat screen built on DatesUtils. formatMessageTime multiplies its inputs by
 * 1000, treating them as seconds, and then picks a coarser pattern the further the time is from
 * now: same day, same week, same year, or older. Each pattern is rendered by formatDateWithPattern
 * in the app's selected language. formatDuration turns a millisecond length into an mm:ss string.
 */
package com.module.circle.chat.util;

import com.alnedex.common.LanguageSetting;
import com.alnedex.core.utils.DatesUtils;
import com.module.base.application.BaseMainApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChatDateUtils extends DatesUtils {
    public static final Long MINUTE_IN_MILLIS = 60000L;

    // 时间：早/晚 hh:mm, 周：周 早/晚 hh:mm, 日：日/月 早/晚, 年：日/月/年 早/晚
    public static String formatMessageTime(long imMillis, long millisNow) {
        long intervalTime = (imMillis * 1000 - millisNow * 1000);
        // 间隔不超过3分钟时不显示
        if(intervalTime <=  3 * MINUTE_IN_MILLIS) return null;

        //当天
        if(isSameDayAsNow(imMillis * 1000)) {
            return formatDateWithPattern(imMillis * 1000, "aa hh:mm");
        }
        // 当周
        else if(isSameWeekAsNow(imMillis * 1000)) {
            return formatDateWithPattern(imMillis * 1000, "EE aa hh:mm");
        }
        //当年
        else if(isSameYearAsNow(imMillis * 1000)) {
            return formatDateWithPattern(imMillis * 1000, "dd/MM aa hh:mm");
        }
        else {
            return formatDateWithPattern(imMillis * 1000, "dd/MM/yyyy aa hh:mm");
        }
    }

    public static boolean isSameYearAsNow(long mill) {
        // Date.getYear works in the device's default time zone, so the year comparison follows
        // local time.
        return new Date(mill).getYear() == new Date(System.currentTimeMillis()).getYear();
    }

    public static boolean isSameDayAsNow(long mill) {
        return areSameDayMill(mill, System.currentTimeMillis());
    }

    public static boolean isSameWeekAsNow(long mill) {
        return areSameWeekMill(mill, System.currentTimeMillis());
    }

    public static String formatDateWithPattern(long mill, String pattern) {
        // A new formatter is built on each call, using the app's language setting rather than the
        // system locale.
        DateFormat format = new SimpleDateFormat(pattern, new Locale(LanguageSetting.getLanguageOrDefault(BaseMainApplication.getInstance())));
        return format.format(new Date(mill));
    }

    public static String formatDuration(int millis) {
        StringBuilder sb = new StringBuilder();

        // Adding 500 rounds to the nearest second, and the modulo drops whole hours. For example,
        // 125400 ms becomes 125900, which gives 125 seconds, 2 minutes and the string 02:05.
        long second = (millis + 500) % (60 * 60 * 1000L) / 1000;
        long minute = second / 60;

        sb.append(minute < 10 ? "0" + minute : minute).append(":");
        sb.append(second % 60 < 10 ? "0" + (second % 60) : second % 60);
        return  sb.toString();
    }

}
