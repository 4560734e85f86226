/*
 * Holds process-wide constants plus mutable static fields, left unset here, for app name, version,
 * package, Context and service hosts.
 */
package com.alnedex.core.config;

import android.content.Context;

public class AppConfig {


    /**
     * 3 × 60 × 1000 = 180000 milliseconds.
     */
    public static int INTERVAL = 3 * 60 * 1000;// 3 分钟
    public static final String DOWNLOAD_APP_PATH = "appCache";// 下载app的文件夹
    public static final String GET_UID = "xz_uid"; // 获取uid的key值


    public static String APP_NAME;// app名
    public static String VERSION_NAME;// 版本名
    public static String CONTEXT_PK_NAME;// app包名

    public static Context context;

    public static String SMART_HOST;
    public static String AD_MALACCA_HOST;
    public static String AD_OFFLINE_MALACCA_HOST;

}
