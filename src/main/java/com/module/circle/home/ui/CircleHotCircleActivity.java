/*
 * Hosts one circle list fragment under a navigation bar whose left button closes the screen.
 * onCreate sets the layout, wires the navigation bar, adds the fragment or shows an existing one,
 * and then creates a SlidingLayout for the activity. setStatusBar makes the status bar transparent
 * through StatusBarUtil.
 */
package com.module.circle.home.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.alnedex.core.statusbar.StatusBarUtil;
import com.module.base.application.BaseActivity;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.R;
import com.module.circle.widget.CircleNavigationBar;

public class CircleHotCircleActivity extends BaseActivity implements View.OnClickListener {


    private SlidingLayout slidingLayout;
    private CircleHotCircleFragment hotCircleFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_hot_circle);
        initNavigationBar();
        slidingLayout = new SlidingLayout(this);
    }


    private void initNavigationBar() {
        CircleNavigationBar navigationBar = findViewById(R.id.circle_navigation_bar);
        navigationBar.setLeftOnClickListener(this);
        // The fragment is placed here, while onCreate is running, so it is already in the
        // container before the SlidingLayout is created.
        showHotCircleFragment();
    }

    //显示圈子列表Fragment
    private void showHotCircleFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The same tag is used when adding, so a fragment that the fragment manager restored after
        // recreation is found and shown instead of a second copy being added.
        hotCircleFragment = (CircleHotCircleFragment) getSupportFragmentManager().findFragmentByTag("CircleHotCircleActivity");
        if (null == hotCircleFragment) {
            hotCircleFragment = CircleHotCircleFragment.newInstance();
            ft.add(R.id.circle_list_fragment_fl, hotCircleFragment, "CircleHotCircleActivity");
        } else {
            ft.show(hotCircleFragment);
        }
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved, at the cost of the change possibly being lost on restore.
        ft.commitAllowingStateLoss();
    }



    @Override
    public void onClick(View v) {
        // Only the left navigation item is handled. Other clicks do nothing.
        if (v.getId() == R.id.navigation_left_item_iv) {
            finish();
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
    }
}
