package com.alnedex.core.utils;

import android.util.Base64;

public class Base64Code {

    /**
     * URL-safe Base64 of the text's UTF-8 bytes, without padding or line breaks (usable in keys
     * and file names).
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return Base64.encodeToString(text.getBytes("UTF-8"),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            return "";
        }
    }
}
