/*
 * Starts the host application: sets up ARouter, clears the launcher badge for logged-out users,
 * then dispatches registration and init calls to the news, circle and message modules, in that
 * order.
 */
package com.module.main;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.module.arouter.ServiceDispatcher;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.util.CircleUserUtil;

import java.util.ArrayList;
import java.util.Arrays;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainApplication extends BaseMainApplication {

    /**
     * Copied from BuildConfig.processSuffixes; shouldEnableFeature needs an exact match, so only
     * those four suffixes enable a feature.
     */
    private ArrayList<String> processNames = new ArrayList<>(Arrays.asList(BuildConfig.processSuffixes));

    @Override
    protected void initPlatform() {
        try {
            ARouter.init(this);
        } catch (Exception e) {
            // If ARouter fails to start, its cached version keys are removed and it is started
            // once more; a second failure is not caught.
            getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).edit().remove("LAST_VERSION_NAME").remove("LAST_VERSION_CODE").apply();
            ARouter.init(this);
        }
        if (!CircleUserUtil.isLoggedIn()) {
            // The badge count is set to 0 only for a logged-out user; a logged-in user's badge is
            // left as it is.
            ShortcutBadger.applyCount(getInstance(), 0);
        }
        ServiceDispatcher.dispatch("/news/NewsService", "register");
        ServiceDispatcher.dispatch("/circle/CircleService", "init");
        ServiceDispatcher.dispatch("/im/main/MessageDaoRegistry", "register");
    }

    @Override
    public boolean shouldEnableFeature(String processSuffix) {
        return processNames.contains(processSuffix);
    }

    @Override
    public String getVersionName() {
        return "4.0.1.0.0.5";
    }

    @Override
    public int getVersionCode() {
        return 4015;
    }
}
