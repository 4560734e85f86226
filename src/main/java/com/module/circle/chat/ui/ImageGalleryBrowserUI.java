/*
 * Shows a list of photos and videos full screen in a swipeable pager, starting at a given item.
 * The list and start position come from the launch intent, and the screen closes at once when the
 * list is missing or empty. Page changes track the current position, mark photo pages as primary
 * in the adapter, and for an uncached video away from the network type checked below, show a size
 * reminder. Back presses and taps past a photo close the screen with a custom transition.
 */
package com.module.circle.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.utils.FileUtil;
import com.alnedex.core.utils.NetworkUtil;
import com.module.base.circle.chat.adapter.NAViewPagerAdapter;
import com.module.circle.R;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/circle/image_gallery_browser")
public class ImageGalleryBrowserUI extends CircleBaseFragmentActivity implements View.OnClickListener {

    private NAViewPager pager;
    private NAViewPagerAdapter.SimpleNAPagerAdapter pagerAdapter;
    private List<NAViewPagerAdapter.Gallery> galleries = new ArrayList<>();
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentViewCompat(R.layout.circle_activity_media_browser, false);

        if (!parseIntent()) {
            finish();
            return;
        }

        initViews();
    }

    /**
     * read the gallery list and the start position
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The list must arrive as a Serializable extra; without one, galleries becomes null
            // and the check below closes the screen.
            galleries = (List<NAViewPagerAdapter.Gallery>) getIntent().getSerializableExtra("image_gallery_model");
            currentPosition = getIntent().getIntExtra("image_gallery_position", 0);
        }
        // An intent whose list is null or empty returns false, so onCreate finishes before any
        // view is set up.
        return galleries != null && galleries.size() > 0;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        pager = (NAViewPager) findViewById(R.id.nvp_gallery_image);
        pagerAdapter = new NAViewPagerAdapter.SimpleNAPagerAdapter(this, galleries, getSupportFragmentManager(), currentPosition);
        pagerAdapter.setProgressBar((ProgressBar) findViewById(R.id.pb_loading));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pageChangeListener);
        // The position is set after the adapter and page listener are attached, so the starting
        // page passes through onPageSelected and the adapter's own start position agrees with it.
        pager.setOffscreenPageLimit(1);
        pager.setCurrentItem(currentPosition);
        pager.setOnOverSingleClickListener(new NAViewPager.OverSingleClickListener() {
            @Override
            public void onOverSingleClick() {
                // A tap past the content closes the screen only when the current item is a photo
                // (type 0).
                if (pagerAdapter.getItemViewType(currentPosition) == 0) {
                    closeWithAnimation();
                }
            }
        });

        refreshPageState();
    }

    /**
     * execute close action with animation
     */
    private void closeWithAnimation() {
        finish();
        // The transition is set right after finish so that this pair of animations replaces the
        // default close animation.
        overridePendingTransition(R.anim.photos_activity_close_enter_anim, R.anim.photos_activity_close_exit_anim);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The event is still passed to the superclass afterwards, whose default back handling
            // also finishes the activity.
            closeWithAnimation();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 更新页面状态，目前无操作
     */
    private final void refreshPageState() {

    }

    /**
     * the viewpager's onpagechangelistener
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            refreshPageState();
        }

        @Override
        public void onPageSelected(int position) {
            if (pagerAdapter == null) {
                return;
            }
            // The position is stored before the type check, so a later tap past the content tests
            // the page now shown.
            currentPosition = position;
            int type = pagerAdapter.getGalleryType(position);
            if (type == 0) {
                pagerAdapter.setPrimaryPosition(position);
            } else if (type == 1 &&
                    NetworkUtil.getNetworkType(ImageGalleryBrowserUI.this) != 1 &&
                    !FileUtil.fileIsExist(galleries.get(position).videoUrl)) {
                //网络环境不在wifi下与文件缓存不存在才提示
                showVideoSizeReminder(galleries.get(position).fileSize);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
