package com.module.news.detail.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.module.base.application.BaseFragment;
import com.module.base.models.IReplyClose;
import com.module.base.models.NewsDetailComment;
import com.module.base.widget.AdWindowManger;
import com.module.news.R;
import com.module.news.detail.ICommentReply;
import com.module.news.detail.adapter.NewsDetailSmartAdapter;
import com.module.news.detail.fragment.NewsDetailNativeFragment;
import com.module.news.detail.fragment.NewsDetailSmartWebFragment;
import com.module.news.detail.fragment.ReplyFragment;
import com.module.news.detail.ui.view.NewsDetailSmartViewSwitchButton;

import java.util.ArrayList;

/**
 * Smart detail page (link_type 4096): the original web page and the native article on two pages;
 * the switch button and the web page's button flip between them. Back first goes back in the web
 * page, then closes an open reply, then leaves.
 */
public class NewsDetailSmartActivity extends NewsDetailBaseActivity implements IReplyClose, ICommentReply {

    private static final int PAGE_WEB = 0;
    private static final int PAGE_NATIVE = 1;

    private ViewPager viewPager;
    private NewsDetailSmartViewSwitchButton switchButton;
    private NewsDetailSmartWebFragment webFragment;
    private NewsDetailNativeFragment nativeFragment;
    private ReplyFragment replyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_smart_activity);

        webFragment = new NewsDetailSmartWebFragment();
        nativeFragment = NewsDetailNativeFragment.newInstance(getIntent());
        webFragment.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(PAGE_NATIVE);
            }
        });
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(webFragment);
        fragments.add(nativeFragment);

        viewPager = (ViewPager) findViewById(R.id.smart_view_pager);
        viewPager.setAdapter(new NewsDetailSmartAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switchButton.setButtonRes(position == PAGE_WEB);
                if (position == PAGE_WEB) {
                    nativeFragment.onPageHide();
                    webFragment.onPageResume();
                } else {
                    webFragment.onPagePause();
                    nativeFragment.onPageShow();
                }
            }
        });

        switchButton = (NewsDetailSmartViewSwitchButton) findViewById(R.id.smart_switch_button);
        switchButton.setButtonRes(true);
        switchButton.setSwitchListener(new NewsDetailSmartViewSwitchButton.ISwitchListener() {
            @Override
            public void showNative() {
                viewPager.setCurrentItem(PAGE_NATIVE);
            }

            @Override
            public void showWeb() {
                viewPager.setCurrentItem(PAGE_WEB);
            }
        });
    }

    private void showPage(int page) {
        viewPager.setCurrentItem(page);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AdWindowManger.dismissAdWindow();
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            if (replyFragment != null && replyFragment.isVisible()) {
                replyFragment.closePage();
                return true;
            }
            if (viewPager.getCurrentItem() == PAGE_WEB && webFragment.canGoBack()) {
                webFragment.goBack();
                return true;
            }
            if (viewPager.getCurrentItem() == PAGE_NATIVE) {
                nativeFragment.onFinish();
                return true;
            }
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
        nativeFragment.addCommentCount(sendCommentData);
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        nativeFragment.onSkinChanged();
    }
}
