package com.open.appwall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.open.appwall.R;
import com.open.appwall.webview.AwConfig;
import com.open.appwall.webview.IJavaScript;

import java.io.File;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import host.Host;

/** The user tab's app wall entry opens the app wall, which shows the page and data of the backend's app wall config. */
@RunWith(RobolectricTestRunner.class)
public class DefaultAppWallActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void userTabEntryOpensTheAppWall() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        // the start's config brings the app wall's page (a zip, unpacked into the app's files) and its data
        File page = new File(AwConfig.getAppWallDir(home) + "build/home.html");
        assertTrue("page unpacked", Host.idleUntil(page::exists, Duration.ofSeconds(15)));
        home.findViewById(com.module.base.R.id.tab_rb_user).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        home.findViewById(com.module.news.R.id.user_appwall).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("app wall started", next);
        assertEquals(DefaultAppWallActivity.class.getName(), next.getComponent().getClassName());

        Activity wall = Host.show(next);
        assertEquals(View.VISIBLE, wall.findViewById(R.id.root_view).getVisibility());
        assertNotNull("error view left as its stub", wall.findViewById(R.id.net_err_view_viewstub));
        ShadowWebView web = shadowOf((WebView) wall.findViewById(R.id.root_view));
        assertEquals("file://" + page.getPath(), web.getLastLoadedUrl());
        // the page asks the bridge for the config's data
        String data = null;
        for (JsonElement e : Host.post("gateweb/profile/incrConfig").getAsJsonArray("data")) {
            JsonObject entry = e.getAsJsonObject();
            data = "appFamily".equals(entry.get("configName").getAsString())
                    ? entry.getAsJsonObject("configData").get("data").getAsString() : data;
        }
        assertEquals(data, ((IJavaScript) web.getJavascriptInterface("Android")).getAppWallData());

        // With the page gone and its zip left, the wall unpacks it on a thread and posts its load; the user leaves first.
        assertTrue(page.delete());
        synchronized (Looper.getMainLooper().getQueue()) { // holds the post back until the wall is destroyed
            ActivityController<DefaultAppWallActivity> again = Robolectric.buildActivity(DefaultAppWallActivity.class).setup();
            again.get().findViewById(R.id.back).performClick();
            again.pause().stop().destroy();
        }
        assertTrue("page unpacked again", Host.idleUntil(page::exists, Duration.ofSeconds(15)));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(); // runs the posted load
    }
}
