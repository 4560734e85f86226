package com.module.news.subscription.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.module.base.application.BaseTitleActivity;
import com.module.news.R;
import com.module.news.subscription.SubRecommendFragment;

/**
 * Recommended sources: hosts SubRecommendFragment.
 */
public class SubRecommendActivity extends BaseTitleActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SubRecommendActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_subscription_activity);
        setTitle(R.string.subscription_recommend_title);
        setLeftDrawable(R.drawable.header_back_selector);
        if (getSupportFragmentManager().findFragmentByTag(SubRecommendFragment.class.getName()) == null) {
            SubRecommendFragment fragment = SubRecommendFragment.newInstance();
            // The fragment loads when it is shown to the user.
            fragment.setUserVisibleHint(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.subscription_container, fragment, SubRecommendFragment.class.getName())
                    .commitAllowingStateLoss();
        }
    }
}
