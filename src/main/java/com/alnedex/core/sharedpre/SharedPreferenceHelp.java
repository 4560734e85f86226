package com.alnedex.core.sharedpre;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * Typed access to named SharedPreferences files. The plain save methods write synchronously
 * (commit), the *Apply ones in the background (apply). Missing values read as "" for strings,
 * 0 for numbers and false for booleans unless a default is given.
 */
public class SharedPreferenceHelp {

    private static SharedPreferences getSp(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static String getStringFromSharedPreference(Context context, String fileName, String key) {
        return getSp(context, fileName).getString(key, "");
    }

    public static int getIntFromSharedPreference(Context context, String fileName, String key) {
        return getIntFromSharedPreference(context, fileName, key, 0);
    }

    public static int getIntFromSharedPreference(Context context, String fileName, String key, int defaultValue) {
        return getSp(context, fileName).getInt(key, defaultValue);
    }

    public static long getLongFromSharedPreference(Context context, String fileName, String key) {
        return getLongFromSharedPreference(context, fileName, key, 0L);
    }

    public static long getLongFromSharedPreference(Context context, String fileName, String key, long defaultValue) {
        return getSp(context, fileName).getLong(key, defaultValue);
    }

    public static boolean getBooleanFromSharedPreference(Context context, String fileName, String key) {
        return getBooleanFromSharedPreference(context, fileName, key, false);
    }

    public static boolean getBooleanFromSharedPreference(Context context, String fileName, String key, boolean defaultValue) {
        return getSp(context, fileName).getBoolean(key, defaultValue);
    }

    public static Set<String> getStringSet(Context context, String fileName, String key, Set<String> defaultValue) {
        return getSp(context, fileName).getStringSet(key, defaultValue);
    }

    public static Map<String, ?> getAllFromSharedPreference(Context context, String fileName) {
        return getSp(context, fileName).getAll();
    }

    public static boolean containsValue(Context context, String fileName, String key) {
        return getSp(context, fileName).contains(key);
    }

    public static void saveStringToSharedPreference(Context context, String fileName, String key, String value) {
        getSp(context, fileName).edit().putString(key, value).commit();
    }

    public static void saveStringToSharedPreferenceApply(Context context, String fileName, String key, String value) {
        getSp(context, fileName).edit().putString(key, value).apply();
    }

    public static void saveIntToSharedPreference(Context context, String fileName, String key, int value) {
        getSp(context, fileName).edit().putInt(key, value).commit();
    }

    public static void saveIntToSharedPreferenceApply(Context context, String fileName, String key, int value) {
        getSp(context, fileName).edit().putInt(key, value).apply();
    }

    public static void saveLongToSharedPreference(Context context, String fileName, String key, long value) {
        getSp(context, fileName).edit().putLong(key, value).commit();
    }

    public static void saveLongToSharedPreferenceApply(Context context, String fileName, String key, long value) {
        getSp(context, fileName).edit().putLong(key, value).apply();
    }

    public static void saveBooleanToSharedPreference(Context context, String fileName, String key, boolean value) {
        getSp(context, fileName).edit().putBoolean(key, value).commit();
    }

    public static void saveBooleanToSharedPreferenceApply(Context context, String fileName, String key, boolean value) {
        getSp(context, fileName).edit().putBoolean(key, value).apply();
    }

    public static void applyStringSet(Context context, String fileName, String key, Set<String> value) {
        getSp(context, fileName).edit().putStringSet(key, value).apply();
    }

    public static void removeValueToSharedPreference(Context context, String fileName, String key) {
        getSp(context, fileName).edit().remove(key).commit();
    }

    public static void removeValueToSharedPreferenceApply(Context context, String fileName, String key) {
        getSp(context, fileName).edit().remove(key).apply();
    }

    /**
     * Removes every value of the file.
     */
    public static void clearValueToSharedPreference(Context context, String fileName) {
        getSp(context, fileName).edit().clear().commit();
    }

    public static void clearToSharedPreferenceApply(Context context, String fileName) {
        getSp(context, fileName).edit().clear().apply();
    }
}
