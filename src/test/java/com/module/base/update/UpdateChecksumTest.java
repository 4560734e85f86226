package com.module.base.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alnedex.core.download.down.DownloadManager;
import com.alnedex.core.utils.StringUtils;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;
import com.module.news.setting.UserSettingActivity;

import host.Host;

/** A download that does not match the announced checksum is fetched once more, then dropped with a message. */
@RunWith(RobolectricTestRunner.class)
public class UpdateChecksumTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void mismatchingApkIsRetriedOnceThenDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.offerUpdate(BaseMainApplication.getInstance().getVersionCode() + 1, 2);
        Activity settings = Host.show(new Intent(app, UserSettingActivity.class));
        settings.findViewById(R.id.update_layout).performClick();
        assertTrue("no update dialog", Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_tv) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.update_tv).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && (start.getComponent() == null
                || !UpdateService.class.getName().equals(start.getComponent().getClassName()))) {
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull("download not started", start);

        // The file served is not the one announced.
        VersionData data = start.getParcelableExtra("download_version_data");
        data.md5 = "00000000000000000000000000000000";
        start.putExtra("download_version_data", data);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop the screens started before the download
        }
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        String failed = settings.getString(R.string.version_download_fail);
        assertTrue("no failure shown", Host.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()),
                Duration.ofSeconds(10)));
        assertNull("installer opened", shadowOf(app).getNextStartedActivity());
        File apk = new File(DownloadManager.getDownloadManager(app).getRootPath(app, DownloadManager.FILE_ROOT)
                + StringUtils.getApkNameFromUrl(data.url));
        assertFalse("mismatching file kept", apk.exists());
        assertEquals("", com.alnedex.core.utils.SPUtils.get(app, "version_data", ""));
    }
}
