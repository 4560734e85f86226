package com.module.news.detail.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.module.base.models.IReplyClose;
import com.module.base.models.NewsDetailComment;
import com.module.news.R;
import com.module.news.detail.ICommentReply;
import com.module.news.detail.fragment.NewsDetailVideoPlayerIFrameYoutubeFragment;
import com.module.news.detail.fragment.ReplyFragment;

/**
 * YouTube video detail page (link_type 64): hosts NewsDetailVideoPlayerIFrameYoutubeFragment and,
 * on request, a ReplyFragment above it. The fragment's player follows this screen's resume, pause
 * and stop. Back first leaves full screen, then closes the reply, then
 * leaves through the fragment.
 */
public class NewsDetailVideoPlayerIFrameYoutubeActivity extends NewsDetailBaseActivity implements IReplyClose, ICommentReply {

    private NewsDetailVideoPlayerIFrameYoutubeFragment videoFragment;
    private ReplyFragment replyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_native_activity);
        FragmentManager fragmentManager = getSupportFragmentManager();
        videoFragment = (NewsDetailVideoPlayerIFrameYoutubeFragment) fragmentManager
                .findFragmentByTag(NewsDetailVideoPlayerIFrameYoutubeFragment.class.getName());
        if (videoFragment == null) {
            videoFragment = NewsDetailVideoPlayerIFrameYoutubeFragment.newInstance(getIntent(), true);
            fragmentManager.beginTransaction()
                    .add(R.id.news_detail_native_activity_fragmentcontainer, videoFragment,
                            NewsDetailVideoPlayerIFrameYoutubeFragment.class.getName())
                    .commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoFragment.resumeVideo();
    }

    @Override
    protected void onPause() {
        videoFragment.pauseVideo();
        super.onPause();
    }

    @Override
    protected void onStop() {
        videoFragment.stopVideo();
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        videoFragment.setIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            if (videoFragment.exitFullScreen()) {
                return true;
            }
            if (replyFragment != null && replyFragment.isVisible()) {
                replyFragment.closePage();
            } else {
                videoFragment.onFinish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void openReplyPage(Bundle bundle) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.addToBackStack(null);
        transaction.setCustomAnimations(R.anim.activity_bottom_up, R.anim.activity_bottom_down,
                R.anim.activity_bottom_up, R.anim.activity_bottom_down);
        replyFragment = (ReplyFragment) fragmentManager.findFragmentByTag(ReplyFragment.class.getName());
        if (replyFragment == null) {
            replyFragment = ReplyFragment.newInstance(bundle);
            transaction.add(R.id.news_reply_fragmentcontainer, replyFragment, ReplyFragment.class.getName());
        } else {
            transaction.show(replyFragment);
        }
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onReplyPageColosed(NewsDetailComment sendCommentData) {
        getSupportFragmentManager().popBackStack();
    }
}
