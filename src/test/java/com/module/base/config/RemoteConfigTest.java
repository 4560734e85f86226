package com.module.base.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alnedex.common.LanguageSetting;
import com.alnedex.core.sharedpre.SharedPreferenceHelp;

import host.Host;

/** The start loads the backend's increment config, applies it (circle tags) and keeps it for the next start. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    private static List<String> tags(Context context) {
        List<String> names = new ArrayList<>();
        for (ConfigCircle.Tag tag : ConfigMgr.getInstance(context).getCircleTags()) {
            names.add(tag.tag);
        }
        return names;
    }

    @Test
    public void incrementConfigIsAppliedAndRestored() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        List<String> expected = java.util.Arrays.asList("Outdoors", "Food", "Tech");
        assertTrue("config not applied: " + tags(app), Host.idleUntil(() -> expected.equals(tags(app))));
        String file = LanguageSetting.getLanguageCode(app) + "_incrConfig";
        assertTrue("config not kept", Host.idleUntil(() -> SharedPreferenceHelp.containsValue(app, file, "circleConfig")));

        ConfigMgr.reset();
        ConfigMgr.getInstance(app).loadIncrConfig(app);
        assertEquals(expected, tags(app));
    }
}
