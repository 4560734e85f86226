package com.module.integration.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.main.ui.OriginPagerSlidingTabStrip;
import com.module.integration.R;

import java.io.IOException;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.Host;

/**
 * The app submits the exchange of the signed-in user's gold (its start-up exchange request); the backend spends the
 * gold at its rate; the shop page shows the backend's goods, the wallet follows when the user comes back to it, and its
 * ranking entry opens the backend's gold ranking.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IntegrationChangeFragmentTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void exchangeSpendsGoldAndWalletFollows() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        Host.signIn(home, "exchange-" + System.nanoTime(), "Ezra");
        String ltk = CircleUserUtil.getCurrentUser().loginToken;
        home.findViewById(com.module.base.R.id.tab_rb_integration).performClick(); // first-login task and welcome gold
        // 10000 gold make 1.00: of the first-login task's 100 and the welcome gold's 50, 100 gold buy 0.01
        assertTrue("exchanged", Host.idleUntil(() -> call("getUserIncomeDetail", ltk).getAsJsonArray("moneyList").size() > 0
                && call("getUserWallet", ltk).get("gold").getAsInt() == 50, Duration.ofSeconds(40)));
        assertEquals("0.01", call("getUserWallet", ltk).get("money").getAsString());

        LinearLayout tabs = ((OriginPagerSlidingTabStrip) home.findViewById(R.id.pager_tab_strip)).getTabsContainer();
        tabs.getChildAt(2).performClick();
        assertTrue(Host.idleUntil(() -> home.findViewById(R.id.change_webview) != null));
        WebView shop = home.findViewById(R.id.change_webview);
        assertEquals(Host.hostSetting() + "goodsList.html?nobar=1", shadowOf(shop).getLastLoadedUrl());
        assertTrue(page(shadowOf(shop).getLastLoadedUrl()).contains("<li>Phone credit 1.00</li>"));

        tabs.getChildAt(1).performClick(); // leaving the shop refreshes the wallet
        View root = home.getWindow().getDecorView();
        assertTrue("wallet: " + Host.texts(root), Host.idleUntil(() -> "$0.01".contentEquals(
                ((TextView) home.findViewById(R.id.wallet_current_money_count_tv)).getText())
                && Host.texts(root).contains("Exchanged from 100 gold"), Duration.ofSeconds(8)));
        assertEquals("50", ((TextView) home.findViewById(R.id.wallet_current_point_count_tv)).getText().toString());

        home.findViewById(R.id.wallet_ranking_tv).performClick();
        String ranking = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url");
        assertEquals(Host.hostSetting() + "ranking.html", ranking);
        assertTrue(page(ranking).contains("<li>Ezra 50 gold</li>"));
    }

    private static String page(String url) throws IOException {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static JsonObject call(String endpoint, String ltk) {
        try {
            return Host.post("gateweb/task/" + endpoint, "ltk", ltk);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
