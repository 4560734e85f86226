/*
 * Process-wide app key and secret, which XZSDKManager.init overwrites with its arguments.
 */
package com.alnedex.datasdk;

public class DataSdkConfig {

    public static String appKey = "YOUR_APP_KEY";
    public static String appSecret = "YOUR_APP_SECRET";
}
