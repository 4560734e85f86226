package com.module.news.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.config.ConfigMgr;
import com.module.news.R;
import com.module.news.offline.activity.OfflineDownloadActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import host.Host;

/** On Wi-Fi the download button fetches every offline channel with progress; the items are stored with their articles and listed. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void downloadStoresAndListsItems() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the backend's remote config chooses the offline channels (Sport and Food); the Me tab opens the download page
        Activity home = homeOnWifi();
        home.findViewById(com.module.base.R.id.tab_rb_user).performClick();
        Host.idleUntil(() -> home.findViewById(R.id.user_offline_layout) != null);
        home.findViewById(R.id.user_offline_layout).performClick();
        Activity offline = Host.show(shadowOf(app).getNextStartedActivity());
        assertEquals(OfflineDownloadActivity.class, offline.getClass());
        View root = offline.getWindow().getDecorView();
        offline.findViewById(R.id.download_btn).performClick();
        assertTrue(offline.findViewById(R.id.offline_progress).isShown());
        String sport = "Local team wins the spring cup";
        String food = "The best soup in town, by readers' vote";
        assertTrue("shown: " + Host.texts(root), Host.idleUntilAdvancing(
                () -> Host.texts(root).containsAll(Arrays.asList(sport, food)), Duration.ofSeconds(10)));
        Host.screenshot(offline);

        // each stored item keeps its article for reading offline
        List<FlowNewsinfo> stored = new ArrayList<>();
        OfflineManager.getInstance().queryOfflineNews(true, new IOfflineDBCallback() {
            @Override
            public void onOfflineLoaded(ArrayList<FlowNewsinfo> news) {
                stored.addAll(news);
            }

            @Override
            public void onDbOperationDone() {
            }
        });
        assertTrue(Host.idleUntil(() -> !stored.isEmpty()));
        FlowNewsinfo cup = stored.stream().filter(n -> sport.equals(n.title)).findFirst().get();
        assertTrue("no article kept", cup.newsDetailInfo.paragraphs != null
                && cup.newsDetailInfo.paragraphs.stream().anyMatch(p -> p.paragraph.startsWith("The home side scored")));
    }

    @Test
    public void reopenedPageFollowsTheRunningDownload() throws Exception {
        OfflineManager.getInstance().setAutoDownloadOff(false); // the user has switched auto-download off

        // the user starts a download, leaves the page and opens it again (as the Me tab does) while it runs
        Activity home = homeOnWifi();
        ActivityController<? extends Activity> first = Host.start(new Intent(home, OfflineDownloadActivity.class));
        first.get().findViewById(R.id.download_btn).performClick();
        first.pause().stop().destroy();
        Activity offline = Host.show(new Intent(home, OfflineDownloadActivity.class));
        assertTrue(offline.findViewById(R.id.offline_progress).isShown());

        // the reopened page follows the download to its end: the bar goes and the settings button comes back
        assertTrue(Host.idleUntilAdvancing(() -> !offline.findViewById(R.id.offline_progress).isShown()
                && offline.findViewById(R.id.right_btn).isShown(), Duration.ofSeconds(10)));
    }

    /** On Wi-Fi with free storage, the home screen once the remote config has named the offline channels. */
    private static Activity homeOnWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        assertTrue(Host.idleUntil(() -> ConfigMgr.getInstance(app).getOfflineNews() != null, Duration.ofSeconds(8)));
        return home;
    }
}
