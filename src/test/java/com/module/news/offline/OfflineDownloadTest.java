package com.module.news.offline;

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

import com.module.news.R;
import com.module.news.offline.activity.OfflineDownloadActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import host.Host;

/** N9: on Wi-Fi the download button fetches the offline channels with progress; the items are then stored and listed. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void downloadStoresAndListsItems() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);

        Activity offline = Host.show(new Intent(app, OfflineDownloadActivity.class));
        View root = offline.getWindow().getDecorView();
        offline.findViewById(R.id.download_btn).performClick();
        assertTrue(offline.findViewById(R.id.offline_progress).isShown());
        assertTrue("shown: " + Host.texts(root), Host.idleUntilAdvancing(
                () -> Host.texts(root).contains("New ferry line links the two islands"), Duration.ofSeconds(10)));
        assertTrue(OfflineManager.getInstance().getCachedCount() > 0);
        Host.screenshot(offline);
    }
}
