/*
 * Shows a paged list of circles with a tag list beside it. Pages are loaded from
 * CircleHomeListSource and rendered through CircleHomeListController. Pull-down and pull-up
 * callbacks from the IRecyclerView go through requestData, which uses mLoadingState to allow one
 * load at a time and mRequestSeq to drop results that arrive after a tag change. Touch moves and
 * scroll events become up or down direction signals for the host activity when it implements
 * IRefreshListener. Event bus notifications about joined circles or updated circle and post info
 * refresh the matching row by circle id, and onDestroy removes those observers.
 */
package com.module.circle.home.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.DensityUtils;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.config.ConfigCircle;
import com.module.base.controller.LoginController;
import com.module.base.main.callbacks.IRefreshListener;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.home.controller.CircleHomeListController;
import com.module.circle.home.controller.CircleHomeListSource;
import com.module.circle.home.controller.CircleHomeTagsController;

import java.util.ArrayList;

public class CircleHotCircleFragment extends CircleBaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, EventEye.IObserver,
        IPullCallBacks.IPullCallBackListener, ICircleAutoPullDown {
    private View mRootView;
    private IRecyclerView mListView;

    /**
     * Passed to the list controller and returned as the list report scenario. bindData gives the
     * source the same value as a literal.
     */
    private static String SCENARIO = "0x081835";//圈子广场列表
    private static String TAG = "CircleHotCircleFragment";

    /**
     * 圈子或广场列表
     */
    private CircleHomeListController mListController = null;
    private CircleHomeListSource mCircleSource = null;

    /**
     * Both thresholds are converted from dp to pixels once, when the class loads, so the
     * application instance must already exist by then.
     */
    private static int min_distance_onTouchMove = DensityUtils.dp2px(BaseMainApplication.getInstance(), 66.66f);
    public static int min_distance_onScrolled = DensityUtils.dp2px(BaseMainApplication.getInstance(), 15.0f);
    private IRefreshListener mRefreshListener;

    private IPullCallBacks.IEmptyerCallBack mEmptyerView;

    //标签相关
    private ListView lv_circle_tags;
    private CircleHomeTagsController mTagsController = null;

    private ArrayList<ConfigCircle.Tag> mCircleTagList;
    private LinearLayoutManager mLayoutManager;
    /**
     * The first and last visible positions recorded when a drag starts. They are updated when a
     * short touch move changes the visible range, and they are compared with the current range to
     * tell the direction.
     */
    private int scrollStart;
    private int scrollEnd;
    /**
     * resetTag increases this. Each load captures it at start and drops its result if it has
     * changed in the meantime.
     */
    private int mRequestSeq;

    public static CircleHotCircleFragment newInstance() {
        CircleHotCircleFragment fragment = new CircleHotCircleFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host listener is optional. Without it, every scroll-direction report below is
        // skipped.
        if (getActivity() instanceof IRefreshListener) {
            mRefreshListener = (IRefreshListener) getActivity();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view is kept across view recreations, so initViews and bindData run only the
        // first time, and the same controllers and observers stay in place.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.circle_hot_circle_fragment2, container, false);
            initViews();
            bindData();
        }
        setFragmentViewCreated(true);

        return mRootView;
    }

    @Override
    public void onDestroy() {
        if (null != mListController) {
            mListController.release();
            mListController = null;
        }
        // Removes the same three events that bindData registers, under the same tag.
        EventEye.unRegisterObserver("CIRCLE_JOINED_CIRCLE", TAG, this);
        EventEye.unRegisterObserver("CIRCLE_UPDATE_CIRCLE_INFO", TAG, this);
        EventEye.unRegisterObserver("CIRCLE_UPDATE_POST_INFO", TAG, this);
        super.onDestroy();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Loads only once the view exists and the fragment is visible to the user and not hidden.
        if (!isFragmentViewCreated() || !getUserVisibleHint() || isHidden()) {
            return;
        }
        // The empty-view loading state and a refresh start only when the list has no items, so
        // coming back to a filled list does not reload it.
        if (mListController.getItemCount() == 0) {
            mEmptyerView.onEmptyerStart();
            mListView.startRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mListController) {
            // Report-on-attach stays on only while the fragment is resumed; onPause turns it off.
            mListController.setReportOnAttach(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mListController) {
            mListController.setReportOnAttach(false);
        }
    }


    /**
     * Nothing is done when offline mode changes.
     */
    @Override
    public void onOfflineModeChanged(boolean offline) {

    }

    @Override
    public String getListReportScenario() {
        return SCENARIO;
    }

    private void initViews() {
        mLayoutManager = new LinearLayoutManager(getContext());
        mListView = mRootView.findViewById(R.id.circle_list_rv);
        mListView.setLayoutManager(mLayoutManager);
        //3.设置上下拉刷新监听器
        mListView.setPullCallBackListener(this);
        //4.设置空页面
        initEmptyView(mListView);
        // Pull-down is on from the start. Pull-up stays off until refreshEmptyView sees items
        // after a load.
        mListView.setPulldownEnabled(true);
        // The empty view belongs to the list itself. onLazyLoad starts it and refreshEmptyView
        // stops it.
        mEmptyerView = mListView.getEmptyerView();
        lv_circle_tags = mRootView.findViewById(R.id.circle_list_tags_lv);
    }

    private void bindData() {
        mCircleSource = new CircleHomeListSource("0x081835", 1, null);
        mListController = new CircleHomeListController(SCENARIO, mListView, this);
        mTagsController = new CircleHomeTagsController(lv_circle_tags, this);
        mTagsController.setOnItemClickListener(this);
        mListView.setTouchMoveDistanceChangedListener(new IRecyclerView.ITouchCoordinateChanged() {
            // The Y position that direction is measured from. A value of -1 means there is no
            // baseline yet, and it is reset on every touch down and up.
            float lastY = -1f;

            @Override
            public void onTouchDown() {
                lastY = -1f;
            }

            @Override
            public void onTouchMove(float downY, float moveY) {
                if (lastY == -1f) {
                    lastY = downY;
                }
                // A positive distance means the finger moved up from the baseline. For example, a
                // baseline of 500 and a move to 380 give a distance of 120 and later state 1.
                int distance = -(int) (moveY - lastY);

                // Skipped when there is no host listener or when the host reports that the list is
                // already scrolling.
                if (null == mRefreshListener || mRefreshListener.isListScrolling()) return;

                if (distance == 0) return;// 当distance
                // = 0 的时候，我们也不知道用户滑动的方向，所以直接 return
                int scrollState = 0;
                // A long move takes its direction from its sign alone. A short move instead
                // compares the visible item range with the range recorded earlier.
                if (Math.abs(distance) > min_distance_onTouchMove) {
                    if (distance > 0) {
                        scrollState = 1;
                    } else {
                        scrollState = 2;
                    }
                } else {
                    int start = mLayoutManager.findFirstVisibleItemPosition();
                    int end = mLayoutManager.findLastVisibleItemPosition();
                    // Example with a recorded range of 3–7: a current range of 4–8 fails this test
                    // and gives 1; 2–6 passes it but fails the inner test and gives 2; an
                    // unchanged 3–7 passes both and gives 0.
                    if ((start <= scrollStart && end <= scrollEnd)) {
                        // 可见范围未变化时不处理
                        if (start >= scrollStart && end >= scrollEnd) {
                            scrollState = 0;
                        } else {
                            scrollState = 2;
                        }
                    } else {
                        scrollState = 1;
                    }
                    // A changed range becomes the new reference, so the next short move is
                    // compared against it.
                    if (scrollState != 0) {
                        scrollStart = start;
                        scrollEnd = end;
                    }

                }

                if (scrollState != 0) {
                    mRefreshListener.onListScrollChanged(scrollState == 1);
                    // After a report, the baseline goes back to downY, so later moves are measured
                    // from there.
                    lastY = downY;
                }

            }

            @Override
            public void onTouchUp() {
                lastY = -1f;
            }
        });
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Records the visible range at the start of each drag. This is the reference used
                // by the short-move branch above.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrollStart = mLayoutManager.findFirstVisibleItemPosition();
                    scrollEnd = mLayoutManager.findLastVisibleItemPosition();
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (null == mRefreshListener || mRefreshListener.isListScrolling()) return;

                // 当 distance = 0 的时候，我们也不知道用户滑动的方向，所以直接 return
                if (dy == 0) return;
                // A positive dy means the content moves toward later items, which maps to the same
                // state 1 as an upward finger move.
                int scrollState = dy > 0 ? 1 : 2;

                if (Math.abs(dy) > min_distance_onScrolled)
                    if (scrollState == 2 || mListView.getFirstVisiblePosition() > 1) {
                        mRefreshListener.onListScrollChanged(scrollState == 1);
                    }

            }
        });
        // All three events are registered under TAG, and onUpdate handles them the same way.
        EventEye.registerObserver("CIRCLE_JOINED_CIRCLE", TAG, this);
        EventEye.registerObserver("CIRCLE_UPDATE_CIRCLE_INFO", TAG, this);
        EventEye.registerObserver("CIRCLE_UPDATE_POST_INFO", TAG, this);
    }

    private void requestData(boolean isPullUp) {
        // Refuses to start while a load in either direction is running. mLoadingState goes back to
        // 0 only inside the posted runnable below.
        if (mLoadingState == 1 || mLoadingState == 2)
            return;
        mLoadingState = isPullUp ? 2 : 1;
        // The state and sequence are captured now because the callback can run after resetTag has
        // changed both.
        final int stateCopy = mLoadingState;
        final int requestSeq = mRequestSeq;
        mCircleSource.load(isPullUp, data -> {
            if (isActivityFinish()) return;
            // The data is applied only inside the runnable given to postPullResult, after the
            // activity, controller and sequence checks pass.
            mListView.postPullResult(stateCopy, () -> {
                        if (isActivityFinish()) return;
                        if (null == mListController) return;
                        // Drops a page that was requested before the last resetTag. mLoadingState
                        // is then left to the newer load.
                        if (requestSeq != mRequestSeq) return;
                        mListController.addCircles(data, isPullUp);
                        refreshEmptyView();
                        mLoadingState = 0;
                    }
            );
        });
    }

    /**
     * Runs after each applied load, so pull-up paging is available only when the list has items.
     * The empty view is stopped with 1 when there are items and with 0 when there are none.
     */
    private void refreshEmptyView() {
        if (null == mListController || null == mListView || null == mEmptyerView)
            return;

        int itemCount = mListController.getItemCount();
        if (itemCount > 0) {
            mListView.setPullUpEnabled(true);
            mEmptyerView.onEmptyerStop(1);
        } else {
            mListView.setPullUpEnabled(false);
            mEmptyerView.onEmptyerStop(0);
        }
    }

    @Override
    public void onPullDown() {
        // A pull-down during a pull-up load is not queued. It is answered at once by posting state
        // 1 with no runnable, and the running pull-up continues.
        if (mLoadingState == 2 && null != mListView) {
            mListView.postPullResult(1, null);
        } else {
            requestData(false);
        }
    }

    @Override
    public void onPullUp() {
        // Mirrors onPullDown. Pull-up is also switched off until refreshEmptyView turns it back on
        // after the pull-down result.
        if (mLoadingState == 1 && null != mListView) {
            mListView.setPullUpEnabled(false);
            mListView.postPullResult(2, null);
        } else {
            requestData(true);
        }
    }

    @Override
    public void onFragmentRefresh(String info) {
        // Ignored while any load is running. Otherwise it jumps to the top and then starts a
        // refresh.
        if (null != mListView && mLoadingState == 0) {
            // 先回到顶部
            ((LinearLayoutManager) mListView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
            mListView.startRefresh();
        }
    }


    @Override
    public void onClick(View v) {
        if (isActivityFinish()) return;

        // Logged-out users are sent to login instead of the create screen. The analytics event is
        // sent only for logged-in users.
        if (v.getId() == R.id.circle_list_create_circle_iv) { //点击创建圈子按钮
            if (!CircleUserUtil.isLoggedIn()) {
                LoginController.openThirdLogin(getActivity());
            } else {
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Pop_circle_create_button");
                CircleController.openCreateCircleForResult(this);
            }
        }
    }

    //重置标签时执行该方法
    private void resetTag(ConfigCircle.Tag tag) {
        // A tagId of -1 sets an empty id. Any other tagId is sent as its decimal string.
        mCircleSource.setSingleId(tag.tagId == -1 ? "" : tag.tagId + "");
        mListController.clearItems();
        // Increasing the sequence makes any load still in flight drop its result, and resetting
        // the state lets the refresh below start a new load at once instead of being refused.
        mRequestSeq++;
        mLoadingState = 0;
        mListView.startRefresh();
    }


    @Override
    public void onUpdate(String event, EventEye.CustomObservable o, Bundle bundle) {

        // All three events read the circle id from the bundle, which is null when there is no
        // bundle, and refresh that row.
        if ("CIRCLE_UPDATE_CIRCLE_INFO".equals(event)) {
            if (null != mListController) {
                String circleId = null != bundle ? bundle.getString("CIRCLE_ID") : null;
                mListController.refreshItemById(circleId);
            }
        } else if ("CIRCLE_UPDATE_POST_INFO".equals(event)) {
            if (null != mListController) {
                String circleId = null != bundle ? bundle.getString("CIRCLE_ID") : null;
                mListController.refreshItemById(circleId);
            }
        } else if ("CIRCLE_JOINED_CIRCLE".equals(event)) {
            if (null != mListController) {
                String circleId = null != bundle ? bundle.getString("CIRCLE_ID") : null;
                mListController.refreshItemById(circleId);
            }
        }
    }

    /**
     * 控制滑动到顶部
     */
    public void smoothScrollToHead() {
        if (mListView != null && mLayoutManager != null) {
            // Jumps to position 0 with zero offset; scrollToPositionWithOffset does not animate.
            mLayoutManager.scrollToPositionWithOffset(0, 0);
        }
    }
    /*
     * * 作用:判断是否有数据                            *
     * @return
     * */

    @Override
    public boolean hasData() {
        // Returns false before bindData has run and after onDestroy has released the controller.
        if (mListController != null) {
            return !mListController.isItemsEmpty();
        }
        return false;
    }

    //点击标签，选中标签
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tags controller returns the tag at the clicked position. resetTag then clears the
        // list and reloads it for that tag.
        ConfigCircle.Tag tag = mTagsController.selectTag(position);
        resetTag(tag);
    }

}
