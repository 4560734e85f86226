package com.module.base.application;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import host.Host;

/** On a preinstalled build (channel property set) the home screen reports the active event, which is stored. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiPreloadUtilsTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void homeStoresThePreinstallActiveEvent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("ro.channel." + app.getPackageName(), "preload-test");
        Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        String stored = "";
        for (int i = 0; i < 100 && !stored.contains("\"1\""); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            stored = events(app, "stat_v2_1") + events(app, "cached_v2_1");
        }
        assertTrue("stored: " + stored, stored.contains("preins") && stored.contains("\"1\""));
    }

    private static String events(Context app, String store) {
        SharedPreferences p = app.getSharedPreferences(store, Context.MODE_PRIVATE);
        return String.valueOf(p.getAll());
    }
}
