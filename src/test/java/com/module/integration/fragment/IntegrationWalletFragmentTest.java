package com.module.integration.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.google.gson.JsonObject;
import com.module.base.main.ui.OriginPagerSlidingTabStrip;
import com.module.integration.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;

/** The wallet page of the tasks tab shows the backend's balance and income records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IntegrationWalletFragmentTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void walletShowsBalanceAndIncomeDetail() throws Exception {
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        String uid = CommonParams.getInstance().getUid(); // a guest's wallet: under 100 gold, so nothing is exchanged
        Host.post("gateweb/task/userSign", "uid", uid); // day one of the backend's sign-in table: one income record

        home.findViewById(com.module.base.R.id.tab_rb_integration).performClick();
        assertTrue(Host.idleUntil(() -> home.findViewById(R.id.pager_tab_strip) != null));
        ((OriginPagerSlidingTabStrip) home.findViewById(R.id.pager_tab_strip)).getTabsContainer().getChildAt(1).performClick();
        View root = home.getWindow().getDecorView();
        assertTrue("records: " + Host.texts(root), Host.idleUntil(() -> Host.texts(root).contains("Sign-in day 1"), Duration.ofSeconds(8)));
        JsonObject wallet = Host.post("gateweb/task/getUserWallet", "uid", uid);
        assertTrue("gold: " + Host.texts(root), Host.idleUntil(() -> String.valueOf(gold(uid))
                .equals(((TextView) home.findViewById(R.id.wallet_current_point_count_tv)).getText().toString())));
        assertEquals("$" + wallet.get("money").getAsString(), text(home, R.id.wallet_current_money_count_tv));
        assertTrue(text(home, R.id.wallet_tips_2).contains(wallet.get("exchangeRate").getAsString()));
        // the record's row: what, when (the backend's time of the record) and how much
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String shown = String.join("|", Host.texts(root));
        assertTrue(shown, shown.matches(".*\\|Sign-in day 1\\|" + today + " \\d\\d:\\d\\d\\|\\+10\\|.*"));
        Host.screenshot(home);
    }

    private static int gold(String uid) {
        try {
            return Host.post("gateweb/task/getUserWallet", "uid", uid).get("gold").getAsInt();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
