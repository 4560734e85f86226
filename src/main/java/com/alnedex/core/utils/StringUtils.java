package com.alnedex.core.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alnedex.core.TimeFormats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Hex form of value, left-padded with zeros to width digits: (1, 8) gives "0x00000001".
     */
    public static String intToHexString(int value, int width) {
        StringBuilder hex = new StringBuilder(Integer.toHexString(value));
        while (hex.length() < width) {
            hex.insert(0, '0');
        }
        return "0x" + hex;
    }

    /**
     * Bytes of a hex string, two digits a byte: "0aff" gives {0x0a, 0xff}.
     */
    public static byte[] asBin(String src) {
        if (src == null || src.length() < 2) {
            return new byte[0];
        }
        byte[] result = new byte[src.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(src.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    /**
     * Count for display: below 1000 as it is, then "1.2K", "3.4M".
     */
    public static String getNum(int num) {
        if (num < 1000) {
            return String.valueOf(Math.max(num, 0));
        }
        if (num < 1000000) {
            return trimZero(String.format(Locale.US, "%.1f", num / 1000f)) + "K";
        }
        return trimZero(String.format(Locale.US, "%.1f", num / 1000000f)) + "M";
    }

    private static String trimZero(String s) {
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    /**
     * Relative time of a comment ("Just now", "5 minutes ago", ...); time in seconds or
     * milliseconds since the epoch.
     */
    public static String formatCommentTime(Context context, String lan, long time) {
        long millis = time < 100000000000L ? time * 1000 : time;
        return TimeFormats.getInstance().format(millis, System.currentTimeMillis());
    }

    /**
     * File name at the end of a download URL, without the query: "http://h/a/app.apk?x=1" gives
     * "app.apk".
     */
    public static String getApkNameFromUrl(String url) {
        if (isEmpty(url)) {
            return "";
        }
        String path = Uri.parse(url).getPath();
        if (isEmpty(path)) {
            path = url;
        }
        int index = path.lastIndexOf('/');
        return index >= 0 ? path.substring(index + 1) : path;
    }

    /**
     * Collapses line breaks: runs of blank lines become one line break and the text is trimmed.
     */
    public static String delLineFeed(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("(\\r?\\n\\s*){2,}", "\n").trim();
    }

    /**
     * Cleans text typed by the user before it is sent: control characters other than line breaks
     * are dropped and runs of spaces or tabs become one space.
     */
    public static String getUpDataRules(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || !Character.isISOControl(c) || c == '\t') {
                sb.append(c);
            }
        }
        return sb.toString().replaceAll("[ \\t]+", " ");
    }

    /**
     * Plain text of an HTML paragraph: tags removed, entities decoded, white space collapsed.
     */
    public static String handlerContentText(String html) {
        if (isEmpty(html)) {
            return "";
        }
        String text = html.replaceAll("(?i)<br\\s*/?>", " ").replaceAll("<[^>]*>", "");
        text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        return text.replaceAll("\\s+", " ").trim();
    }

    /**
     * Text of a file (UTF-8), or "" when it cannot be read.
     */
    public static String getJsonString(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return sb.toString();
    }

    public static String join(String separator, List<String> list) {
        if (list == null) {
            return "";
        }
        return TextUtils.join(separator, list);
    }
}
