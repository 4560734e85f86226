package com.module.news.subscription.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.module.base.application.BaseActivity;
import com.module.news.R;
import com.module.news.subscription.data.SubscriptionRepository;
import com.module.news.subscription.data.local.SubscriptionLocalSource;
import com.module.news.subscription.data.remote.SubscriptionRemoteSource;
import com.module.news.subscription.mediapage.SubscriptionMediaPageFragment;
import com.module.news.subscription.mediapage.SubscriptionMediaPagePresenter;

/**
 * A media source's page (extra "source"): SubscriptionMediaPageFragment driven by
 * SubscriptionMediaPagePresenter.
 */
public class SubscriptionMediaPageActivity extends BaseActivity {

    private static final String EXTRA_SOURCE = "source";

    public static void start(Context context, String source) {
        Intent intent = new Intent(context, SubscriptionMediaPageActivity.class);
        intent.putExtra(EXTRA_SOURCE, source);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_subscription_media_page_activity);
        String source = getIntent().getStringExtra(EXTRA_SOURCE);
        SubscriptionMediaPageFragment fragment = (SubscriptionMediaPageFragment) getSupportFragmentManager()
                .findFragmentByTag(SubscriptionMediaPageFragment.class.getName());
        if (fragment == null) {
            fragment = SubscriptionMediaPageFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.subscription_media_page_container, fragment, SubscriptionMediaPageFragment.class.getName())
                    .commitNowAllowingStateLoss();
        }
        SubscriptionMediaPagePresenter presenter = new SubscriptionMediaPagePresenter(source,
                SubscriptionRepository.getInstance(SubscriptionRemoteSource.getInstance(), SubscriptionLocalSource.getInstance()),
                fragment);
        presenter.start();
    }
}
