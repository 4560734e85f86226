package com.open.appwall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.open.appwall.R;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import host.Host;

/** A3: the user tab's app wall entry opens the app wall; the backend's config holds no app wall data, so it shows its error view. */
@RunWith(RobolectricTestRunner.class)
public class DefaultAppWallActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void userTabEntryOpensTheAppWall() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        home.findViewById(com.module.base.R.id.tab_rb_user).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        home.findViewById(com.module.news.R.id.user_appwall).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("app wall started", next);
        assertEquals(DefaultAppWallActivity.class.getName(), next.getComponent().getClassName());

        Activity wall = Host.show(next);
        assertEquals(View.GONE, wall.findViewById(R.id.root_view).getVisibility());
        assertNull("error view inflated in place of its stub", wall.findViewById(R.id.net_err_view_viewstub));
    }
}
