package com.module.news.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.news.lock.view.LockSettingActivity;
import com.module.news.lock.view.LockViewPageActivity;
import com.module.news.service.KeepAliveService;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import host.Host;

/**
 * For a user who has lock-screen news switched on, the served lock-screen config makes the app start its keep-alive
 * service with the screen-off receiver, and the screen going off then opens the news cards; before that, nothing does.
 * The lock screen's settings switch the news off, which closes the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenNewsTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void screenOffShowsLockNewsOnceTheConfigCame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferenceStorage.putBoolean(app, "key_lock_news_switch", true); // as the settings switch stores it
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());

        Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Intent[] keepAlive = new Intent[1];
        assertTrue("keep-alive started", Host.idleUntil(() -> {
            for (Intent s; keepAlive[0] == null && (s = shadowOf(app).getNextStartedService()) != null; ) {
                if (s.getComponent() != null && KeepAliveService.class.getName().equals(s.getComponent().getClassName())
                        && s.getIntExtra("cmd", -1) == 8) {
                    keepAlive[0] = s;
                }
            }
            return keepAlive[0] != null;
        }, Duration.ofSeconds(10)));
        Robolectric.buildService(KeepAliveService.class, keepAlive[0]).create().startCommand(0, 1);
        shadowOf(app).clearNextStartedActivities();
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

        View settings = Host.find(root, "Settings");
        assertTrue("settings control: " + Host.texts(root), Host.onScreen(settings));
        settings.performClick();
        ShadowActivity.IntentForResult opened = shadowOf(lock).getNextStartedActivityForResult();
        assertTrue("opened: " + opened, opened != null && opened.requestCode == 100
                && LockSettingActivity.class.getName().equals(opened.intent.getComponent().getClassName()));
        Activity setting = Host.show(opened.intent);
        SwitchCompat newsSwitch = Host.find(setting.getWindow().getDecorView(), SwitchCompat.class);
        assertTrue(newsSwitch.isChecked());
        newsSwitch.performClick();
        setting.onBackPressed();
        assertTrue(setting.isFinishing());
        shadowOf(lock).receiveResult(opened.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        assertTrue("lock screen closed", lock.isFinishing());
        assertFalse(SharedPreferenceStorage.getBoolean(app, "key_lock_news_switch"));
    }

    @Test
    public void swipingToTheEndAppendsTheNextPageOfCards() throws Exception {
        Activity lock = Host.show(new Intent(RuntimeEnvironment.getApplication(), LockViewPageActivity.class));
        RecyclerView pager = Host.find(lock.getWindow().getDecorView(), RecyclerView.class);
        assertTrue("first page", Host.idleUntil(() -> pager.getAdapter().getItemCount() > 2, Duration.ofSeconds(8)));
        int firstPage = pager.getAdapter().getItemCount();
        int[] inserted = new int[1];
        pager.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] += itemCount;
            }
        });
        pager.scrollToPosition(firstPage - 2); // the last card of the first page
        assertTrue("next page", Host.idleUntil(() -> pager.getAdapter().getItemCount() > firstPage, Duration.ofSeconds(8)));
        assertEquals("the new cards are told to the pager as inserted",
                pager.getAdapter().getItemCount() - firstPage, inserted[0]);
        int last = pager.getAdapter().getItemCount() - 2;
        pager.scrollToPosition(last);
        Host.texts(pager);
        RecyclerView.ViewHolder shown = pager.findViewHolderForAdapterPosition(last);
        assertTrue("last card shown", shown != null && Host.onScreen(shown.itemView.findViewById(com.module.news.R.id.news_title_tv)));
        Host.screenshot(lock);
    }
}
