package com.alnedex.core.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ListUtils {
    public static final String DEFAULT_JOIN_SEPARATOR = ",";

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Items joined with ","; "" for a null or empty list.
     */
    public static String join(List<?> list) {
        return join(list, DEFAULT_JOIN_SEPARATOR);
    }

    public static String join(List<?> list, String separator) {
        if (isEmpty(list)) {
            return "";
        }
        return TextUtils.join(separator, list);
    }

    /**
     * Parts of the text between separators; an empty list for empty text.
     */
    public static ArrayList<String> split(String text, String separator) {
        ArrayList<String> result = new ArrayList<String>();
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        int start = 0;
        int index;
        while ((index = text.indexOf(separator, start)) >= 0) {
            result.add(text.substring(start, index));
            start = index + separator.length();
        }
        result.add(text.substring(start));
        return result;
    }

    /**
     * A shuffled copy of the list.
     */
    public static <T> List<T> randomList(List<T> list) {
        if (list == null) {
            return null;
        }
        List<T> copy = new ArrayList<T>(list);
        Collections.shuffle(copy);
        return copy;
    }
}
