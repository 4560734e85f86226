/*
 * A singleton helper for splash position "20" and the shared ad cache. recordWarmSplashTime stores
 * the current time, and openHotSplash later compares the time since then with the configured
 * timeout to decide whether to open the loading route as a hot start. preloadAd fills the cache
 * for a position, hasCachedAd queries it, and isNonMalaccaAvailable checks the name of a
 * position's first provider.
 */
package com.module.base.ad.splash;

import android.content.Context;
import android.content.Intent;

import com.misadex.ad.AdStatistics;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.setting.AdProvider;
import com.misadex.setting.AdSetting;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;

public class SplashAdManager {
    
    private static final SplashAdManager instance = new SplashAdManager();
    
    
    private SplashAdManager() {
    }
    
    public static SplashAdManager getInstance() {
        return instance;
    }
    
    
    public void openHotSplash(Context context) {
        if (context == null) {
            return;
        }
        // Without any provider configured for position "20", no hot splash is opened and no time
        // is recorded.
        if (!AdSetting.getInstance().hasProviders("20")) {
            return; //no splash prod
        }
        // The Long.MAX_VALUE default makes the difference below negative, so no hot splash opens
        // until recordWarmSplashTime has stored a time.
        long hotTime = SharedPreferenceStorage.getLong(context, "warm_splash_time", Long.MAX_VALUE);
        
        
        long currentTime = System.currentTimeMillis();
        // The difference is in milliseconds; with a timeout of 30000 and a time stored 40 seconds
        // ago, the loading route opens with start_type "hot".
        if (currentTime - hotTime > AdSetting.getInstance().getExtraTimeout("20")) {
            ARouter.getInstance()
                 .build("/main/loading")
                 .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                 .withString("start_type", "hot")
                 .navigation(context);
        }
        
    }
    
    public void recordWarmSplashTime(Context context) {
        if (context == null) {
            return;
        }
        if (!AdSetting.getInstance().hasProviders("20")) {
            return; //no splash prod
        }
        // Written asynchronously, so a read made immediately afterwards may still return the older
        // value.
        SharedPreferenceStorage.putLongAsync(context, "warm_splash_time", System.currentTimeMillis());
    }
    
    public void preloadAd(Context context, String adPlatform, String adPosition, String adScenario) {
        Context applicationContext = context.getApplicationContext();
        // Only provider index 0 is checked; if it is missing, nothing is loaded.
        AdProvider appAdId = AdSetting.getInstance().getProvider(adPosition, 0);
        if (appAdId == null) {
            return;
        }
        String requestId = AdStatistics.buildRequestId(adPosition, adScenario, -1);
        AlnedexAdCache.getInstance()
              .loadAdIfNotFilled(applicationContext, adPlatform, adPosition, adScenario, requestId);
        
        
    }
    
    
    
    
    /**
     * check whether the first provider of the position is a non-malacca one.
     */
    public boolean isNonMalaccaAvailable(Context context, String adPosition) {
        context.getApplicationContext();
    
        AdProvider appAdId = AdSetting.getInstance().getProvider(adPosition, 0);
        if (appAdId == null) return false;
        // The check compares names exactly and is case-sensitive, and a missing first provider
        // counts as not available.
        return !"Malacca".equals(appAdId.name);
    }
    
    
    /**
     * When isAvailable is true, the cache is asked for a usable ad; otherwise any cached entry
     * counts.
     */
    public boolean hasCachedAd(String adPosition, boolean isAvailable) {
        if(isAvailable) {
            return AlnedexAdCache.getInstance().hasAvailableAd(adPosition);
        } else {
            return AlnedexAdCache.getInstance().getCacheSize(adPosition) > 0;
        }
    }
    
}
