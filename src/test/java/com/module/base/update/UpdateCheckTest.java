package com.module.base.update;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.module.base.R;
import com.module.news.setting.UserSettingActivity;

import host.Host;

/** "Check for updates" in the settings asks the backend and, with no newer version offered, says so. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void userCheckWithNoNewerVersionSaysNewest() throws Exception {
        Activity settings = Host.show(new Intent(RuntimeEnvironment.getApplication(), UserSettingActivity.class));
        settings.findViewById(R.id.update_layout).performClick();
        String newest = settings.getString(R.string.version_newest);
        assertTrue("no answer shown: " + ShadowToast.getTextOfLatestToast(),
                Host.idleUntil(() -> newest.equals(ShadowToast.getTextOfLatestToast())));
    }
}
