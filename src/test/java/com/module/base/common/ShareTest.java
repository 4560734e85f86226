package com.module.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.R;
import com.module.news.setting.UserSettingActivity;

import host.Host;

/** Sharing goes to the chosen app: the settings' WhatsApp entry, and a news item to "more". */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void sharesReachTheChosenApp() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        ComponentName sender = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(sender);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(sender, send);

        Activity settings = Host.show(new Intent(RuntimeEnvironment.getApplication(), UserSettingActivity.class));
        GridView grid = settings.findViewById(R.id.share_grid);
        shadowOf(grid).performItemClick(2);
        ShadowLooper.idleMainLooper();
        Intent toWhatsapp = shadowOf(settings).getNextStartedActivity();
        assertNotNull("nothing shared", toWhatsapp);
        assertEquals(Intent.ACTION_SEND, toWhatsapp.getAction());
        assertEquals("com.whatsapp", toWhatsapp.getPackage());
        assertTrue(toWhatsapp.getStringExtra(Intent.EXTRA_TEXT).startsWith(settings.getString(R.string.setting_share_text)));

        FlowNewsinfo news = new FlowNewsinfo();
        news.id = 31337;
        news.content_id = "31337";
        news.title = "Bridge reopens after repairs";
        news.desc = "Traffic flows again";
        ShareUtil.shareNews(settings, 5, news, "http://127.0.0.1/share/31337", false, "detail");
        Intent toMore = shadowOf(settings).getNextStartedActivity();
        assertEquals(ShareToMoreActivity.class.getName(), toMore.getComponent().getClassName());
        String text = toMore.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Bridge reopens after repairs\nTraffic flows again\nhttp://127.0.0.1/share/31337"));
        assertTrue(text, text.contains("share_to=more"));
    }
}
