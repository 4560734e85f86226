/*
 * Hosts the news comment list, with a reply editor that can be stacked above it. The list fragment
 * is built from data a caller leaves in the static weak references of Extra; that data is read
 * once and then cleared. openReplyPage adds or shows the reply fragment on the back stack and
 * disables swipe-back. onReplyPageColosed pops the reply fragment, re-enables swipe-back and
 * passes the new comment to the list. The back key closes the reply page when it is visible and
 * otherwise asks the comment fragment to finish.
 */
package com.module.news.detail.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.BaseActivity;
import com.module.base.models.IReplyClose;
import com.module.base.models.NewsDetailComment;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.AdWindowManger;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;
import com.module.news.detail.ICommentReply;
import com.module.news.detail.fragment.NewsDetailCommentFragment;
import com.module.news.detail.fragment.ReplyFragment;
import com.module.news.detail.presenter.CommentPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NewsDetailCommentActivity extends BaseActivity implements IReplyClose,ICommentReply {
    private NewsDetailCommentFragment commentFragment;
    /**
     * The swipe-back wrapper; finishing through a swipe is delegated to the comment fragment.
     */
    private SlidingLayout slidingLayout;
    private ReplyFragment replyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_comment_activity);
        initCommentFragment();
    }

    private void initCommentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = NewsDetailCommentFragment.class.getName();
        // Reuses a fragment restored by the fragment manager instead of adding a duplicate; after
        // recreation the statics are already cleared, and the restored fragment carries the data.
        commentFragment = (NewsDetailCommentFragment) fragmentManager.findFragmentByTag(tag);
        if (commentFragment == null) {
            // If there is no restored fragment and no news info in Extra, the method returns with
            // the container empty. slidingLayout then stays null, which the reply methods check
            // for.
            if (null == Extra.newsInfoRef || null == Extra.newsInfoRef.get()) return;
            final FlowNewsinfo flowNewsinfo = Extra.newsInfoRef.get();
            // Only newsInfoRef is checked, so callers must set the other three references along
            // with it. The objects those references point to may still be null by now.
            ArrayList<NewsDetailComment> newsDetailCommentList = Extra.commentsRef.get();
            ArrayList<NewsDetailComment> geReplyList = Extra.replyCommentsRef.get();
            CommentPresenter presenter = Extra.presenterRef.get();
            boolean isFromReply = Extra.isFromReply;
            // Cleared right after reading, so a later launch cannot pick up this screen's data.
            Extra.clear();
            commentFragment = NewsDetailCommentFragment.newInstance(flowNewsinfo, newsDetailCommentList, geReplyList, isFromReply, presenter);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.news_detail_container, commentFragment, tag);
        fragmentTransaction.commitAllowingStateLoss();
        // Runs the commit immediately rather than later, so the fragment is attached before it is
        // wired up as the swipe-back finish listener.
        getSupportFragmentManager().executePendingTransactions();
        slidingLayout = new SlidingLayout(this);
        slidingLayout.setOnFinishListener(commentFragment);
    }

    private void showReplyFragment(Bundle bundle) {
        log.d("openReplyPage()");
        FragmentManager replyFragmentManager = getSupportFragmentManager();
        FragmentTransaction replyFragmentTransaction = replyFragmentManager.beginTransaction();
        // Putting this on the back stack lets popBackStack in hideReplyFragment reverse it,
        // removing a newly added reply fragment or hiding a reused one.
        replyFragmentTransaction.addToBackStack(null);
        // The enter and pop-enter animations slide the reply page up; the exit and pop-exit
        // animations slide it down.
        replyFragmentTransaction.setCustomAnimations(R.anim.activity_bottom_up, R.anim.activity_bottom_down, R.anim.activity_bottom_up, R.anim.activity_bottom_down);
        replyFragment = (ReplyFragment) replyFragmentManager.findFragmentByTag(ReplyFragment.class.getName());
        if (replyFragment == null) {
            replyFragment = ReplyFragment.newInstance(bundle);
            replyFragmentTransaction.add(R.id.news_reply_fragmentcontainer, replyFragment, ReplyFragment.class.getName());
        } else {
            replyFragmentTransaction.show(replyFragment);
        }
        replyFragmentTransaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        if (slidingLayout != null) {
            // Swipe-back is disabled while the reply page is open, so a swipe cannot close the
            // whole activity under the editor.
            slidingLayout.getSlidingView().setEnable(false);
        }
    }

    private void hideReplyFragment() {
        getSupportFragmentManager().popBackStack();
        if (slidingLayout != null) {
            slidingLayout.getSlidingView().setEnable(true);
        }
    }

    @Override
    protected void setStatusBar() {
        // On API 23 and above, day mode sets the light-status-bar flag for dark icons and night
        // mode clears it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setTransparentForImageViewInFragment(this, null);
            View decor = this.getWindow().getDecorView();
            int ui = decor.getSystemUiVisibility();
            if (SkinHelper.isNightMode()) {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(ui);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int color = (SkinHelper.isNightMode() ? R.color.skin_theme_bg_color_night : R.color.skin_theme_bg_color);
            int bgColor = getResources().getColor(color);
            StatusBarUtil.setTransparentForImageViewInFragmentWithColor(this, null, StatusBarUtil.calculateStatusColor(bgColor, (SkinHelper.isNightMode() ? 0 : 112)));
        }
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        if (commentFragment != null) {
            commentFragment.updateSkin();
        }
        // Reapplied because the status bar styling depends on the night mode that just changed.
        setStatusBar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Dismisses the ad window on every key press, not just back.
        AdWindowManger.dismissAdWindow();
        // Handles only the first down event of back, ignoring repeats. Returning true stops the
        // default back action, leaving closing to the fragments.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (replyFragment != null && replyFragment.isVisible()) {
                replyFragment.closePage();
            } else {
                if (commentFragment != null) {
                    commentFragment.onFinish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void openReplyPage(Bundle bundle) {
        showReplyFragment(bundle);
    }

    @Override
    public void onReplyPageColosed(NewsDetailComment comment) {
        hideReplyFragment();
        if (commentFragment != null) {
            commentFragment.addComment(comment);
        }
    }

    /**
     * A static handoff that the caller fills before this activity starts. Weak references mean the
     * handoff alone does not keep the data alive.
     */
    public static class Extra {
        public static WeakReference<FlowNewsinfo> newsInfoRef;
        public static WeakReference<ArrayList<NewsDetailComment>> commentsRef;
        public static WeakReference<ArrayList<NewsDetailComment>> replyCommentsRef;
        public static WeakReference<CommentPresenter> presenterRef;
        public static boolean isFromReply;

        /**
         * Package-private, so only classes in this package can reset the handoff.
         */
        static void clear() {
            newsInfoRef = null;
            commentsRef = null;
            replyCommentsRef = null;
            presenterRef = null;
            isFromReply = false;
        }
    }
}
