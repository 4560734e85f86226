package com.alnedex.core.utils;

import com.alnedex.core.log.LogFactory;

public class LogUtils {

    public static void e(Throwable throwable) {
        LogFactory.createLog("LogUtils").e(throwable);
    }
}
