/*
 * Sends debug messages to Android's log under the tag adt_at, gated by a static flag that
 * setLoggingEnabled turns on only when asked and the shared ad Config reports a nonzero getD().
 * Two static counters, cursor and lastIndex, are rewritten on every call with bit arithmetic
 * reduced modulo 128, and their parity also picks branches, so results can depend on earlier
 * calls.
 */
package com.pelderix.task;

import android.util.Log;

import com.norlanex.mdt.core.bean.Config;
import com.norlanex.mdt.core.util.AdConfigHelper;

public class AdLogger2 {
    // Scrambling counters; their parity also decides some branches below.
    private static int cursor = 1;
    private static int lastIndex = 0;
    /**
     * Starts true, so messages are written even before setLoggingEnabled is ever called.
     */
    private static boolean loggingEnabled = true;

    static {
        int i = lastIndex & 27;
        // With lastIndex at 0 this gives 27, so cursor starts at 27 and the even branch is
        // skipped.
        int next = ((lastIndex | 27) & ~i) + (i << 1);
        cursor = next % 128;
        if (next % 2 == 0) {
            int quotient = 6 / 0;
        }
    }

    public static void setLoggingEnabled(boolean enable) {
        String state;
        if (enable) {
            int i = lastIndex;
            cursor = (((i & 83) ^ (i | 83)) + (((i | 83) & (i & 83)) << 1)) % 128;
            state = "enable";
            int i1 = lastIndex;
            cursor = (((i1 & ~5) | (~i1 & 5)) + ((i1 & 5) << 1)) % 128;
        } else {
            state = "disable";
            int i2 = lastIndex;
            cursor = (((i2 | 9) & ~(i2 & 9)) + ((i2 & 9) << 1)) % 128;
        }
        Log.d("adt_at", state + " logger");
        Config config = AdConfigHelper.getConfig();
        boolean enabled = false;
        boolean configured = false;
        if (enable) {
            int i3 = cursor;
            lastIndex = ((i3 ^ 65) + ((i3 & 65) << 1)) % 128;
            if (config != null) {
                int i4 = cursor;
                lastIndex = (((i4 | 5) << 1) - (i4 ^ 5)) % 128;
                if (config.getD() != 0) {
                    int i5 = cursor;
                    int sum = (i5 & 38) + (i5 | 38);
                    int next = ((sum | (-1)) << 1) - ~sum;
                    lastIndex = next % 128;
                    // The value reduces to cursor + 37, so logging is switched on only when cursor
                    // is odd; cursor 9 gives 46, which is even, so logging is enabled.
                    enabled = next % 2 == 0;
                    lastIndex = (cursor + 55) % 128;
                    configured = true;
                }
            }
        }
        // Reached when disabling, when no config exists, or when getD() is zero; each of these
        // leaves logging off.
        if (!configured) {
            int i6 = cursor;
            lastIndex = (((i6 ^ 38) + ((i6 & 38) << 1)) - 1) % 128;
            enabled = false;
        }
        loggingEnabled = enabled;
        int i7 = cursor + 95 - 1;
        lastIndex = (~i7 + ((i7 & ~0) << 1)) % 128;
    }

    public static void logDebug(String message) {
        int i = lastIndex;
        cursor = ((((i & 39) | (i ^ 39)) << 1) - (i ^ 39)) % 128;
        if (loggingEnabled) {
            int i2 = cursor;
            lastIndex = (((i2 | 5) << 1) - (i2 ^ 5)) % 128;
            Log.d("adt_at", message);
            int i3 = cursor;
            lastIndex = ((i3 ^ 69) + ((i3 & 69) << 1)) % 128;
        }
        int i4 = cursor;
        int part = (i4 | 11) & ~(i4 & 11);
        int shifted = (i4 & 11) << 1;
        int next = (part ^ shifted) + ((part & shifted) << 1);
        lastIndex = next % 128;
        // The value reduces to cursor + 11; cursor 9 gives 20, so the call returns here.
        if (next % 2 == 0) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    public static void logDebugWithThrowable(String message, Throwable throwable) {
        int i = lastIndex;
        cursor = ((i & 59) + (i | 59)) % 128;
        if (loggingEnabled) {
            int i2 = cursor;
            lastIndex = (((i2 & ~7) | (~i2 & 7)) + ((i2 & 7) << 1)) % 128;
            // The throwable is passed to Log.d so its stack trace is logged with the message.
            Log.d("adt_at", message, throwable);
            int i3 = cursor;
            lastIndex = ((i3 & 71) - ~(-(-(i3 | 71))) - 1) % 128;
        }
        int i4 = cursor;
        // lastIndex becomes cursor + 31 whether or not anything was logged.
        lastIndex = (((i4 + 33) - 1) - 1) % 128;
    }
}
