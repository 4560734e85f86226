package com.module.base.user.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.module.base.R;
import com.module.base.application.PiAccountManager;
import com.module.base.user.model.User;
import com.module.news.setting.UserSettingActivity;

import host.Host;

/**
 * Once a provider has answered (here: Google), the app signs the user in at the usercenter and keeps the account;
 * the settings screen's log-out button (shown on the screen) signs out again.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInOutTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void providerAnswerSignsInAndLogOutSignsOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the settings screen is reached after the start, which sets up the sign-in SDKs
        Host.launchUntil("com.module.main.MainHomeActivity", java.time.Duration.ofSeconds(10));
        PiAccountManager accounts = PiAccountManager.getInstance(app, PiAccountManager.class.getName());
        Intent settingsIntent = new Intent(app, UserSettingActivity.class);
        Activity settings = Host.show(settingsIntent);

        ThirdLoginManager.getInstance(app, "SignInOutTest")
                .onLoginSuccess(settings, 2, "g-4711", "Ana Lima", "", new JSONObject());
        assertTrue("not signed in", Host.idleUntil(() -> accounts.getUser() != null));
        User user = accounts.getUser();
        assertEquals("Ana Lima", user.userName);
        assertEquals(2, user.thirdLoginType);
        assertTrue("no login token", !TextUtils.isEmpty(user.loginToken));

        Activity again = Host.show(settingsIntent);
        View logOut = Host.find(again.getWindow().getDecorView(), again.getString(R.string.log_out));
        assertEquals(View.VISIBLE, logOut.getVisibility());
        assertTrue("the log-out button shows on the screen", logOut.getGlobalVisibleRect(new Rect()));
        logOut.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        assertTrue("the confirmation asks: " + Host.texts(confirm.getWindow().getDecorView()),
                Host.texts(confirm.getWindow().getDecorView()).contains("Log out?"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("still signed in", Host.idleUntil(() -> accounts.getUser() == null && logOut.getVisibility() == View.GONE));

        // a name with a bare percent sign signs in and is kept as given
        ThirdLoginManager.getInstance(app, "SignInOutTest")
                .onLoginSuccess(again, 2, "g-4712", "Ana 100% Lima", "", new JSONObject());
        assertTrue("not signed in", Host.idleUntil(() -> accounts.getUser() != null));
        assertEquals("Ana 100% Lima", accounts.getUser().userName);
    }
}
