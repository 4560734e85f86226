package com.module.circle.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.application.BaseActivity;
import com.module.base.circle.home.controller.CircleItemClickHandler;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.util.CircleUtil;
import com.module.base.message2.db.CommentMessageAsynHandler;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.XZCircleDataAgent;
import com.module.circle.detail.controller.CircleDetailProgressBarController;
import com.module.circle.detail.listener.UpdateRoleIdListener;
import com.module.circle.detail.ui.CircleDetailFragment;
import com.module.circle.widget.CircleDetailsNavigationBar;

import java.util.List;

import org.json.JSONObject;

/**
 * One circle's page: its posts (CircleDetailFragment) under a bar with the circle's title, its
 * member and post counts, a join button and its settings. Opened with the circle_id and role_id
 * extras.
 */
@Route(path = "/circle/details")
public class CircleDetailActivity extends BaseActivity implements UpdateRoleIdListener, View.OnClickListener,
        CircleDetailProgressBarController.Listener {

    private String circleId;
    private int roleId;
    private CircleDetailFragment detailFragment;
    private CircleDetailsNavigationBar navigationBar;
    private CircleDetailProgressBarController progressBarController;
    private SlidingLayout slidingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_circle_detail);
        Intent intent = getIntent();
        circleId = intent.getStringExtra("circle_id");
        roleId = intent.getIntExtra("role_id", 0);
        if (TextUtils.isEmpty(circleId)) {
            finish();
            return;
        }
        // Opened from a notification: the circle message is marked read.
        String from = intent.getStringExtra("from");
        if (!TextUtils.isEmpty(from)) {
            CommentMessageAsynHandler.getInstance().markCircleReadById(intent.getLongExtra("_id", -1));
        }

        navigationBar = findViewById(R.id.circle_navigation_bar);
        navigationBar.setLeftOnClickListener(this);
        navigationBar.setRightOnClickListener(this);
        navigationBar.setItemOnClickListener(this);
        showTitle();
        loadCircle();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        detailFragment = CircleDetailFragment.newInstance(circleId, roleId);
        transaction.replace(R.id.circle_detail_fragment_fl, detailFragment);
        transaction.commit();

        slidingLayout = new SlidingLayout(this);
    }

    @Override
    protected void onDestroy() {
        if (progressBarController != null) {
            progressBarController.release();
            progressBarController = null;
        }
        super.onDestroy();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
    }

    private void showTitle() {
        CirCircleModel circle = CircleUtil.getCachedCircle(circleId);
        if (circle != null && !TextUtils.isEmpty(circle.getTitle())) {
            navigationBar.setTitle(circle.getTitle());
            navigationBar.load(circle);
        }
    }

    /**
     * Fetches the circle and caches it: the post button (join or post) and the settings read the
     * circle from the cache, which is empty when the page is opened by id alone.
     */
    private void loadCircle() {
        XZCircleDataAgent.getCircleById(circleId, new OnDataLoadCallBack<CirCircleModel>() {
            @Override
            public void onSuccess(CirCircleModel circle) {
                if (circle != null && !isFinishing()) {
                    CircleUtil.refreshCircle(circle);
                    showTitle();
                }
            }

            @Override
            public void onError(int httpStatus, JSONObject jsonObject, String errorMessage) {
            }
        });
    }

    /**
     * Called by the post list after each load: the cached circle may now be known.
     */
    public void onListLoaded() {
        showTitle();
    }

    /**
     * Starts following this circle's pending posts once the first page is shown.
     */
    public void initProgressBarController() {
        if (progressBarController == null) {
            ProgressBar progressBar = findViewById(R.id.circle_detail_progress_bar);
            progressBarController = new CircleDetailProgressBarController(progressBar, this);
        }
        showTitle();
    }

    @Override
    public void onRoleIdUpdated(int roleId) {
        this.roleId = roleId;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.navigation_left_item_iv) {
            finish();
        } else if (id == R.id.navigation_right_item_iv) {
            CirCircleModel circle = CircleUtil.getCachedCircle(circleId);
            if (circle == null) {
                circle = CirCircleModel.forSetting(circleId, roleId);
            }
            CircleController.openCircleSettings(this, circle);
        } else if (id == R.id.circle_list_join_tv) {
            CirCircleModel circle = CircleUtil.getCachedCircle(circleId);
            if (circle != null) {
                CircleItemClickHandler.toggleCircleJoin("0x0819ff", this, circle,
                        new CircleItemClickHandler.OnCircleStatusChangedCallback() {
                            @Override
                            public void onStatusChanged(CirCircleModel circle, boolean isJoined) {
                                showTitle();
                            }

                            @Override
                            public void onJoinFailed(CirCircleModel circle) {
                            }
                        });
            }
        }
    }

    @Override
    public void onPostsChanged(List<CirPostModel> posts) {
        if (detailFragment != null) {
            detailFragment.updatePosts(posts);
        }
    }

    @Override
    public void onPostUpdated(String oldPostId, String newPostId) {
        if (detailFragment != null) {
            detailFragment.updateItemInfo(oldPostId, newPostId);
        }
    }

    @Override
    public void onPostRemoved(String postId) {
        if (detailFragment != null) {
            detailFragment.removePost(postId);
        }
    }
}
