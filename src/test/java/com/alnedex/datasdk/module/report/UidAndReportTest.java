package com.alnedex.datasdk.module.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.TextUtils;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.module.uid.UidManger;

import host.Host;

/** The app gets its uid from gate/getuid, keeps it, and uploads reported events to gate/report. */
@RunWith(RobolectricTestRunner.class)
public class UidAndReportTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void uidArrivesAndEventsAreUploaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UidManger uids = UidManger.getInstance(app);
        assertTrue("no uid", Host.idleUntil(() -> !TextUtils.isEmpty(uids.getUid()), Duration.ofSeconds(15)));
        assertEquals(uids.getUid(), CommonParams.getInstance().getUid());
        assertTrue("uid not kept", Host.idleUntil(() -> uids.getUid().equals(
                SharedPreferenceHelp.getStringFromSharedPreference(app, "data_sdk", "uid_cache"))));
        // nobody is signed in, so the requests carry no login token
        assertFalse(CommonParams.getInstance().getUidParams().containsKey("ltk"));

        XZReportAgent.reportCustomIntEvent("shell_test_event", 7, null, true);
        assertTrue("event not uploaded", Host.idleUntil(() -> ReportEventPool.getInstance().isEmpty()
                && Host.reportedEvents().contains("shell_test_event"), Duration.ofSeconds(15)));
    }
}
