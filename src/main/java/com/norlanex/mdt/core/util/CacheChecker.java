/*
 * Decides whether a URL's response is stored and still fresh, using two files in a cache directory
 * named after the MD5 hex of the URL: a "-header" file and a data file. Header values are read by
 * key through FileUtil.readStringFromFile. A Location entry sends the check on to that URL.
 * Freshness compares the time since the stored request_time with a max-age taken from
 * Cache-Control, held between one hour and one day.
 */
package com.norlanex.mdt.core.util;

import android.text.TextUtils;

import com.norlanex.mdt.sdk.util.AdLogger;
import com.norlanex.mdt.sdk.util.FileUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

public final class CacheChecker {
    /**
     * Checks against FileUtil.getRootFile as the cache directory.
     */
    public static boolean isCached(String url) {
        File directory = FileUtil.getRootFile();// cache directory
        return isCacheValid(directory, url);
    }

    /**
     * if cache exist and not expired.
     *
     * @param directory cache directory
     * @param url       request url
     * @return true or false
     */
    public static boolean isCacheValid(File directory, String url) {
        // Stays false when any step throws, so read or parse errors count as not cached.
        boolean isCached = false;

        try {
            String hashUrl = HashUtil.md5Hex(url);
            File headerFile = new File(directory, hashUrl.concat("-header"));
            if (!headerFile.exists()) {
                return false;
            }
            String location = FileUtil.readStringFromFile(headerFile, "Location");
            if (!TextUtils.isEmpty(location)) {
                // For a redirected URL the answer is whatever its Location target's cache says.
                return isCacheValid(directory, location);
            }
            File dataFile = new File(directory, hashUrl);
            // Both files are touched before the freshness test, so this happens whether or not the
            // entry turns out valid.
            FileUtil.updateFileTime(headerFile);
            FileUtil.updateFileTime(dataFile);
            long requestAge = getRequestAge(headerFile);
            long maxAge = getMaxAge(headerFile);
            // Needs the data file to exist and its age to be strictly below the max-age.
            if (dataFile.exists() && requestAge < maxAge) {
                isCached = true;
            }
        } catch (Exception e) {
            AdLogger.d("verifyExistCache error : " + url, e);
        }
        return isCached;
    }

    /**
     * A missing request_time gives age 0, which counts as fresh. A non-numeric value throws, and
     * the caller treats that as not cached.
     */
    private static long getRequestAge(File headerFile) throws IOException, JSONException {
        long requestAge = 0L;
        String requestString = FileUtil.readStringFromFile(headerFile, "request_time");
        if (!TextUtils.isEmpty(requestString)) {
            long currentTime = System.currentTimeMillis();
            requestAge = currentTime - Long.parseLong(requestString);
        }
        return requestAge;
    }

    /**
     * Uses the last max-age directive found. For "public, max-age=600" the part " max-age=600"
     * yields 600, which is 600000 ms; that is under an hour, so it is raised to 3600000.
     * max-age=172800 (172800000 ms) is cut to 86400000. With no header the value is 0, which
     * becomes one hour.
     */
    private static long getMaxAge(File headerFile) throws IOException, JSONException {
        long maxAge = 0L;
        String cacheControl = FileUtil.readStringFromFile(headerFile, "Cache-Control");
        if (!TextUtils.isEmpty(cacheControl) && cacheControl.contains("max-age")) {
            String[] cacheKeys = cacheControl.split(",");
            for (String key : cacheKeys) {
                if (key.contains("max-age")) {
                    String time = key.split("=")[1];
                    maxAge = Long.parseLong(time) * 1000L;
                }
            }
        }
        long oneDay = 86400000L;
        long oneHour = 3600000L;
        if (maxAge <= oneDay) {
            if (maxAge < oneHour) {
                maxAge = oneHour;
            }
        } else {
            maxAge = oneDay;
        }
        return maxAge;
    }
}
