package com.alnedex.core.utils;

public class GetFileMD5 {

    /**
     * Lower-case hex MD5 of the text (the request token is the MD5 of "app:uid:time").
     */
    public static String getMD5Str(String text) {
        return MD5Util.getMD5(text);
    }
}
