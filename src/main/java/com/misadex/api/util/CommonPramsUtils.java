/*
 * Supplies the app and device fields sent with each ad request, reading them through a stored
 * application context. init must run first, because the getters that use appContext dereference
 * it. init also starts a background lookup of the Google advertising ID, which is saved to shared
 * preferences. Several values are memoised in a shared WeakHashMap keyed by name, and the user
 * agent is kept in its own static field.
 */
package com.misadex.api.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;

import com.misadex.api.request.RequestManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.NetworkUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.WeakHashMap;

public class CommonPramsUtils {

    private static Context appContext;
    private static WeakHashMap<String, Object> cache = new WeakHashMap<>();

    public static void init(Context context) {
        // The application context is stored instead of the passed one, so this static field never
        // holds on to an activity.
        appContext = context.getApplicationContext();
        fetchAdvertisingId();
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    private static void fetchAdvertisingId() {
        // The lookup runs only when neither the cache nor the preferences already hold an ID.
        String adsId = Device.getAdvertisingId();
        if (TextUtils.isEmpty(adsId)) {
            // getAdvertisingIdInfo blocks, so it runs on its own thread. Requests built before it
            // finishes send an empty ifa.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                        if (adInfo != null) {
                            String adId = adInfo.getId();

                            if (!TextUtils.isEmpty(adId)) {
                                // The ID is saved in preferences under ads_gaid, where
                                // getAdvertisingId falls back to it. The cache entry of the same
                                // name is not written here.
                                getPrefs(appContext).edit().putString("ads_gaid", adId).apply();
                            }
                        } else {
                            if (RequestManager.isDebug()) {
                                LogFactory.createLog().d("AdApi-CommonPramsUtils - getGoogleAdId() Not find google ad server");
                            }
                        }

                    } catch (Exception e) {
                        if (RequestManager.isDebug()) {
                            LogFactory.createLog().d("AdApi-CommonPramsUtils - getGoogleAdId() exception=" + e.getMessage());
                        }
                    }
                }
            }).start();
        }

    }

    /**
     * Private mode, so only this app can read the stored advertising ID.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("alnedex_ads", Context.MODE_PRIVATE);
    }

    /**
     * Filled once by getUserAgent and reused for the rest of the process.
     */
    private static String userAgent = null;

    @Retention(RetentionPolicy.SOURCE)
    public @interface NetType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceType {
    }

    public static class App {

        public static String getAppName() {
            String appName = (String) cache.get("appName");
            // An empty cached name counts as missing, so the lookup repeats until it yields a
            // non-empty label.
            if (appName == null || appName.length() == 0) {

                try {
                    PackageManager packageManager = appContext.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
                    int labelRes = packageInfo.applicationInfo.labelRes;
                    // Uses the label resource when one exists. Otherwise loadLabel gives the
                    // literal label.
                    appName = labelRes != 0 ? appContext.getResources().getString(labelRes)
                            : packageInfo.applicationInfo.loadLabel(packageManager).toString();
                    cache.put("appName", appName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            return appName;
        }

        public static String getAppVersion() {
            String appVer = (String) cache.get("appVer");
            if (appVer == null || appVer.length() == 0) {
                try {
                    PackageManager pm = appContext.getPackageManager();
                    PackageInfo packInfo = pm.getPackageInfo(appContext.getPackageName(), 0);
                    // versionName can be null. A null is then cached and returned, and the next
                    // call looks it up again.
                    appVer = packInfo.versionName;

                    cache.put("appVer", appVer);

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return appVer;
        }

        public static String getBundleId() {
            return appContext.getPackageName();
        }

    }

    public static class Device {

        public static String getOs() {
            return "Android";
        }

        public static String getOsVersion() {
            return Build.VERSION.RELEASE;
        }

        public static String getUserAgent() {
            if (userAgent == null || userAgent.length() == 0) {
                // Builds a WebView only to read its default user agent string.
                userAgent = new WebView(appContext).getSettings().getUserAgentString();
            }

            return userAgent;
        }

        public static String getManufacturer() {
            return android.os.Build.MANUFACTURER;
        }

        public static String getModel() {
            return android.os.Build.MODEL;
        }

        public static String getCarrier() {
            String carrier = (String) cache.get("carrier");
            if (carrier == null) {
                TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                // getSimOperatorName returns an empty string when no SIM operator is known.
                carrier = telephonyManager.getSimOperatorName();
            }

            return carrier;
        }

        @DeviceType
        public static int getDeviceType() {
            Integer type = (Integer) cache.get("deviceType");
            if (type == null) {
                // Whether the device is a tablet is decided by screen-size class, and the result
                // picks one of two fixed codes. The choice is cached.
                type = isTablet(appContext) ? 5 : 4;
                cache.put("deviceType", type);
            }

            return type;
        }

        public static int getScreenWidth() {
            Integer screenWidth = (Integer) cache.get("screenWidth");
            if (screenWidth == null) {
                WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // Measured once and cached, so a later rotation or display change does not alter
                // the reported value.
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                screenWidth = displayMetrics.widthPixels;

                cache.put("screenWidth", screenWidth);
            }
            return screenWidth;
        }

        public static int getScreenHeight() {
            Integer screenHeight = (Integer) cache.get("screenHeight");
            if (screenHeight == null) {
                WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                screenHeight = displayMetrics.heightPixels;

                cache.put("screenHeight", screenHeight);
            }
            return screenHeight;
        }

        public static String getAdvertisingId() {
            String adId = (String) cache.get("ads_gaid");

            // Checks the cache first and then preferences. Returns an empty string when neither
            // holds an ID.
            return TextUtils.isEmpty(adId) ? getPrefs(appContext).getString("ads_gaid", "") : adId;
        }

        public static boolean isTablet(Context context) {
            // Masks the size bits of screenLayout. Large and xlarge layouts count as tablets.
            return (context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK)
                    >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }

        public static String getLanguage() {
            Locale locale = Locale.getDefault();
            return locale.getLanguage();
        }

        public static String getCountry() {
            String country = Locale.getDefault().getCountry();
            // Upper-cased so the code has a uniform case. An empty country stays empty.
            country = country.toUpperCase();
            return country;
        }

        public static String getIp() {
            String ipString = NetworkUtil.getPublicIpv4();
            // Uses the public IPv4 address when there is one, otherwise the local IPv4 address.
            if (TextUtils.isEmpty(ipString)) ipString = NetworkUtil.getLocalIpv4();

            return ipString;
        }

        // Maps NetworkUtil's network type to the code sent with the ad request
        @NetType
        public static int getNetworkType() {
            switch (NetworkUtil.getNetworkType(appContext)) {
                // -1, none and other all map to 0, and so does any unlisted value through default.
                case -1:
                case NetworkUtil.NETWORK_NONE:
                case NetworkUtil.NETWORK_OTHER:
                    return 0;
                case NetworkUtil.NETWORK_WIFI:
                    return 2;
                case NetworkUtil.NETWORK_2G:
                    return 4;
                case NetworkUtil.NETWORK_3G:
                    return 5;
                case NetworkUtil.NETWORK_4G:
                    return 6;
                // 5G and generic mobile share code 3.
                case NetworkUtil.NETWORK_5G:
                case NetworkUtil.NETWORK_MOBILE:
                    return 3;
                default:
                    return 0;
            }
        }
    }

}
