package com.misadex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.misadex.AdModel;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.ad.IAdLoader;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import host.Host;

/** A1: the ad config comes from the backend at start and is applied; a placement asks its provider and gets no fill. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void configIsDownloadedAndAPlacementHandlesNoFill() throws Exception {
        Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        for (int i = 0; i < 100 && AdSetting.getInstance().getConfigInfo() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        AdConfigInfo served = AdSetting.getInstance().getConfigInfo();
        assertNotNull("ad config applied", served);
        assertEquals("1", served.ver);
        assertFalse(AdSetting.getInstance().hasProviders("20"));

        // A config giving the splash placement one Baidu provider, applied as the download applies it.
        AdConfigInfo info = AdConfigInfo.Parser.parse(new JSONObject("{code:200,ver:'2',adPositionList:[{position:'20',"
                + "freq:1,offset:0,adBufferSize:1,adArrangement:1,adProviderList:[{adProviderName:'Baidu',"
                + "adUnitId:'unit-20',adType:1,display:1,adTtl:3600}]}]}"));
        AdSetting.getInstance().setConfigInfo(RuntimeEnvironment.getApplication(), info);
        assertTrue(AdSetting.getInstance().hasProviders("20"));
        assertEquals("unit-20", AdSetting.getInstance().getProvider("20", 0).unitId);

        final String[] error = new String[1];
        final ArrayList<AdModel> filled = new ArrayList<>();
        AlnedexAdCache.getInstance().loadAdWithCallback(RuntimeEnvironment.getApplication(), "TEST", "20",
                new AlnedexAdCallback() {
                    public void onAdLoaded(AdModel ad) {
                        filled.add(ad);
                    }

                    public void onLoaderReady(IAdLoader adLoader) {
                    }

                    public void onAdError(String nextId, String err) {
                        error[0] = nextId;
                    }

                    public void onAdListLoaded(ArrayList<AdModel> adList, String nextId) {
                        filled.addAll(adList);
                    }

                    public void onAdClicked(AdModel ad) {
                    }
                });
        for (int i = 0; i < 100 && error[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNotNull("no-fill reported", error[0]);
        assertTrue(filled.isEmpty());
        assertNull(AlnedexAdCache.getInstance().takeAd("", "20", "TEST", false));
    }
}
