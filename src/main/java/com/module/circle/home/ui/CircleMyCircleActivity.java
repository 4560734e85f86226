/*
 * Shows the circles of one user: the current user's own circles, or another user's circles, chosen
 * from the user_id extra. onCreate reads the intent, binds the views, then builds a list source, a
 * list controller and a progress-bar controller that share the activity's listType filter and its
 * locally created circles. Pull-down and pull-up go through requestPage, which loads a page into
 * the controller and then updates the empty view. Circle events and creation progress change
 * single rows in place, and a changed sort order is saved when the activity is destroyed.
 */
package com.module.circle.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NetBroadReceiverUtil;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.PiAccountManager;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.circle.widget.CirclePopupWindow;
import com.module.base.common.db.LoginUserSource;
import com.module.base.controller.LoginController;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.chat.ui.CircleBaseFragmentActivity;
import com.module.circle.detail.adapter.CircleListPlusAdapter;
import com.module.circle.home.controller.CircleHomeListSource;
import com.module.circle.home.controller.CircleMyCircleListController;
import com.module.circle.home.controller.CircleMyCircleProgressBarController;
import com.module.circle.home.model.CircleSortCard;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.json.JSONObject;

@Route(path = "/circle/my")
public class CircleMyCircleActivity extends CircleBaseFragmentActivity
        implements View.OnClickListener, EventEye.IObserver, ConfirmDialog.IConfirmDialogClickListener,
        IPullCallBacks.IPullCallBackListener, CircleMyCircleProgressBarController.Listener,
        ICircleAutoPullDown {
    /**
     * Page id handed to every list source and list controller this activity builds, in both
     * setupContent and reloadData.
     */
    private static String pageId = "0x081834";

    /** 页面常量 */
    public static class Const {
    }

    /**
     * 页面参数读取
     */
    private String userId;

    private String userName;
    //发圈子的数量，当发的不少于两个，不展示筛选按钮
    private int createCircleCount;

    /**
     * 页面控件
     */
    private IRecyclerView recyclerView;
    private ProgressBar progressBar;
    private CircleEmptyView emptyView;
    private TextView titleView;
    private ImageView filterView;
    private SlidingLayout slidingLayout;

    /**
     * 业务层数据
     */
    private CircleMyCircleProgressBarController progressBarController = null;
    private CircleMyCircleListController listController = null;
    private CircleHomeListSource listSource = null;
    /**
     * loadingState, not this flag, is what gates requestPage.
     */
    private boolean loadingFlag = false;
    //本地新增的圈子，下拉刷新时用于合并
    private List<CirCircleModel> circleModels = new ArrayList<>();

    private Observer observer = null;
    /**
     * Stays -1 until initData. After that it is 0, 2 or 3 on the user's own page (all, created,
     * joined) and 5, 6 or 7 on another user's page.
     */
    private int listType = -1;

    /**
     * Set in readIntent by asking the account manager whether user_id is the logged-in user; it
     * picks the mode range and several branches below.
     */
    private Boolean isSelf = false;//是否是自己
    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initViews, which reads isSelf for the empty image. setupContent
        // must run last because it wires listeners onto views that initViews looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_circle_my);
        StatusBarUtil.addStatusBarHeight(findViewById(R.id.toolbar), 1);
        initData();
        initViews();
        setupContent();
    }

    private void initData() {
        Intent intent = getIntent();
        readIntent(intent);
        // Defaults the filter to "all" for the kind of page, 0 for own circles and 5 for another
        // user's.
        listType = isSelf ? 0 : 5;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent may name a different user, so isSelf and the title are recomputed and every
        // controller is rebuilt.
        readIntent(intent);
        reloadData();
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            userId = intent.getStringExtra("user_id");
            userName = intent.getStringExtra("user_name");
            // With a null user_id the result depends on isCurrentUser, and isSelf steers the whole
            // page.
            isSelf = PiAccountManager.getInstance(CircleMyCircleActivity.this, "CircleMyCircleActivity").isCurrentUser(userId);
            createCircleCount = intent.getIntExtra("createCircleCount",0);
        }
    }


    @Override
    public void onDestroy() {
        EventEye.unRegisterObserver("CIRCLE_JOINED_CIRCLE", "CircleMyCircleActivity", this);
        EventEye.unRegisterObserver("CIRCLE_CREATING_CIRCLE", "CircleMyCircleActivity", this);
        EventEye.unRegisterObserver("CIRCLE_UPDATE_CIRCLE_INFO", "CircleMyCircleActivity", this);
        EventEye.unRegisterObserver("CIRCLE_UPDATE_POST_INFO", "CircleMyCircleActivity", this);
        NetBroadReceiverUtil.unRegisterNetBroadReceiver("CircleMyCircleActivity", this, this);
        // Only a reordered list is broadcast and saved, as sorted circle ids through listSource.
        if (listController != null && listController.isOrderChanged()) {
            EventEye.notifyObservers("ACTION_UPDATE_SORT_CIRCLE", null, null);
            listSource.saveSortedCircles(listController.getSortedCircleIds(), null);
        }
        progressBarController.release();
        super.onDestroy();
    }

    protected void showLoadingIfEmpty() {
        // Does nothing when rows already exist, so the first load only shows the loading animation
        // on an empty list.
        if (listController.getItemCount() == 0) {
            emptyView.hideView(false);
            emptyView.startLoadingAnimation();
            recyclerView.startRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listController != null) {
            // Turns reporting on attach on only while the page is in the foreground; onPause turns
            // it off again.
            listController.setReportOnAttach(true);
        }
        //发了两个，不在显示按钮
        if (createCircleCount>=2 && filterView!=null){
            filterView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (listController != null) {
            listController.setReportOnAttach(false);
        }
    }

    private void reloadData() {
        // Locally added circles belong to the previous user, so they are dropped before the new
        // source is built.
        if (circleModels != null) {
            circleModels.clear();
        }
        if (progressBarController != null) {
            progressBarController.release();
        }
        progressBarController = new CircleMyCircleProgressBarController(progressBar, this);
        if (listController != null) {
            listController.release();
        }
        listController = new CircleMyCircleListController(pageId, recyclerView, null, isSelf);
        listSource = new CircleHomeListSource(pageId, isSelf ? 0 : 5, null);
        listSource.setExtraParam(userId);
        // This keeps the filter already chosen. The self/other default (0 or 5) is used while
        // listType is still -1 or belongs to the other kind of page.
        listType = listType == -1 || isSelf != (listType < 5) ? isSelf ? 0 : 5 : listType;
        listSource.setMode(listType);

        updateTitle(userName);
        // Ends any pull still running from the previous user before a fresh refresh is started.
        stopRefresh();

        emptyView.hideView(false);
        emptyView.startLoadingAnimation();

        recyclerView.startRefresh();
    }

    private void setupContent() {
        findViewById(R.id.top_left).setOnClickListener(this);
        filterView.setOnClickListener(this);
        emptyView.setOnClickListener(this);

        // listType was already set by initData, so the first load uses the default "all" mode for
        // this kind of page.
        listSource = new CircleHomeListSource(pageId, listType, null);
        listController = new CircleMyCircleListController(pageId, recyclerView, null, isSelf);
        progressBarController = new CircleMyCircleProgressBarController(progressBar, this);
        showLoadingIfEmpty();

        listSource.setExtraParam(userId);
        updateTitle(userName);

        //注册事件
        EventEye.registerObserver("CIRCLE_JOINED_CIRCLE", "CircleMyCircleActivity", this);
        EventEye.registerObserver("CIRCLE_CREATING_CIRCLE", "CircleMyCircleActivity", this);
        EventEye.registerObserver("CIRCLE_UPDATE_CIRCLE_INFO", "CircleMyCircleActivity", this);
        EventEye.registerObserver("CIRCLE_UPDATE_POST_INFO", "CircleMyCircleActivity", this);

        // Registered with the same tag that onDestroy uses to unregister it.
        NetBroadReceiverUtil.registerNetBroadReceiver("CircleMyCircleActivity", this, this);

    }

    private void initViews() {
        recyclerView = findViewById(R.id.circle_my);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setPullCallBackListener(this);
        filterView = findViewById(R.id.top_filter);
        progressBar = findViewById(R.id.circle_list_progress_bar);
        emptyView = findViewById(R.id.circle_my_circle_emptyer);

         titleView = findViewById(R.id.top_title);
         //如果不是自己的话，没有圈子显示文案不一样
         if (!isSelf){
             // Only another user's empty page swaps the image. The user's own empty page keeps its
             // default, whose click opens circle creation.
             emptyView.setEmptyImageView(R.drawable.lib_listview_emptyer_nodata);
         }


        // The SlidingLayout is built with this activity; the field is not read again in this
        // class.
        slidingLayout = new SlidingLayout(this);
    }

    private void updateTitle(String userName) {
        if (titleView != null) {
            // An empty or null name falls back to the plain "my circle" title. Otherwise the name
            // fills the format string.
            titleView.setText(TextUtils.isEmpty(userName) ? getString(R.string.circle_home_tab_my_circle) : getString(R.string.circle_home_tab_who_circle, userName));
        }
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.top_left) {
            finish();
        } else if (view.getId() == R.id.top_filter) {
            // On the user's own page the top button is not a filter.
            if (isSelf) {//点击的是自己的话，跳转到发圈子
                if (CircleUserUtil.isLoggedIn()){
                    // The dialog depends on a static count kept by CircleListPlusAdapter. With 0,
                    // 1 or 2 a dialog opens, and the third case hides the confirm button. Any
                    // other value shows nothing.
                    if (CircleListPlusAdapter.joinedCircleCount==0){
                        showCreateDialog(getString(R.string.circle_create_circle_two), false);
                    }else if (CircleListPlusAdapter.joinedCircleCount==1){
                        showCreateDialog(getString(R.string.circle_create_circle_one),false);
                    }else if (CircleListPlusAdapter.joinedCircleCount==2){
                        showCreateDialog(getString(R.string.circle_create_circle_none),true);
                    }
                }else {
                    LoginController.openThirdLogin(this);
                }
            } else {
                // On another user's page the popup lists the filters. The circle_menu_* branches
                // below set the matching mode for the kind of page and restart the refresh.
                CirclePopupWindow.showFilterMenu(CirclePopupWindow.createFilterMenu(this), view, this, isSelf);
            }
        } else if (view.getId() == R.id.circle_menu_create_tv) {
            listType = isSelf ? 2 : 6;
            listSource.setMode(listType);
            recyclerView.startRefresh();
        } else if (view.getId() == R.id.circle_menu_join_tv) {
            listType = isSelf ? 3 : 7;
            listSource.setMode(listType);
            recyclerView.startRefresh();
        } else if (view.getId() == R.id.circle_menu_all_tv) {
            listType = isSelf ? 0 : 5;
            listSource.setMode(listType);
            recyclerView.startRefresh();
        } else if (view.getId() == R.id.circle_my_circle_emptyer) {
            // Clicks are ignored while the loading animation runs. Only the user's own page opens
            // circle creation from the empty view.
            if (!emptyView.isAnimating()){
                if (isSelf){
                    AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Create_circle_add_click");
                    CircleController.openCreateCircleForResult(this);
                }
            }
        }
    }

    private void showCreateDialog(String title, boolean createBut) {
        confirmDialog = new ConfirmDialog(CircleMyCircleActivity.this);
        confirmDialog.setTitleText(title);
        confirmDialog.setCancelRes(createBut?R.string.circle_create_cancle_2:R.string.circle_create_cancle);
        confirmDialog.setConfirmRes(R.string.circle_create_comfire);
        // When createBut is true only the cancel button, with its alternate text, remains.
        confirmDialog.setConfirmHidden(createBut);
        confirmDialog.setClickListener(this);
        confirmDialog.show();
    }


    @Override
    public void onUpdate(String owner, EventEye.CustomObservable observable, Bundle bundle) {
        // Events can arrive after the page starts closing or before setupContent has built the
        // controller, so both cases return early.
        if (isActivityFinishing()) {
            return;
        }

        if (listController == null) {
            return;
        }

        if ("CIRCLE_CREATING_CIRCLE".equals(owner)) {
            //正在创建新圈子
            if (!isSelf) {//如果不是自己就不用执行
                return;
            }
            if (listController.getItemCount() > 0) {
                // Scrolls to the top so the new circle, added through onCirclesUpdated, can be
                // seen.
                recyclerView.scrollToPosition(0);
            }
        } else if ("CIRCLE_UPDATE_CIRCLE_INFO".equals(owner)) {
            String circleId = null;
            if (bundle != null) {
                circleId = bundle.getString("CIRCLE_ID");
            }
            // A missing bundle passes a null id to refreshItemById.
            listController.refreshItemById(circleId);
        } else if ("CIRCLE_UPDATE_POST_INFO".equals(owner)) {
            //有贴子发生变化，需要更新列表
            String circleId = null;
            if (bundle != null) {
                circleId = bundle.getString("CIRCLE_ID");
            }
            listController.refreshItemById(circleId);
        } else if ("CIRCLE_JOINED_CIRCLE".equals(owner)) {
            if (bundle == null) {
                return;
            }
            // Joined-circle handling starts on the LoginUserSource executor. handleJoinedCircle
            // then posts the view changes back through recyclerView.
            LoginUserSource.getExecutor().execute(()->{
                handleJoinedCircle(bundle);
            });

        }else {
            //当前圈子列表为空的情况下，有任何地方的数据发生的变化都要刷新圈子列表
            if (listController.getItemCount() == 0) {
                emptyView.hideView(false);
                emptyView.startLoadingAnimation();
                recyclerView.startRefresh();
            }
        }

    }

    private void handleJoinedCircle(Bundle bundle) {
        if (listController == null || recyclerView == null) {
            return;
        }
        String circleId = bundle.getString("CIRCLE_ID");
        // -1 marks a missing join state, and such events are dropped together with those lacking
        // an id.
        int state = bundle.getInt("CIRCLE_JOIN_STATE", -1);
        if (TextUtils.isEmpty(circleId) || state == -1) {
            return;
        }
        // The position is looked up here, before posting, so applyJoinState receives an index that
        // may be -1.
        int index = listController.findPosition(circleId);
        recyclerView.post(()->{
            applyJoinState(index, state, circleId);
        });
    }

    private void applyJoinState(int index, int state, String circleId) {
        if (index >= 0) {
            // State 1 refreshes a row that is shown. State 0 removes the row on the user's own
            // page, since it lists the user's circles, but only refreshes it on another user's
            // page.
            if (state == 1) {
                listController.refreshItemAt(index);
            } else if (state == 0) {
                if (isSelf) {
                    listController.removeItemAt(index);
                } else {
                    listController.refreshItemAt(index);
                }
            }
        } else {
            // A circle not yet shown is added only on state 1 and only if CircleUtil has it
            // cached.
            CirCircleModel circle = CircleUtil.getCachedCircle(circleId);
            if (state ==1 && circle != null) {
                ArrayList<CirCircleModel> list = new ArrayList<>(1);
                list.add(circle);
                listController.addCircles(list, false);
            }
        }
        updateEmptyView();
    }

    @Override
    public void onCirclesUpdated(List<CirCircleModel> circleModelList) {
        if (listController != null) {
            if (circleModelList != null) {
                // Kept at the front of circleModels so the next pull-down can merge it in. It is
                // pushed into the controller only when rows already exist; an empty list gets it
                // through that merge.
                circleModels.addAll(0, circleModelList);
                if (listController.getItemCount() > 0) {
                    listController.addCircles(circleModelList, false);
                }
            }
        }
    }

    @Override
    public void onCreateSucceeded(String oldCircleId, String newCircleId) {
        if (listController != null) {
            listController.updateCircleId(oldCircleId, newCircleId);
            // Only the first case-insensitive match in the local cache gets the new id.
            for (CirCircleModel cm : circleModels) {
                if (cm.getCircleId().equalsIgnoreCase(oldCircleId)) {
                    cm.setCircleId(newCircleId);
                    break;
                }
            }
        }
    }

    @Override
    public void onCreateFailed(String circleId) {
        if (listController != null) {
            // No check is made for a missing id here. The result of findPosition goes straight to
            // removeItemAt.
            int index = listController.findPosition(circleId);
            listController.removeItemAt(index);
        }
    }

    @Override
    public void onPullDown() {
        // loadingState is 1 during pull-down and 2 during pull-up, and applyPageData resets it to
        // 0. A pull-down during a pull-up is ended at once without a request.
        if (loadingState == 2) {//如果当前正在进行上拉加载，那么结束下拉状态
            recyclerView.postPullResult(1, null);
        } else {
            requestPage(false);
        }
    }

    @Override
    public void onPullUp() {
        if (loadingState == 1) {//如果当前正在进行下拉刷新，那么结束上拉状态
            recyclerView.stopPull();//然后主动关闭上拉状态
            recyclerView.postPullResult(2, null);
        } else {
            requestPage(true);
        }
    }


    /**
     * 请求分页
     *
     * @param loadMore 是否加载更多
     */
    private void requestPage(boolean loadMore) {
        // Any load in progress blocks a second request, whichever direction it came from.
        if (loadingState == 1 || loadingState == 2) {
            return;
        }
        int state = loadMore ? 2 : 1;
        loadingState = state;
        // A copy of the local circles at request time. Circles added while the page loads do not
        // change what gets merged.
        List<CirCircleModel> cacheList = new ArrayList<>(circleModels);
        listSource.load(loadMore, data -> {
            onPageLoaded(state, loadMore, cacheList, data);
        });
        if (!loadMore) {
            //如果是自己且下拉刷新，同时刷新置顶数据
            if (isSelf) {
                // Only a pull-down on the user's own page also reloads the sort cards, through
                // sortCallBack.
                listSource.loadMyCircles(sortCallBack);
            }
        }
    }
    private void onPageLoaded(int currentState, boolean loadMore, List cacheList, List newList) {
        // The load callback may arrive after the activity is finishing, so the result is dropped
        // then.
        if (isActivityFinishing()) {
            return;
        }

        // The page data is applied only through the postPullResult callback, so the list changes after
        // the pull state for currentState has ended.
        recyclerView.postPullResult(currentState, ()->{
            applyPageData(newList,loadMore,cacheList);
        });
    }
    private void applyPageData(List newList, boolean loadMore, List cacheList) {
        // Checked again because postPullResult runs this callback later.
        if (isActivityFinishing()) {
            return;
        }
        if (newList != null && newList.size() > 0) {
            if (isSelf) {
                // Every circle loaded on the user's own page is marked as attended before it is
                // shown.
                for (CirCircleModel circleModel : (List<CirCircleModel>) newList) {
                    circleModel.setIsAttention(true);
                }
            }
        }
        if (loadMore) {
            listController.addCircles(newList, true);
        } else {
            boolean needRefresh = listController.prependNewCircles(newList);
            // Modes 0, 2, 5 and 6 are the "all" and "created" filters, where locally created
            // circles belong. They are merged with the snapshot; joined-only modes 3 and 7 skip
            // the merge.
            if (listSource.getMode() == 0||listSource.getMode() == 2||listSource.getMode() == 5||listSource.getMode() == 6) {
                newList = listController.mergeCached(newList, cacheList);
                listController.addCircles(newList, false);
            }
            // prependNewCircles reported that the list changed, so paging continues from page 2
            // after the refresh.
            if (needRefresh) {
                listSource.setPage(2);
            }
        }
        updateEmptyView();
        loadingState = 0;
    }

    private void updateEmptyView() {
        if(listController==null) return;
        // A non-empty list calls hideView(true) and allows pull-up. An empty list stops any pull,
        // stops the loading animation and calls hideView(false).
        if (listController.getItemCount() > 0) {
            emptyView.hideView(true);
            recyclerView.setPullUpEnabled(true);
        } else {
            recyclerView.stopPull();
            if (emptyView.isAnimating()) {
                emptyView.stopLoadingAnimation();
            }
            emptyView.hideView(false);
        }
    }

    private void stopRefresh() {
        if (recyclerView != null) {
            recyclerView.stopPull();
        }
    }

    /**
     * 置顶数据回调
     */
    private OnDataLoadCallBack<List<CircleSortCard>> sortCallBack = new OnDataLoadCallBack<List<CircleSortCard>>() {

        @Override
        public void onSuccess(List<CircleSortCard> data) {
            // Sort cards go to the controller only if it exists. onError leaves the current cards
            // unchanged.
            if (listController != null) {
                listController.setSortCards(data);
            }
        }

        @Override
        public void onError(int errorCode, JSONObject errorData, String errorReason) {

        }
    };

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        // The dialog is cleared through DialogFactory and the field set to null before the
        // create-circle screen opens.
        if (confirmDialog != null) {
            DialogFactory.dismissDialog(confirmDialog);
            confirmDialog = null;
        }
        CircleController.openCreateCircleForResult(CircleMyCircleActivity.this);
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    @Override
    public void onCancel(ConfirmDialog dialog) {
        // Dismisses the dialog and clears the field, so the next click on the top button builds a
        // new one.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    @Override
    public void onFragmentRefresh(String pageName) {

    }

}
