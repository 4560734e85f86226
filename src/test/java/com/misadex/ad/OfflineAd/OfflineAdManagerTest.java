package com.misadex.ad.OfflineAd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alnedex.datasdk.module.report.ReportTriggerManager;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/**
 * A2: the splash placement's offline ad misses, asks the own ad server for a fill, and the server's no-ads answer leaves it
 * empty; the request and its answer are reported to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineAdManagerTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void offlineSplashAdStaysEmptyWhenTheServerHasNone() throws Exception {
        Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Context app = RuntimeEnvironment.getApplication();
        // set up at start (initAds): a miss starts a fill from the own ad server
        assertFalse(OfflineAdManager.hasAd("20"));
        // The request and the server's answer are reported through AdStatistics and uploaded to gate/report.
        assertTrue("ad reports uploaded", Host.idleUntil(() -> {
            ReportTriggerManager.getInstance().trigger(ReportTriggerManager.REASON_IMMEDIATE);
            return Host.reportedEvents().contains("\"ad_source\":\"MalaccaOffline\"");
        }));
        assertNull(OfflineAdManager.getOfflineAd(app, "TEST", "20"));
        assertFalse(OfflineAdManager.hasAd("20"));
    }
}
