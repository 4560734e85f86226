/*
 * Encrypts and decrypts byte arrays and UTF-8 strings with AES under one static key, using
 * Cipher.getInstance("AES"), which takes the provider's default mode and padding. Each public
 * method builds a new Cipher per call, logs any exception and returns null instead of throwing.
 * AdConfigHelper relies on decrypt to read the stored config payload.
 */
package com.norlanex.mdt.core.util;

import com.pelderix.task.BlockCipher;
import com.norlanex.mdt.sdk.util.AdLogger;
import com.norlanex.mdt.sdk.util.Constants;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public abstract class CryptoHelper {

    /**
     * All four public methods share this key, so output from encrypt or encryptString is read back
     * by decrypt or decryptToString.
     */
    private static byte[] key = new byte[]{};

    // state of the runtime integrity checks below
    private static int guardCounter = 1;
    private static int guardValue = ((guardCounter|87) + (guardCounter&87)) % 128;
    static { initChars(); }

    /**
     * Runs from the static initializer and sets the four char values that unscramble passes to
     * BlockCipher.decrypt.
     */
    static void initChars() {
        charB = 0x0dc8;
        charC = 0xbedf;
        charD = 0x92f6;
        charE = 0x4021;
    }


    /**
     * Decrypts, then decodes the plaintext as UTF-8; returns null if the cipher or the decoding
     * fails.
     */
    public static String decryptToString(byte[] bytes) {

        String result;
        try {
            SecretKeySpec sKeySpec = new SecretKeySpec(key,"AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, sKeySpec);
            byte[] decrypted = cipher.doFinal(bytes);
            result = new String(decrypted, Constants.UTF_8);
        } catch (Exception e) {
            AdLogger.d("decrypt error", e);
            return null;
        }
        guardCounter = ((guardValue|125) + (guardValue&125))%128;
        if (16 != ((guardCounter % 2) != 0 ? 16 : 38)) {
            ((Object[]) (null))[0] = null;
        }
        return result;
    }

    /**
     * Returns the raw plaintext bytes, or null when the input cannot be decrypted under the key,
     * for example because of a wrong length or bad padding.
     */
    public static byte[] decrypt(byte[] bytes) {
        byte[] result;
        try {
            SecretKeySpec sKeySpec = new SecretKeySpec(key,"AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, sKeySpec);
            result = cipher.doFinal(bytes);
        } catch (Exception e) {
            AdLogger.d("decrypt error", e);
            return null;
        }
        guardCounter = ((guardValue|101) + (guardValue&101)) % 128;
        return result;
    }

    /**
     * Returns the ciphertext, or null if the cipher cannot be set up or run.
     */
    public static byte[] encrypt(byte[] bytes) {
        byte[] result;
        try {
            SecretKeySpec sKeySpec = new SecretKeySpec(key,"AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, sKeySpec);
            result = cipher.doFinal(bytes);
        } catch (Exception e) {
            AdLogger.d(unscramble("").intern(), e);
            return null;
        }
        guardValue = ((guardCounter ^ 89) + ((guardCounter&89) << 1)) % 128;
        return result;
    }

    /**
     * Encodes the string as UTF-8 before encrypting it, matching the decoding in decryptToString
     * so that the same text comes back.
     */
    public static byte[] encryptString(String str) {
        byte[] result = null;
        try {
            SecretKeySpec sKeySpec = new SecretKeySpec(key,"AES");
            Cipher cipher = Cipher.getInstance("AES");
            byte[] buff = str.getBytes(Constants.UTF_8);
            cipher.init(Cipher.ENCRYPT_MODE, sKeySpec);
            result = cipher.doFinal(buff);
        } catch (Exception e) {
            AdLogger.d(unscramble("").intern(), e);
            return null;
        }
        guardValue = (95 + guardCounter) % 128;
        if ((guardValue % 2) != 0) {
            ((Object[]) (null))[0] = null;
        }
        return result;
    }

    private static char charB;
    private static char charC;
    private static char charD;
    private static char charE;

    /**
     * Runs the input through BlockCipher.decrypt two chars at a time with the four char fields, so
     * the input length must be even. The first output char is then read as the length of the
     * string that follows it.
     */
    private static String unscramble(String scrambled) {
        char clearChars[] = scrambled != null ? scrambled.toCharArray() : null;
        char ret[] = new char[clearChars.length];
        char block[] = new char[2];
        int translated = 0;
        while (translated < clearChars.length) {
            guardCounter = (guardValue + 67) % 128;
            block[0] = clearChars[translated];
            block[1] = clearChars[translated + 1];
            BlockCipher.decrypt(block, charD, charC, charB, charE);
            ret[translated] = block[0];
            ret[translated + 1] = block[1];
            translated += 2;
            guardValue = (guardCounter + 91) % 128;
        }
        int length = ret[0];
        String res = new String(ret, 1, length);
        guardValue = (guardCounter + 25) % 128;
        if ((guardValue % 2) == 0) {
            return res;
        }
        throw new ArithmeticException("/ by zero");
    }
}
