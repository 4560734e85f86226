package com.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.alnedex.common.LanguageSetting;
import com.alnedex.core.sharedpre.SharedPreferenceHelp;
import com.luck.picture.lib.dialog.ConfirmDialog;

import host.Host;

/** A privacy policy in the increment config makes the home screen ask for consent until the user agrees. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyGateTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void newPolicyIsShownWithItsLinkUntilAgreed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String url = Host.hostSetting() + "files/privacy.html";
        Host.offerPrivacyPolicy(url);
        Activity home = Host.launchUntil("com.module.main.MainHomeActivity", Duration.ofSeconds(10));
        assertTrue("no privacy dialog", Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse("closable without an answer", shadowOf(dialog).isCancelable());
        String file = LanguageSetting.getLanguageCode(app) + "_incrConfig";
        assertTrue("policy not kept", SharedPreferenceHelp.containsValue(app, file, "privacyConfig"));

        TextView content = dialog.findViewById(R.id.dialog_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(home.getString(R.string.main_privacy_policy_dialog_click_link),
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop the screens started before the link is followed
        }
        links[0].onClick(content);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(url, page.getStringExtra("url"));

        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertTrue("dialog stays", Host.idleUntil(() -> !dialog.isShowing()));
        assertTrue("consent not recorded", Host.idleUntil(() -> !SharedPreferenceHelp.containsValue(app, file, "privacyConfig")));
    }
}
