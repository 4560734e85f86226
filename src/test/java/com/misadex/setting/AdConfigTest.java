package com.misadex.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.module.report.ReportTriggerManager;
import com.misadex.AdModel;
import com.misadex.ad.AlnedexAdCache;
import com.misadex.ad.AlnedexAdCallback;
import com.misadex.ad.IAdLoader;
import com.misadex.api.ad.BannerAdView;
import com.misadex.api.ad.IBannerAd;
import com.misadex.api.rtb.kika.KikaBannerAd;
import com.module.news.detail.controller.NewsDetailController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import host.Host;

/**
 * The ad config comes from the backend at start and is applied, and the feed's placement asks its provider from it; a
 * placement asks its provider and gets no fill; a placement's offset skips its first chances and its providers are asked
 * in order, each no fill falling through; the served rewarded, exit and interactive placements ask their providers; a
 * banner ad's HTML reaches its web view whole.
 */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void configIsDownloadedAndAPlacementHandlesNoFill() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        for (int i = 0; i < 100 && AdSetting.getInstance().getConfigInfo() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        AdConfigInfo served = AdSetting.getInstance().getConfigInfo();
        assertNotNull("ad config applied", served);
        assertEquals("1", served.ver);
        // The served config's feed placement "1" asks its provider from the start; its no fill reaches gate/report.
        String feedUnit = AdSetting.getInstance().getProvider("1", 0).unitId;
        assertTrue("feed placement asked", Host.idleUntil(() -> asked(feedUnit), Duration.ofSeconds(15)));
        // The served config's rewarded placement "22" (the Tasks tab's video task) asks Google, whose SDK answers no
        // fill when its one-minute request timeout has passed.
        home.findViewById(com.module.base.R.id.tab_rb_integration).performClick();
        assertTrue("rewarded placement asked", Host.idleUntil(() -> {
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            return asked("2201");
        }, Duration.ofSeconds(15)));
        // Back on the home screen opens the exit dialog, whose placement "8" asks Baidu.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("exit placement asked", Host.idleUntil(() -> asked("801"), Duration.ofSeconds(10)));
        // With no ad the dialog wraps "Stay a little longer" and Exit.
        View exit = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.module.base.R.id.exit_btn);
        View stay = ((View) exit.getParent()).findViewById(com.module.base.R.id.dialog_exit_not_leave_rl);
        assertEquals(stay.getHeight() + exit.getHeight(), ((View) exit.getParent()).getHeight());
        // The home tab asks its interactive placement "25" (Adtiming) when it resumes with the config in place: on
        // this start, or on the next if the config came after the home screen.
        home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        assertTrue("interactive placement asked", Host.idleUntil(() -> asked("2501"), Duration.ofSeconds(10)));

        // A config giving the splash placement one Baidu provider, applied as the download applies it.
        AdConfigInfo info = AdConfigInfo.Parser.parse(new JSONObject("{code:200,ver:'2',adPositionList:[{position:'20',"
                + "freq:1,offset:0,adBufferSize:1,adArrangement:1,adProviderList:[{adProviderName:'Baidu',"
                + "adUnitId:'2001',adType:1,display:1,adTtl:3600}]}]}"));
        AdSetting.getInstance().setConfigInfo(RuntimeEnvironment.getApplication(), info);
        assertTrue(AdSetting.getInstance().hasProviders("20"));
        assertEquals("2001", AdSetting.getInstance().getProvider("20", 0).unitId);

        final String[] error = new String[1];
        final ArrayList<AdModel> filled = new ArrayList<>();
        AlnedexAdCache.getInstance().loadAdWithCallback(RuntimeEnvironment.getApplication(), "TEST", "20",
                new AlnedexAdCallback() {
                    public void onAdLoaded(AdModel ad) {
                        filled.add(ad);
                    }

                    public void onLoaderReady(IAdLoader adLoader) {
                    }

                    public void onAdError(String nextId, String err) {
                        error[0] = nextId;
                    }

                    public void onAdListLoaded(ArrayList<AdModel> adList, String nextId) {
                        filled.addAll(adList);
                    }

                    public void onAdClicked(AdModel ad) {
                    }
                });
        for (int i = 0; i < 100 && error[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNotNull("no-fill reported", error[0]);
        assertTrue(filled.isEmpty());
        assertNull(AlnedexAdCache.getInstance().takeAd("", "20", "TEST", false));

        Context app = RuntimeEnvironment.getApplication();
        // The detail page's interstitial "12" with two providers, in this order, and offset 1 (the day's first chance skipped).
        AdSetting.getInstance().setConfigInfo(app, AdConfigInfo.Parser.parse(new JSONObject("{code:200,ver:'3',adPositionList:["
                + "{position:'12',freq:1,offset:1,adBufferSize:1,adArrangement:1,adProviderList:[{adProviderName:'Baidu',"
                + "adUnitId:'9001',adType:1,display:1,adTtl:3600},{adProviderName:'Baidu',adUnitId:'9002',adType:1,display:1,adTtl:3600}]}]}")));
        assertFalse(AlnedexAdCache.getInstance().isInterstitialAllowed(app, "12"));
        ShadowApplication shell = shadowOf(RuntimeEnvironment.getApplication());
        for (int visit = 0; visit < 2; visit++) {
            FlowNewsinfo item = new FlowNewsinfo();
            item.content_id = "100004";
            item.link_type = 2;
            item.display = 2;
            item.displayDetailAd = 1;
            shell.clearNextStartedActivities();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // past the quick-click guard
            NewsDetailController.openNewsDetailFromPage(home, item, 0, "ChannelFragment_0x010102", false, 1);
            Host.show(shell.getNextStartedActivity());
            // The skipped first chance is counted, so the second visit's interstitial is allowed.
            assertTrue(Host.idleUntil(() -> AlnedexAdCache.getInstance().isInterstitialAllowed(app, "12")));
        }
        // The second visit asks 9001, whose no fill falls through to 9002; both answers reach gate/report in that order.
        ReportTriggerManager.getInstance().trigger(ReportTriggerManager.REASON_IMMEDIATE);
        assertTrue(Host.idleUntil(() -> Host.reportedEvents().contains("\"t_adspace_id\":\"9002\"")));
        String sent = Host.reportedEvents();
        assertTrue(sent, sent.indexOf("\"t_adspace_id\":\"9001\"") >= 0
                && sent.indexOf("\"t_adspace_id\":\"9001\"") < sent.indexOf("\"t_adspace_id\":\"9002\""));

        // A half-text, half-image ad (placement "13") shows its main image in the media slot.
        AdModel textImage = new AdModel(3600 * 1000L);
        textImage.adPlaceHolder = "13";
        textImage.adTitle = "An ad";
        View adView = com.misadex.AdUtils.createView(home, textImage);
        assertEquals(View.VISIBLE, adView.findViewById(com.misadex.R.id.ad_image_iv).getVisibility());

        // A banner ad's HTML with '#' and '%' (a hex colour, a discount) reaches its web view whole, not as a data URL
        // that would end at '#' and decode '%'.
        String html = "<p style=\"color:#ff0000\">50% off</p>";
        IBannerAd banner = KikaBannerAd.fromJson(new JSONObject("{data:{adType:'banner',width:320,height:50,bannerAd:{content:'"
                + html + "'}}}"));
        WebView web = Host.find(new BannerAdView(home, banner, null), WebView.class);
        assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /** Whether the backend has had a no-fill (or fill) report of the ad unit, after asking the app to send its reports. */
    private static boolean asked(String unitId) {
        ReportTriggerManager.getInstance().trigger(ReportTriggerManager.REASON_IMMEDIATE);
        return Host.reportedEvents().contains("\"t_adspace_id\":\"" + unitId + "\"");
    }
}
