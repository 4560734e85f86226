package com.alnedex.xiaozhi.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.module.base.deeplink.DeepLinkInfo;

import host.Host;

/** A VIEW intent with the app's scheme goes through the loading page to the home screen, which opens the item. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void viewIntentOpensTheLinkedItem() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("newsapp://open?page=detail&contentid=4711&linktype=2"));
        view.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        view.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.getComponentName());
        assertEquals(LoadingActivity.class.getName(), view.getComponent().getClassName());

        Activity home = Host.followUntil(view, "com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        assertEquals("com.module.main.MainHomeActivity", home.getClass().getName());
        DeepLinkInfo handed = home.getIntent().getParcelableExtra("extra_external_link_info");
        assertNotNull("home got no link info", handed);
        assertEquals("4711", handed.contentId);

        Intent detail = null;
        for (int i = 0; i < 50 && detail == null; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.hasExtra("extra_external_link_info")) {
                    detail = next;
                }
            }
        }
        assertNotNull("no detail page opened", detail);
        DeepLinkInfo opened = detail.getParcelableExtra("extra_external_link_info");
        assertNotNull("detail intent carries no link: " + detail, opened);
        assertEquals("4711", opened.contentId);
        assertEquals(2, detail.getIntExtra("extra_src", 0));
    }

    @Test
    public void installReferrerLinkOpensOnFirstStartOnly() throws Exception {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("referrer", "utm_source=h5share&contentid=777&ltk=abc");
        RuntimeEnvironment.getApplication().sendBroadcast(referrer);
        ShadowLooper.idleMainLooper();

        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        DeepLinkInfo handed = home.getIntent().getParcelableExtra("extra_external_link_info");
        assertNotNull("home got no link info", handed);
        assertEquals("777", handed.contentId);
        assertEquals("abc", handed.ltk);
        assertEquals(2, handed.linkType);
        assertEquals(true, handed.deferred);
        assertEquals("", com.alnedex.data.sharedpre.SharedPreferenceStorage.getString(home, "referer_contentid"));
    }
}
