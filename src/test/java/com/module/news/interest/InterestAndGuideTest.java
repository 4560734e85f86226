package com.module.news.interest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.module.base.config.ConfigGuideTraffic;
import com.module.news.R;
import com.module.news.guides.GuideTrafficActivity;
import com.module.news.interest.activity.InterestKeywordSelectActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/** N12: interest keywords fetched, chosen and sent (the server then reports them submitted); a guide page loads its link. */
@RunWith(RobolectricTestRunner.class)
public class InterestAndGuideTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void chosenKeywordsAreSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InterestKeywordsManager.getInstance().fetchInterestKeywords();
        assertTrue(Host.idleUntilAdvancing(() -> InterestKeywordsManager.getInstance().hasKeywords(app), Duration.ofSeconds(5)));
        Activity select = Host.show(new Intent(app, InterestKeywordSelectActivity.class));
        ViewGroup tags = select.findViewById(R.id.interestsFlowLayout);
        assertTrue(tags.getChildCount() > 0);
        tags.getChildAt(0).performClick();
        select.findViewById(R.id.interestDoneLayout).performClick();
        assertTrue(Host.idleUntilAdvancing(select::isFinishing, Duration.ofSeconds(5)));
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        String uid = com.alnedex.datasdk.model.entity.common.CommonParams.getInstance().getUid();
        assertEquals(1, Host.post("gateweb/profile/interestconfig", "uid", uid).get("isSubmit").getAsInt());
    }

    @Test
    public void guidePageLoadsItsLink() throws Exception {
        ConfigGuideTraffic.GuideTrafficItem item = new ConfigGuideTraffic.GuideTrafficItem();
        item.title = "Services";
        item.linkType = ConfigGuideTraffic.GuideTrafficItem.TYPE_ONE;
        item.h5Url = Host.hostSetting() + "guide.html";
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        GuideTrafficActivity.start(from, item);
        Activity guide = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        WebView web = guide.findViewById(R.id.root_view);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(item.h5Url, shadowOf(web).getLastLoadedUrl());
        assertTrue(Host.texts(guide.getWindow().getDecorView()).contains("Services"));
    }
}
