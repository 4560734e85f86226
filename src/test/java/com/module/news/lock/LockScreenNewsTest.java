package com.module.news.lock;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.news.lock.view.LockViewPageActivity;
import com.module.news.service.KeepAliveService;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import host.Host;

/** N10: with lock-screen news switched on (not before), the screen-off broadcast the keep-alive service listens for opens the news cards. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenNewsTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void screenOffShowsLockNewsOnlyWhenSwitchedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(KeepAliveService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());

        SharedPreferenceStorage.putBoolean(app, "key_lock_news_switch", true);
        Robolectric.buildService(KeepAliveService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue("started: " + started, started != null
                && LockViewPageActivity.class.getName().equals(started.getComponent().getClassName()));
        Activity lock = Host.show(started);
        View root = lock.getWindow().getDecorView();
        assertTrue("shown: " + Host.texts(root), Host.idleUntil(() -> Host.texts(root)
                .contains("New ferry line links the two islands"), Duration.ofSeconds(8)));
        Host.screenshot(lock);
    }
}
