/*
 * Shows a pull-to-refresh list of recommended people, with the list rows and loading handled by
 * CircleRecommendPersonController, which gets this activity back through the ICircleRecommendView
 * callbacks. onCreate builds the views and the controller, then starts an initial refresh.
 * Pull-down and pull-up go to controller.loadPersons, with false for a refresh and true for a page
 * load. The inherited loadingState field can cut either pull short, and stopLoadMore resets it to
 * 0. Entering and leaving the page are reported to XZReportAgent under one list id.
 */
package com.module.circle.home.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.exoplayer2.util.Util;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.datasdk.module.report.XZReportAgent;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.R;
import com.module.circle.chat.ui.CircleBaseFragmentActivity;
import com.module.circle.home.controller.CircleRecommendPersonController;
import com.module.circle.widget.CircleNavigationBar;

/**
 * 推荐的人的列表页面
 */
public class CircleRecommendPersonActivity extends CircleBaseFragmentActivity implements View.OnClickListener,
        EventEye.IObserver, IPullCallBacks.IPullCallBackListener, CircleRecommendPersonController.ICircleRecommendView {

    private CircleNavigationBar     navigationBar;
    private CircleRecommendPersonController     controller;
    private IRecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_recommend_person);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
    }

    /**
     * Wires the list and the controller. The controller is built before startRefresh because
     * onPullDown uses it without a null check.
     */
    private void initView() {

        navigationBar = (CircleNavigationBar)findViewById(R.id.circle_recommend_person_cnb);
        recyclerView = (IRecyclerView)findViewById(R.id.circle_recommend_person_irv);
        recyclerView.setPullCallBackListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        controller = new CircleRecommendPersonController(this, "");
        navigationBar.setLeftOnClickListener(this);
        recyclerView.startRefresh();

        new SlidingLayout(this);
    }

    private void initData() {

    }

    private void initListener() {

    }

    @Override
    public void onUpdate(String eventType, EventEye.CustomObservable customObservable, Bundle bundle) {

    }

    /**
     * While loadingState is 2, a pull-down loads nothing: it posts result 1 with no data back to
     * the list and returns.
     */
    @Override
    public void onPullDown() {
        if (loadingState == 2) {
            recyclerView.postPullResult(1, null);
            return;
        }

        controller.loadPersons(false);
    }

    /**
     * While loadingState is 1, a pull-up stops the pull indicator and posts result 2 instead of
     * loading the next page.
     */
    @Override
    public void onPullUp() {
        if (loadingState == 1){
            recyclerView.stopPull();
            recyclerView.postPullResult(2, null);
            return;
        }

        controller.loadPersons(true);
    }

    @Override
    public int getPageSize(boolean isLoadMore) {
        return isLoadMore ? 2 : 1;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navigation_left_item_iv) {
            finish();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Looks the view up again if the field is still null, so the controller gets the list even
     * when it asks before initView has assigned it.
     */
    @Override
    public IRecyclerView getRecyclerView() {
        if (recyclerView == null){
            recyclerView = (IRecyclerView)findViewById(R.id.circle_recommend_person_irv);
        }
        return recyclerView;
    }

    /**
     * With at least one person loaded, only the pull indicator is stopped. With none, whether the
     * load failed or came back empty, the empty view is shown instead.
     */
    @Override
    public void stopRefreshing() {
        if (controller == null) return;

        if (controller.getPersonCount() > 0) {
            recyclerView.stopPull();
            return;
        }

        /**
         * 出现了错误或者数据为空时，显示空布局
         */
        log.i("Network error or empty recycleView, show empty view and make sure ListView is %s", recyclerView.isAttachedToWindow());
        showNoData(recyclerView);

    }

    @Override
    public void stopLoadMore() {

        loadingState = 0;
    }

    @Override
    public boolean isFinishing2() {
        return isActivityFinishing();
    }


    /**
     * A result for request 1000 that comes back OK with status 1 makes the controller drop the
     * person who was accepted. Any other status, a missing intent or a missing controller leaves
     * the list unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK
                && data != null) {
            int status = data.getIntExtra("status", -1);
            if (status == 1 && controller != null) {
                controller.removeAcceptedPerson();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        XZReportAgent.enterListWithExtra("0x0824ff", null);
    }

    /**
     * Leaving the list is reported in onPause on API 23 and below and in onStop above it. Each
     * pause/stop pass therefore reports the exit exactly once.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            XZReportAgent.exitList("0x0824ff");
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            XZReportAgent.exitList("0x0824ff");
        }
    }
}
