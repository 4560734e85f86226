/*
 * Remembers the option the user picked in each poll, stored as one comma-separated preference
 * string of "id:value," entries. savePoll appends a new entry after trimming the oldest ones, and
 * getPollValue returns the value of the first entry with the given id, or -1 when none exists.
 */
package com.module.base.common;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PollUtil {
    private static final String POLL_HISTORY_KEY = "poll_data";

    public static void savePoll(Context context, String pollId, int pollValue) {
        if(context == null || TextUtils.isEmpty(pollId)) return;

        String pollValueHistory =  pollId + ":" + pollValue + ",";
        String history = SharedPreferenceStorage.getString(context, POLL_HISTORY_KEY);
        if(!TextUtils.isEmpty(history)) {
            //target format: [poll_id_1:[option_index],poll_id_2:[option_index],...]
            while (history.length() >= 650) {
                int start = history.indexOf(",");
                if(start >= 0) {
                    history = history.substring(start + 1);
                }
            }
            // A repeated vote on the same poll adds a second entry, and getPollValue returns the
            // first match, which is the older one.
            pollValueHistory = history + pollValueHistory;
        }
        SharedPreferenceStorage.putStringAsync(context, POLL_HISTORY_KEY, pollValueHistory);
    }

    public static int getPollValue(Context context, String pollId) {
        String history = SharedPreferenceStorage.getString(context, POLL_HISTORY_KEY);
        if(!TextUtils.isEmpty(history)) {
            // pollId is used as a regex, so ids containing metacharacters match differently.
            // Matching is anchored to the start of an entry, so only whole ids match.
            Pattern pattern = Pattern.compile("(?<![^,])" + pollId + ":\\d+?\\b");
            Matcher matcher = pattern.matcher(history);
            if(matcher.find()) {
                String target = matcher.group();
                int split = target.indexOf(":");
                String strValue = target.substring(split + 1);
                if(!TextUtils.isEmpty(strValue)) {
                    return Integer.valueOf(strValue);
                }
            }
        }
        // -1 means no vote is stored for this id, or the history is empty.
        return -1;
    }
}
