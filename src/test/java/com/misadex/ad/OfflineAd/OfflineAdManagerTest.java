package com.misadex.ad.OfflineAd;

import static org.junit.Assert.assertTrue;

import com.alnedex.datasdk.module.report.ReportTriggerManager;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/**
 * The splash placement's offline ad misses and asks the own ad server for a fill; the request and the server's no-ads
 * answer are reported to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineAdManagerTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void offlineSplashAdFillIsReported() throws Exception {
        Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        // the splash asks for its offline ad at start: the miss starts a fill from the own ad server.
        // The request and the server's answer are reported through AdStatistics and uploaded to gate/report.
        assertTrue("ad reports uploaded", Host.idleUntil(() -> {
            ReportTriggerManager.getInstance().trigger(ReportTriggerManager.REASON_IMMEDIATE);
            return Host.reportedEvents().contains("\"ad_source\":\"MalaccaOffline\"");
        }));
    }
}
