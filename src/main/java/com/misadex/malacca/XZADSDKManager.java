package com.misadex.malacca;

import android.content.Context;

import com.misadex.malacca.net.IXZADNetRequest;

/**
 * Set-up of the Malacca (own server) ad client: the application context and the network bridge
 * that carries its requests. The app calls init once at start (BaseMainApplication.initAds).
 */
public class XZADSDKManager {
    public static Context appContext;
    private static IXZADNetRequest netRequest;

    public static void init(Context context, IXZADNetRequest request) {
        appContext = context.getApplicationContext();
        netRequest = request;
    }

    public static IXZADNetRequest getNetRequest() {
        return netRequest;
    }
}
