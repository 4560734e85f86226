package com.module.news.interest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.news.R;
import com.module.news.guides.GuideTrafficActivity;
import com.module.news.interest.activity.InterestKeywordSelectActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Host;

/**
 * The feed's interest card (offered when the first channel loads for the third time) opens the keyword page, whose chosen keywords are sent
 * (the server then reports them submitted); the Me tab's guide row from the served config opens its downloaded page.
 */
@RunWith(RobolectricTestRunner.class)
public class InterestAndGuideTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void chosenKeywordsAreSent() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        View root = home.getWindow().getDecorView();
        IRecyclerView list = Host.find(root, IRecyclerView.class);
        View card = null;
        for (int pull = 0; pull < 3 && card == null; pull++) {
            list.startRefresh();
            Host.idleUntilAdvancing(() -> interestCard(list) != null, Duration.ofSeconds(5));
            card = interestCard(list);
        }
        assertNotNull("interest card", card);
        Host.screenshot(home);
        Host.rowOf(card).performClick();
        Activity select = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(InterestKeywordSelectActivity.class, select.getClass());
        ViewGroup tags = select.findViewById(R.id.interestsFlowLayout);
        assertTrue(tags.getChildCount() > 1);
        assertTrue("tags touch", tags.getChildAt(1).getLeft() > tags.getChildAt(0).getRight()
                || tags.getChildAt(1).getTop() > tags.getChildAt(0).getBottom());
        tags.getChildAt(0).performClick();
        select.findViewById(R.id.interestDoneLayout).performClick();
        assertTrue(Host.idleUntilAdvancing(select::isFinishing, Duration.ofSeconds(5)));
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        String uid = com.alnedex.datasdk.model.entity.common.CommonParams.getInstance().getUid();
        assertEquals(1, Host.post("gateweb/profile/interestconfig", "uid", uid).get("isSubmit").getAsInt());
    }

    /** The interest card's keyword row, looked for down the feed as a user scrolls to it; null when the feed has none. */
    private static View interestCard(IRecyclerView list) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Host.texts(list.getRootView());
            View card = list.findViewById(R.id.interestsFlowLayout);
            if (card != null) {
                return card;
            }
        }
        return null;
    }

    @Test
    public void guideRowOpensItsPage() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        home.findViewById(com.module.base.R.id.tab_rb_user).performClick();
        View[] row = new View[1];
        assertTrue("guide row with the served icon (not the grey placeholder)", Host.idleUntil(() -> {
            ViewGroup rows = home.findViewById(R.id.user_guide_traffic);
            row[0] = rows == null || rows.getChildCount() == 0 ? null : rows.getChildAt(0);
            return row[0] != null && Host.find(row[0], "Island services") != null
                    && ((ImageView) row[0].findViewById(R.id.icon)).getDrawable() instanceof BitmapDrawable;
        }, Duration.ofSeconds(10)));
        Host.screenshot(home);
        row[0].performClick();
        Activity guide = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(GuideTrafficActivity.class, guide.getClass());
        WebView web = guide.findViewById(R.id.root_view);
        // the page comes from the zip the config named, downloaded and unpacked by the app
        assertTrue("page: " + shadowOf(web).getLastLoadedUrl(), Host.idleUntil(() -> web.getVisibility() == View.VISIBLE
                && String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/build/home.html"), Duration.ofSeconds(10)));
        assertTrue(Host.texts(guide.getWindow().getDecorView()).contains("Island services"));
        Host.screenshot(guide);
    }
}
