package com.module.news.search.hotword.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.module.base.application.BaseActivity;
import com.module.news.R;
import com.module.news.search.hotword.fragment.HotWordFragment;

/**
 * Full hot-word list (HotWordFragment). searchType 1 lists the video words.
 */
public class HotWordActivity extends BaseActivity {

    public static void start(Context context, int searchType) {
        Intent intent = new Intent(context, HotWordActivity.class);
        intent.putExtra("default_search_type", searchType);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_hot_word_activity);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HotWordFragment.class.getName());
        if (fragment == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.hot_word_container, HotWordFragment.newInstance(getIntent()), HotWordFragment.class.getName())
                    .commitAllowingStateLoss();
        }
    }
}
