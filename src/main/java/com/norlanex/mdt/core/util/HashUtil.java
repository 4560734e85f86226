/*
 * Turns a string into a hex digest string. md5Hex encodes the input with Constants.UTF_8,
 * digestString digests the bytes through md5Digest, and toHex renders the result. The static ints
 * counter and state are rewritten on every call without synchronization and shared by all callers.
 * Their parity picks which branch runs. shiftChars rebuilds a string from a char array by offset,
 * rotation and reversal.
 */
package com.norlanex.mdt.core.util;

import com.norlanex.mdt.sdk.util.AdLogger;
import com.norlanex.mdt.sdk.util.Constants;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class HashUtil {
    private static int counter = 1;
    private static int DECODE_KEY = 181;
    private static int state = 0;

    private static String digestString(String input, Charset charset) {
        // Starting from counter = 61, state becomes 0, i becomes 79, and the odd branch returns
        // the digest.
        state = (counter + 67) % 128;
        String hexDigest = toHex(md5Digest(input.getBytes(charset)));
        int i = state + 79;
        counter = i % 128;
        if (i % 2 != 0) {
            return hexDigest;
        }
        // Deliberate trap: throws NullPointerException
        int length = ((Object[]) null).length;
        return hexDigest;
    }

    private static byte[] md5Digest(byte[] input) {
        int i = state + 45;
        counter = i % 128;
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("").digest(input);
            if (i % 2 == 0) {
                // Deliberate trap: the NullPointerException lands in the catch below
                int length = ((Object[]) null).length;
            }
        } catch (Exception e) {
            // On any digest failure an empty array is returned, which toHex turns into "".
            AdLogger.d(shiftChars(285, "", 10, 13, true).intern(), e);
            return new byte[0];
        }
        int i2 = counter + 27;
        state = i2 % 128;
        if (i2 % 2 == 0) {
            return digest;
        }
        // Deliberate trap: throws NullPointerException
        int length = ((Object[]) null).length;
        return digest;
    }

    public static String toHex(byte[] bytes) {
        // Each byte is masked with 255 to 0..255, so negative bytes do not produce sign-extended
        // hex.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            state = (counter + 99) % 128;
            String hex = Integer.toHexString(b & 255);
            if (hex.length() == 1) {
                state = (counter + 85) % 128;
                sb.append("");
                counter = (state + 61) % 128;
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    private static String shiftChars(int key, String data, int shift, int length, boolean isReverse) {
        char[] toCharArray = null;
        if (data != null) {
            counter = (state + 91) % 128;
            toCharArray = data.toCharArray();
        }
        char[] cArr = new char[length];
        for (int i = 0; i < length; i++) {
            cArr[i] = (char) (toCharArray[i] + key);
            cArr[i] -= DECODE_KEY;
        }
        if (shift > 0) {
            counter = (state + 39) % 128;
            char[] copy = new char[length];
            System.arraycopy(cArr, 0, copy, 0, length);
            int rest = length - shift;
            System.arraycopy(copy, 0, cArr, rest, shift);
            System.arraycopy(copy, shift, cArr, 0, rest);
        }
        char[] cArr2;
        if (!isReverse) {
            cArr2 = cArr;
        } else {
            int i = counter + 111;
            state = i % 128;
            cArr2 = new char[length];
            int start = i % 2 == 0 ? 0 : 1;
            for (int j = start; j < length; j++) {
                cArr2[j] = cArr[(length - j) - 1];
            }
        }
        return new String(cArr2);
    }

    public static String md5Hex(String input) {
        // With state = 0, i = 61 is odd, so the else branch runs and counter becomes 61.
        int i = state + 61;
        counter = i % 128;
        String result;
        if (i % 2 == 0) {
            result = digestString(input, Constants.UTF_8);
            // Deliberate trap: throws ArithmeticException
            int trap = 36 / 0;
        } else {
            result = digestString(input, Constants.UTF_8);
        }
        return result;
    }
}
