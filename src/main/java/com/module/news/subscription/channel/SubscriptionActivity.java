package com.module.news.subscription.channel;

import android.os.Bundle;

import com.module.base.application.BaseTitleActivity;
import com.module.news.R;

/**
 * "My subscriptions": hosts SubscriptionFragment.
 */
public class SubscriptionActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_subscription_activity);
        setTitle(R.string.subscription_title);
        setLeftDrawable(R.drawable.header_back_selector);
        if (getSupportFragmentManager().findFragmentByTag(SubscriptionFragment.class.getName()) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.subscription_container, SubscriptionFragment.newInstance(), SubscriptionFragment.class.getName())
                    .commitAllowingStateLoss();
        }
    }
}
