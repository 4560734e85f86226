/*
 * Hashes the two strings joined with the current time in milliseconds using SHA-256, then passes
 * that same time and the digest to the callback so a receiver can rebuild the input. A null
 * callback just discards the result.
 */
package com.huawei.hianalytics.core.crypto;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class DigestGenerator {

    public interface DigestCallback {
        void onDigest(long time, byte[] digest);
    }

    public static void generateDigest(String str, String str2, DigestCallback digestCallback) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        long currentTimeMillis = System.currentTimeMillis();
        // Concatenation has no separator, so str "a", str2 "b" and time 42 give "ab42", the same
        // as str "ab" with an empty str2.
        String input = str + str2 + currentTimeMillis;
        try {
            byte[] digest = messageDigest.digest(input.getBytes("UTF-8"));
            if (digestCallback != null) {
                digestCallback.onDigest(currentTimeMillis, digest);
            }
        } catch (UnsupportedEncodingException unused) {
            // If UTF-8 is unavailable, the callback is never invoked and only a warning is logged.
            Log.w("Generator", "getHmac(): UnsupportedEncodingException: Exception when writing the log file.");
        }
    }
}
