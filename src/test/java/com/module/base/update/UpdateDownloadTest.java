package com.module.base.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alnedex.core.download.down.DownloadManager;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.utils.StringUtils;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;
import com.module.news.setting.UserSettingActivity;

import host.Host;

/** A newer version offered to a user's check is downloaded by UpdateService, verified and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void acceptedUpdateIsDownloadedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        int newer = BaseMainApplication.getInstance().getVersionCode() + 1;
        Host.offerUpdate(newer, 2);
        Activity settings = Host.show(new Intent(app, UserSettingActivity.class));
        settings.findViewById(R.id.update_layout).performClick();
        assertTrue("no update dialog", Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_tv) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.update_tv).performClick();
        assertEquals(settings.getString(R.string.version_start_download), ShadowToast.getTextOfLatestToast());

        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && (start.getComponent() == null
                || !UpdateService.class.getName().equals(start.getComponent().getClassName()))) {
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull("download not started", start);
        VersionData data = start.getParcelableExtra("download_version_data");
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop the screens started before the download
        }
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        assertTrue("installer not opened", Host.idleUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null,
                Duration.ofSeconds(10)));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());

        File apk = new File(DownloadManager.getDownloadManager(app).getRootPath(app, DownloadManager.FILE_ROOT)
                + StringUtils.getApkNameFromUrl(data.url));
        assertEquals(data.md5, MD5Util.getMD5(apk));
        assertEquals(newer, new JSONObject((String) SPUtils.get(app, "version_data", "")).getInt("target_vercode"));
    }
}
