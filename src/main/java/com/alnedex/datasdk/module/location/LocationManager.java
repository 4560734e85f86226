package com.alnedex.datasdk.module.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.datasdk.XZSDKManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Process-wide singleton that fetches a location at most once per day, with at most three attempts
 * per calendar day, and stops listening 30 seconds after a request starts.
 */
public class LocationManager implements LocationListener {

    private CommonLog log = new CommonLog("LocationBiz");
    private static LocationManager instance;
    private Context context;
    private boolean isRequesting = false;





    private LocationManager() {

    }

    /**
     * Double-checked locking, but the field is not volatile.
     */
    public static LocationManager getInstance() {
        if (instance == null) {
            synchronized (LocationManager.class) {
                if (instance == null) {
                    instance = new LocationManager();
                }
            }
        }
        return instance;
    }

    /**
     * stopRequestLocation already clears instance; clearing it again here covers the case where it
     * was never started.
     */
    public static void release() {
        if (instance != null) {
            instance.stopRequestLocation();
        }
        instance = null;
    }

    /**
     * The new thread gets a Looper because requestLocationUpdates and the Handler in
     * stopRequestLocationDelay both bind to the calling thread's Looper; Looper.loop is never
     * called, so callbacks queued on that thread may not run.
     */
    public void startRequestLocationAsync(final Context context) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                startRequestLocation(context);
            }
        });
        thread.start();
    }

    /**
     * code records why the call ended, for the log in finally: positive values mean updates were
     * requested (1 best provider, 2 GPS, 3 network, 4 first enabled), negative values mean an
     * early exit.
     */
    public void startRequestLocation(Context context) {
        String provider = null;
        int code = -1;
        try {
            // A second call while updates are active is ignored until the delayed stop resets the
            // flag.
            if (isRequesting){
                return;
            }
            if (context == null) {
                code = -2;
                return;
            }
            this.context = context;

            if (!hasLocationPermission(context)) {
                code = -3;
                return;
            }
            long timestamp = SharedPreferenceHelp.getLongFromSharedPreference(context, "common_data", "requestLocationTimestamp");
            // requestLocationTimestamp is written only when a location is saved, so a day that got
            // a location blocks further requests that day.
            if (DatesUtils.areSameDayMill(System.currentTimeMillis(), timestamp)) {
                // 同一天不重复获取位置信息
                code = -4;
                return;
            } else {
                int requestLocationCount = SharedPreferenceHelp.getIntFromSharedPreference(context, "common_data", "requestLocationCount");
                String lastRequestDate = SharedPreferenceHelp.getStringFromSharedPreference(context, "common_data", "requestLocationDate");
                // The date string uses the default locale and time zone; when it differs from the
                // stored date, the counter restarts, e.g. after 3 attempts yesterday, today's
                // first call sets it to 1.
                String nowDay = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
                if (!nowDay.equalsIgnoreCase(lastRequestDate)) {
                    // 一天内的请求次数清0
                    requestLocationCount = 0;
                    SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, "common_data", "requestLocationDate", nowDay);
                } else {
                    // 一天内的请求次数,最多3次
                    if (requestLocationCount >= 3) {
                        code = -5;
                        return;
                    }
                }
                // The attempt is counted before any provider is found, so failed attempts also use
                // up the three-per-day budget.
                requestLocationCount++;
                // 请求次数加1
                SharedPreferenceHelp.saveIntToSharedPreferenceApply(context, "common_data", "requestLocationCount", requestLocationCount);


            }

            if (systemLocationManager == null) {
                systemLocationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
            if (systemLocationManager != null) {
                // Coarse, low-power, free criteria; falls back to a manual choice when no enabled
                // provider matches.
                provider = systemLocationManager.getBestProvider(createCriteria(), true); // true只返回已启用的提供者
                if (provider != null) {
                    // A cached fix is saved at once so callers have coordinates even if no update
                    // arrives within 30 seconds.
                    lastLocation = systemLocationManager.getLastKnownLocation(provider);
                    if (lastLocation != null) {
                        saveLocation(context, lastLocation.getLatitude(), lastLocation.getLongitude(), false);
                    }
                    // Updates are requested at most every 10 s or 10 m of movement.
                    systemLocationManager.requestLocationUpdates(provider, 10000, 10f, this);
                    stopRequestLocationDelay(30);
                    code = 1;
                } else {
                    List<String> providers = systemLocationManager.getProviders(true);// 只返回已启用的提供者
                    if (providers == null || providers.size() <= 0) {
                        // 不启动
                        code = -6;
                    } else {
                        // 优先GPS,其次network,否则取第一个可用的提供者
                        if (providers.contains(android.location.LocationManager.GPS_PROVIDER )) {
                            provider = android.location.LocationManager.GPS_PROVIDER;
                            lastLocation = systemLocationManager.getLastKnownLocation(provider);
                            if (lastLocation != null) {
                                saveLocation(context, lastLocation.getLatitude(), lastLocation.getLongitude(), false);
                            }
                            systemLocationManager.requestLocationUpdates(provider, 10000, 10f, this);
                            stopRequestLocationDelay(30);
                            code = 2;
                        } else if (providers.contains(android.location.LocationManager.NETWORK_PROVIDER)){
                            provider = android.location.LocationManager.NETWORK_PROVIDER;
                            lastLocation = systemLocationManager.getLastKnownLocation(provider);
                            if (lastLocation != null) {
                                saveLocation(context, lastLocation.getLatitude(), lastLocation.getLongitude(), false);
                            }
                            systemLocationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, 10000, 10f, this);
                            stopRequestLocationDelay(30);
                            code = 3;
                        } else {
                            provider = providers.get(0);
                            lastLocation = systemLocationManager.getLastKnownLocation(providers.get(0));
                            if (lastLocation != null) {
                                saveLocation(context, lastLocation.getLatitude(), lastLocation.getLongitude(), false);
                            }
                            systemLocationManager.requestLocationUpdates(provider, 10000, 10f, this);
                            stopRequestLocationDelay(30);
                            code = 4;
                        }
                    }
                }
            } else {
                code = -7;
            }
            // Only a successful request marks the manager busy; an exception leaves the flag
            // unchanged.
            isRequesting = code > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            log.i("LocationBiz startRequestLocation code " + code + " provider " + provider);
        }
    }

    private android.location.LocationManager systemLocationManager = null;


    private Location lastLocation = null;

    /**
     * Removing updates needs the coarse permission check here; it also drops the singleton, so the
     * next getInstance creates a fresh manager with no cached location.
     */
    private void stopRequestLocation() {
        log.i("stopRequestLocation");

        if (systemLocationManager != null
                && (ContextCompat.checkSelfPermission(XZSDKManager.appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            systemLocationManager.removeUpdates(this);
        }
        isRequesting = false;
        systemLocationManager = null;
        context = null;
        instance = null;
    }

    private void stopRequestLocationDelay(int delaySeconds) {
        log.i("stopRequestLocationDelay: " + delaySeconds);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                stopRequestLocation();
            }
        };
        // The Handler binds to the current thread's Looper, so this must run on a thread that has
        // one.
        Handler handler = new Handler();
        handler.postDelayed(r, delaySeconds * 1000L);
    }

    /**
     * Either coarse or fine permission is enough.
     */
    private boolean hasLocationPermission(Context context) {
        return isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                || isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean isPermissionGranted(Context context, String permisson) {
        PackageManager pm = context.getPackageManager();
        return (pm.checkPermission(permisson, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);

    }

    private Criteria createCriteria() {
        Criteria criteria = new Criteria();
        // 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // 设置是否要求速度
        criteria.setSpeedRequired(false);
        // 设置是否允许运营商收费
        criteria.setCostAllowed(false);
        // 设置是否需要方位信息
        criteria.setBearingRequired(false);
        // 设置是否需要海拔信息
        criteria.setAltitudeRequired(false);
        // 设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        log.i("criteria:" + criteria);
        return criteria;
    }

    /**
     * update is false for a cached last-known fix and true for live updates.
     */
    private void saveLocation(Context context, double latitude, double longitude, boolean update) {
        if (context == null) {
            return;
        }
        String latitudeStr = String.valueOf(latitude);
        String longitudeStr = String.valueOf(longitude);
        SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, "common_data", "LocationLatitude", latitudeStr);
        SharedPreferenceHelp.saveStringToSharedPreferenceApply(context, "common_data", "LocationLongitude", longitudeStr);

        // Both values were just written, so the comparison normally holds and notify equals
        // !update: cached fixes skip the timestamp, live updates set it.
        boolean notify = !update && SharedPreferenceHelp.getStringFromSharedPreference(context, "common_data", "LocationLatitude")
                .equals(latitudeStr)
                && SharedPreferenceHelp.getStringFromSharedPreference(context, "common_data", "LocationLongitude")
                .equals(longitudeStr);
        if (!notify) {
            SharedPreferenceHelp.saveLongToSharedPreferenceApply(context, "common_data", "requestLocationTimestamp", System.currentTimeMillis());

        }
        // Every saved location is also passed to the SDK, whether cached or live.
        XZSDKManager.setAccountIds(latitudeStr, longitudeStr);
    }

    /**
     * Prefers the in-memory last-known fix; otherwise returns the stored string, which live
     * updates also refresh.
     */
    public String getLatitude(Context context) {
        if (lastLocation != null) {
            return String.valueOf(lastLocation.getLatitude());
        } else {
            return SharedPreferenceHelp.getStringFromSharedPreference(context, "common_data", "LocationLatitude");
        }
    }

    public String getLongitude(Context context) {
        if (lastLocation != null) {
            return String.valueOf(lastLocation.getLongitude());
        } else {
            return SharedPreferenceHelp.getStringFromSharedPreference(context, "common_data", "LocationLongitude");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        log.i("onLocationChanged...Location:" + location);
        if (location != null) {
            // context may already be null after the delayed stop, in which case saveLocation does
            // nothing.
            saveLocation(context, location.getLatitude(), location.getLongitude(), true);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        log.i("onStatusChanged...Provider:" + provider + " status:" + status + " extras:" + extras);
    }

    @Override
    public void onProviderEnabled(String provider) {
        log.i("onProviderEnabled...provider:" + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        log.i("onProviderDisabled...provider:" + provider);
    }

}
