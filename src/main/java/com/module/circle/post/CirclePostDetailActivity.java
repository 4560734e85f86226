/*
 * Hosts a post detail page: a CirclePostDetailFragment fills the main container, and a
 * CircleReplyFragment can be slid up over the whole content to reply to a comment. The post id
 * must arrive in the launch intent, and a circle id may arrive with it. Reply requests come from
 * the list controller through onReply. The reply page is closed by the back key or by
 * onReplyPageColosed, and both go through hideReplyFragment. Swipe-back is turned off while the
 * reply page is shown and turned on again when it is removed.
 */
package com.module.circle.post;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.module.base.application.BaseActivity;
import com.module.base.message2.db.CommentMessageAsynHandler;
import com.module.base.models.IReplyClose;
import com.module.base.models.NewsDetailComment;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.R;
import com.module.circle.post.controller.CirclePostDetailListController;
import com.module.circle.post.ui.CirclePostDetailFragment;
import com.module.circle.reply.ui.CircleReplyFragment;
import com.module.circle.widget.CircleNavigationBar;

@Route(path = "/circle/post_details")
public class CirclePostDetailActivity extends BaseActivity implements IReplyClose, CirclePostDetailListController.OnCommentReplyListener, View.OnClickListener {
    private String circleId = null;
    private String postId = null;
    private SlidingLayout slidingLayout;
    private CircleReplyFragment replyFragment;
    private CirclePostDetailFragment postDetailFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_circle_post_detail);
        // An empty or missing post_id finishes the activity at once, before any fragment is added.
        Intent intent = getIntent();

        circleId = intent.getStringExtra("circle_id");
        postId = intent.getStringExtra("post_id");
        if (TextUtils.isEmpty(postId)) {
            finish();
            return;
        }
        String from = intent.getStringExtra("from");  //通知标已读
        // Any non-empty "from" extra marks a stored comment message as read by its "_id"; -1 is
        // passed when no id was supplied.
        if(!TextUtils.isEmpty(from)){
            long _id = intent.getLongExtra("_id", -1);
            CommentMessageAsynHandler.getInstance().markPostReadById(_id);
        }
        CircleNavigationBar navigationBar  = findViewById(R.id.circle_navigation_bar);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // getCircleId runs here before postDetailFragment is assigned. An empty circle_id extra
        // therefore reaches the fragment as "".
        postDetailFragment = CirclePostDetailFragment.newInstance(getCircleId(), postId);
        fragmentTransaction.replace(R.id.post_list_fragment_fl, postDetailFragment);
        fragmentTransaction.commit();

        slidingLayout = new SlidingLayout(this);
        navigationBar.setLeftOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The back key closes an open reply page and consumes the event, instead of leaving the page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && replyFragment != null) {
            hideReplyFragment();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
    }

    @Override
    public void onReply(View view, NewsDetailComment comment) {
        // The reply page covers the detail page, as the news comments' reply page does.
        Bundle bundle = new Bundle();
        // Hands the reply page the circle and post ids, a fixed content type value and the comment
        // being answered.
        bundle.putString("circleId", getCircleId());
        bundle.putString("postId", postId);
        bundle.putInt("contentType", 131072);
        bundle.putParcelable("comment", comment);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.activity_bottom_up, R.anim.activity_bottom_down,
                R.anim.activity_bottom_up, R.anim.activity_bottom_down);
        replyFragment = new CircleReplyFragment();
        replyFragment.setArguments(bundle);
        // The reply page is added over android.R.id.content with its class simple name as tag;
        // hideReplyFragment later finds it by that tag.
        transaction.add(android.R.id.content, replyFragment, CircleReplyFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
        // Runs the transaction now, so the fragment is attached before the swipe-back view is
        // disabled.
        getSupportFragmentManager().executePendingTransactions();
        if (slidingLayout != null) {
            slidingLayout.getSlidingView().setEnable(false);
        }
    }

    @Override
    public void onReplyPageColosed(NewsDetailComment comment) {
        hideReplyFragment();
    }

    /**
     * Re-enables swipe-back and resets the status bar text colour. It then removes whatever reply
     * fragment the manager holds under its tag, and clears the field so the back key no longer
     * intercepts.
     */
    private void hideReplyFragment() {
        if (slidingLayout != null) {
            slidingLayout.getSlidingView().setEnable(true);
        }
        StatusBarUtil.setStatusBarTextColor(this, true, true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.activity_bottom_up,
                R.anim.activity_bottom_down, R.anim.activity_bottom_up,
                R.anim.activity_bottom_down);
        replyFragment = (CircleReplyFragment) fragmentManager.findFragmentByTag(CircleReplyFragment.class.getSimpleName());
        if (replyFragment != null) {
            transaction.remove(replyFragment);
            replyFragment = null;
        }
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Prefers the id from the intent. When that is empty it asks the detail fragment, and gives ""
     * if the fragment does not exist yet.
     */
    public String getCircleId() {
        if (TextUtils.isEmpty(circleId)) {
            return postDetailFragment == null ? "" : postDetailFragment.getCircleId();
        }
        return circleId;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navigation_left_item_iv) {
            finish();
        }
    }
}
