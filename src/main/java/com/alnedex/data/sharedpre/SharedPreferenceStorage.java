/*
 * Static facade over SharedPreferenceHelp that pins every read, write, removal and existence check
 * to one preference file, "common_data", so callers pass only a key. Each method forwards its
 * arguments unchanged, and this class keeps no cache or state. Writes take two paths: the plain
 * put and remove methods call the helper's save or remove methods, while the Async methods and
 * putStringSet call the helper's Apply variants.
 */
package com.alnedex.data.sharedpre;

import android.content.Context;

import com.alnedex.core.sharedpre.SharedPreferenceHelp;

import java.util.Set;

/**
 * All methods share one file, so a key written by one caller is visible to every other caller
 * using the same key, and can be overwritten by them, whatever the value type.
 */
public class SharedPreferenceStorage {

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return SharedPreferenceHelp.getBooleanFromSharedPreference(context,
                "common_data", key, defaultValue);
    }

    /**
     * The value returned for a missing key comes from SharedPreferenceHelp, not from this class;
     * use the overload with defaultValue to choose it.
     */
    public static boolean getBoolean(Context context, String key) {
        return SharedPreferenceHelp.getBooleanFromSharedPreference(context,
                "common_data", key);
    }

    /**
     * The same rule applies as for getBoolean(Context, String): the helper decides the fallback
     * for a missing key.
     */
    public static int getInt(Context context, String key) {
        return SharedPreferenceHelp.getIntFromSharedPreference(context,
                "common_data", key);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return SharedPreferenceHelp.getIntFromSharedPreference(context,
                "common_data", key, defaultValue);
    }

    public static long getLong(Context context, String key) {
        return SharedPreferenceHelp.getLongFromSharedPreference(context,
                "common_data", key);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return SharedPreferenceHelp.getLongFromSharedPreference(context,
                "common_data", key, defaultValue);
    }

    /**
     * Strings have no overload with a default, so the missing-key result is whatever the helper
     * returns.
     */
    public static String getString(Context context, String key) {
        return SharedPreferenceHelp.getStringFromSharedPreference(context,
                "common_data", key);
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defaultValue) {
        return SharedPreferenceHelp.getStringSet(context,
                "common_data", key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferenceHelp.saveBooleanToSharedPreference(context,
                "common_data", key, value);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferenceHelp.saveIntToSharedPreference(context,
                "common_data", key, value);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferenceHelp.saveLongToSharedPreference(context,
                "common_data", key, value);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferenceHelp.saveStringToSharedPreference(context,
                "common_data", key, value);
    }

    public static void remove(Context context, String key) {
        SharedPreferenceHelp.removeValueToSharedPreference(context,
                "common_data", key);
    }

    public static boolean contains(Context context, String key) {
        return SharedPreferenceHelp.containsValue(context,
                "common_data", key);
    }

    /**
     * Goes through the helper's Apply method rather than the save method used by putBoolean;
     * SharedPreferenceHelp defines how the two differ in timing.
     */
    public static void putBooleanAsync(Context context, String key, boolean value) {
        SharedPreferenceHelp.saveBooleanToSharedPreferenceApply(context,
                "common_data", key, value);
    }

    public static void putIntAsync(Context context, String key, int value) {
        SharedPreferenceHelp.saveIntToSharedPreferenceApply(context,
                "common_data", key, value);
    }

    public static void putLongAsync(Context context, String key, long value) {
        SharedPreferenceHelp.saveLongToSharedPreferenceApply(context,
                "common_data", key, value);
    }

    public static void putStringAsync(Context context, String key, String value) {
        SharedPreferenceHelp.saveStringToSharedPreferenceApply(context,
                "common_data", key, value);
    }

    /**
     * Although it has no Async suffix, this uses the helper's applyStringSet, and this class has
     * no save-style writer for string sets.
     */
    public static void putStringSet(Context context, String key, Set<String> value) {
        SharedPreferenceHelp.applyStringSet(context,
                "common_data", key, value);
    }

    public static void removeAsync(Context context, String key) {
        SharedPreferenceHelp.removeValueToSharedPreferenceApply(context,
                "common_data", key);
    }

}
