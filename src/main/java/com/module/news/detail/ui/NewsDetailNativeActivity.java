/*
 * Shows a news item with native views: the detail lives in NewsDetailNativeFragment, built from
 * this activity's intent, and a ReplyFragment slides up over it to write a comment. The back key
 * closes an open reply page first and otherwise hands finishing to the detail fragment. While the
 * reply page is open, swipe-back is disabled; when it closes, the back stack is popped, swipe-back
 * is re-enabled and the new comment goes to the detail fragment so it can update its count.
 * ThirdLoginManager is fetched on each resume and receives activity results.
 */
package com.module.news.detail.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.module.arouter.DispatcherUtils;
import com.module.base.models.IReplyClose;
import com.module.base.models.NewsDetailComment;
import com.module.base.skin.SkinHelper;
import com.module.base.user.third.ThirdLoginManager;
import com.module.base.widget.AdWindowManger;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;
import com.module.news.detail.ICommentReply;
import com.module.news.detail.fragment.NewsDetailNativeFragment;
import com.module.news.detail.fragment.ReplyFragment;

@Route(path = "/news/detail_native")
public class NewsDetailNativeActivity extends NewsDetailBaseActivity implements IReplyClose, ICommentReply {

    private SlidingLayout slidingLayout;
    private NewsDetailNativeFragment nativeFragment;
    private ReplyFragment replyFragment;
    private ThirdLoginManager loginManager;

    public boolean isShowAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_native_activity);
        Intent intent = getIntent();
        isShowAd = intent.getBooleanExtra("isShowAd", true);
        StatusBarUtil.addStatusBarHeight(findViewById(R.id.status_bar), 1);
        StatusBarUtil.addStatusBarHeight((FrameLayout) findViewById(R.id.news_detail_native_activity_fragmentcontainer), 2);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment restored by the FragmentManager is found by its class-name tag and shown
        // again, so a recreated activity does not add a second copy.
        nativeFragment = (NewsDetailNativeFragment) fragmentManager.findFragmentByTag(NewsDetailNativeFragment.class.getName());
        if (nativeFragment == null) {
            nativeFragment = NewsDetailNativeFragment.newInstanceWithFlag(getIntent(), true);
            transaction.add(R.id.news_detail_native_activity_fragmentcontainer, nativeFragment, NewsDetailNativeFragment.class.getName());
        } else {
            transaction.show(nativeFragment);
        }

        // executePendingTransactions applies the commit at once, so the fragment is attached
        // before it becomes the swipe listener.
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();

        // When the isFromLock extra is true no SlidingLayout is made, and slidingLayout stays null
        // for the reply code below.
        if (!getIntent().getBooleanExtra("isFromLock", false)) {
            slidingLayout = new SlidingLayout(this);
            slidingLayout.setOnFinishListener(nativeFragment);
        }
    }

    /**
     * On API 23 and up the status bar icons turn dark by day and light at night by toggling
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; on KitKat to Lollipop the bar is tinted from the theme
     * background with 112 by day and 0 at night; older versions are left alone.
     */
    @Override
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setTransparentForImageViewInFragment(this, null);
            int flags = getWindow().getDecorView().getSystemUiVisibility();
            if (SkinHelper.isNightMode()) {
                flags &=~ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            getWindow().getDecorView().setSystemUiVisibility(flags);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int colorResId = SkinHelper.isNightMode() ? R.color.skin_theme_bg_color_night : R.color.skin_theme_bg_color;
            StatusBarUtil.setTransparentForImageViewInFragmentWithColor(this, null,
                    StatusBarUtil.calculateStatusColor(getResources().getColor(colorResId),
                            SkinHelper.isNightMode() ? 0 : 112));
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AdWindowManger.dismissAdWindow();
        // Only the first back ACTION_DOWN is handled here; repeats fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) { // 判断是否点击了返回按钮
            // An open reply page is closed first; otherwise the detail fragment finishes the page,
            // and back is consumed either way.
            if (replyFragment != null && replyFragment.isVisible()) {
                replyFragment.closePage();
                return true;
            } else {
                if (nativeFragment != null) {
                    nativeFragment.onFinish();
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so a third-party login started from this page can complete.
        if (loginManager != null) {
            loginManager.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (loginManager != null) {
            loginManager.unRegister(NewsDetailNativeActivity.class.getName());
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetched on every resume under this class name, the same key onDestroy unregisters.
        loginManager = ThirdLoginManager.getInstance(NewsDetailNativeActivity.this, NewsDetailNativeActivity.class.getName());
        // The ad needs the isShowAd extra (default true), the inherited enabledFlag and no restore
        // from saved state; clearing the flag after keeps later resumes from showing it.
        if (getIntent().getBooleanExtra("isShowAd", true)) {
            if (!restoredFromState && enabledFlag) {
                showDetailAd();
            }
        }

        enabledFlag = false;
        DispatcherUtils.callIntegrationService("shareTaskSuccess");
    }

    @Override
    public void openReplyPage(Bundle bundle) {
        showReplyFragment(bundle);
    }

    private void showReplyFragment(Bundle bundle) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The back stack entry lets popBackStack in updateAppWallView close the reply page, with
        // slide-up and slide-down animations on enter and pop.
        transaction.addToBackStack(null);

        transaction.setCustomAnimations(R.anim.activity_bottom_up, R.anim.activity_bottom_down, R.anim.activity_bottom_up, R.anim.activity_bottom_down);

        // An existing reply fragment is shown again rather than added twice.
        replyFragment = (ReplyFragment) fragmentManager.findFragmentByTag(ReplyFragment.class.getName());
        if (replyFragment == null) {
            replyFragment = ReplyFragment.newInstance(bundle);
            transaction.add(R.id.news_reply_fragmentcontainer, replyFragment, ReplyFragment.class.getName());
        } else {
            transaction.show(replyFragment);
        }

        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();

        // Swipe-back is disabled while the reply page is open so a swipe cannot finish the
        // activity behind it.
        if (slidingLayout != null) {
            slidingLayout.getSlidingView().setEnable(false);
        }
    }

    /**
     * Closes the reply page by popping the back stack, then re-enables swipe-back when it exists.
     */
    private void updateAppWallView() {
        getSupportFragmentManager().popBackStack();
        if (slidingLayout != null) {
            slidingLayout.getSlidingView().setEnable(true);
        }

    }

    @Override
    public void onReplyPageColosed(NewsDetailComment sendCommentData) {
        updateAppWallView();
        if (nativeFragment != null) {
            nativeFragment.addCommentCount(sendCommentData);
        }
    }

    @Override
    public void onSkinChanged() {
        // The skin change is passed to the detail fragment and the status bar colours are
        // reapplied for the new mode.
        super.onSkinChanged();
        if (nativeFragment != null) {
            nativeFragment.onSkinChanged();
        }
        setStatusBar();
    }
}
