package com.module.news.detail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.module.report.ReportTriggerManager;
import com.misadex.AdModel;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.ad.BaiduAd.BaiduAd;
import com.misadex.setting.AdConfigInfo;
import com.misadex.setting.AdSetting;
import com.module.news.R;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.detail.ui.view.NewsDetailContent;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import host.Host;

/**
 * A feed item opens the native detail page, which shows the article (title, picture, text) from the backend and
 * related items, and takes the item's comment setting from it; its ad slot, asking again after a no fill, reports
 * that request's fill.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailNativeActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void nativeDetailShowsContentAndRelated() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FlowNewsinfo item = new FlowNewsinfo();
        item.content_id = "100003";
        item.title = "A pocket computer that runs for a week";
        item.link_type = 2;
        item.display = 2;
        item.scenario = "0x010102";
        NewsDetailController.openNewsDetailFromPage(from, item, 0, "ChannelFragment_0x010102", false, 1);
        Activity detail = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View root = detail.getWindow().getDecorView();
        assertTrue("shown: " + Host.texts(root), Host.idleUntil(() -> Host.texts(root).contains("Circuit Weekly"), Duration.ofSeconds(8)));
        RecyclerView list = detail.findViewById(com.module.news.R.id.news_detail_native_recyclerView);
        // the article is laid out in sight: the paragraphs under the picture get a width, the title bar sits above the list
        View text = Host.find(Host.find(list, NewsDetailContent.class), TextView.class);
        assertTrue("paragraphs " + text.getWidth() + "x" + text.getHeight(), text.getWidth() > 0 && text.getHeight() > 0);
        assertTrue("title bar over the article", detail.findViewById(com.module.news.R.id.news_detail_native_header).getBottom() <= list.getTop());
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            seen.addAll(Host.texts(root));
        }
        Host.screenshot(detail);
        assertTrue("content: " + seen, String.join("|", seen).contains("a slow but frugal processor"));
        assertTrue("related: " + seen, seen.contains("Five tips for a faster home network"));

        // the backend's answer closes comments for this item (allow_comment 1): the comment box says so
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the quick-click guard
        FlowNewsinfo other = new FlowNewsinfo();
        other.content_id = "100006";
        other.title = "Marathon route changes this year";
        other.link_type = 2;
        other.scenario = "0x010103";
        // The backend shows ads on this item; its bottom slot "3" asks one Baidu unit, which answers no fill here.
        AdSetting.getInstance().setConfigInfo(RuntimeEnvironment.getApplication(), AdConfigInfo.Parser.parse(new JSONObject(
                "{code:200,ver:'9',adPositionList:[{position:'3',freq:1,offset:0,adBufferSize:1,adArrangement:1,"
                + "adProviderList:[{adProviderName:'Baidu',adUnitId:'301',adType:1,display:1,adTtl:3600}]}]}")));
        NewsDetailController.openNewsDetailFromPage(from, other, 0, "ChannelFragment_0x010103", false, 1);
        Activity closed = Host.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View closedRoot = closed.getWindow().getDecorView();
        assertTrue(Host.idleUntil(() -> Host.texts(closedRoot).contains("Field Notes"), Duration.ofSeconds(8)));
        closed.findViewById(R.id.detail_footer_comment_edittext).performClick();
        assertEquals(closed.getString(R.string.news_detail_not_comment), ShadowToast.getTextOfLatestToast());

        // Scrolled into view, the ad slot asks for its ad and gets no fill.
        RecyclerView closedList = closed.findViewById(R.id.news_detail_native_recyclerView);
        closedList.scrollToPosition(closedList.getAdapter().getItemCount() - 1);
        assertTrue(Host.idleUntil(() -> reported("ad_demand_nofill"), Duration.ofSeconds(10)));
        // An ad is now at hand: the next scroll, with the slot still in view, asks again and that fill is reported.
        AdModel ad = new AdModel(3600 * 1000L);
        ad.adPlaceHolder = "3";
        ad.adTitle = "An ad";
        ad.adType = 2;
        ad.setAdData(new BaiduAd(AdSetting.getInstance().getProvider("3", 0), "3"), null);
        AlnedexAdCache.getInstance().putAdToCache("3", ad);
        closedList.scrollBy(0, -1);
        // This host draws no frames, so the scroll notice a frame would send its listeners is sent here.
        ReflectionHelpers.callInstanceMethod(closedList.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertTrue(Host.idleUntil(() -> reported("ad_demand_fill_success"), Duration.ofSeconds(10)));
    }

    /** Whether the backend has had this ad event of slot "3", after asking the app to send its reports. */
    private static boolean reported(String event) {
        ReportTriggerManager.getInstance().trigger(ReportTriggerManager.REASON_IMMEDIATE);
        return Host.reportedEvents().contains("\"action_name\":\"" + event + "\",\"action_value\":{\"adspace_id\":\"3\"");
    }
}
