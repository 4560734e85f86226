package com.alnedex.core.log;

/**
 * Creates loggers; without a tag the simple name of the calling class is the tag.
 */
public class LogFactory {
    private static final String DEFAULT_TAG = "XiaoZhi";

    public static CommonLog createLog() {
        return new CommonLog(getCallerTag());
    }

    public static CommonLog createLog(String tag) {
        return new CommonLog(tag == null || tag.length() == 0 ? DEFAULT_TAG : tag);
    }

    private static String getCallerTag() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // [0] getCallerTag, [1] createLog, [2] the caller
        if (stack.length > 2) {
            String className = stack[2].getClassName();
            int dot = className.lastIndexOf('.');
            String simple = dot >= 0 ? className.substring(dot + 1) : className;
            int inner = simple.indexOf('$');
            if (inner > 0) {
                simple = simple.substring(0, inner);
            }
            return simple;
        }
        return DEFAULT_TAG;
    }
}
