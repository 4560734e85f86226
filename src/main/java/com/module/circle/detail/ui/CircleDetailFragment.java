/*
 * Shows one circle's posts in a pull-to-refresh list, loading pages through CircleDetailListSource
 * and displaying them through CircleDetailListController. onCreateView reads the circle id and
 * role id from the arguments, and inflates and initializes only while rootView is still null.
 * Pull-down and pull-up both go through loadData, which uses the inherited mLoadingState (0 idle,
 * 1 refreshing, 2 loading more) to allow one load at a time; a successful load updates roleId,
 * userSum and the cached circle model before the list changes. The create button opens the post
 * editor for members and a join dialog for everyone else, and confirming the dialog joins through
 * XZDataAgent. The fragment also picks a visible video post for AutoPlayAssistor, and handles
 * login and post events that initData registers and onDestroy removes.
 */
package com.module.circle.detail.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.exoplayer.AutoPlayAssistor;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.home.controller.CircleItemClickHandler;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.db.LoginUserSource;
import com.module.base.controller.LoginController;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.detail.CircleDetailActivity;
import com.module.circle.detail.controller.CircleDetailListController;
import com.module.circle.detail.controller.CircleDetailListSource;
import com.module.circle.detail.listener.UpdateRoleIdListener;
import com.module.circle.home.ui.CircleBaseFragment;
import com.module.circle.widget.CreateCircleView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * The fragment is itself the click, event, auto-play, confirm-dialog and pull listener, so `this`
 * is handed to each of those registrations.
 */
public class CircleDetailFragment extends CircleBaseFragment implements View.OnClickListener,
        EventEye.IObserver, AutoPlayAssistor.IAutoPlayerListener,
        ConfirmDialog.IConfirmDialogClickListener,IPullCallBacks.IPullCallBackListener {

    /**
     * Scenario value passed to every report call, to the list controller and to the join request;
     * the list source gets the same literal directly in initData.
     */
    private static String reportScenario = "0x0819ff";
    /**
     * Tag used both when registering and when unregistering with EventEye, so the two calls must
     * keep the same tag.
     */
    private static String eventTag = "CircleDetailFragment";

    /**
     * Kept for the fragment's lifetime, so a later onCreateView returns the same tree without
     * running initViews and initData a second time.
     */
    private View rootView;
    private CreateCircleView createView;

    private IRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Released and set to null in onDestroy, which is why most methods check for null before using
     * it.
     */
    private CircleDetailListController listController = null;
    private CircleDetailListSource listSource = null;

    /**
     * Kept so that onConfirm and onCancel can dismiss the dialog that showJoinDialog opened.
     */
    private ConfirmDialog confirmDialog;
    private Observer loginObserver;
    private String circleId;
    private CirCircleModel circleModel;
    /**
     * Time of the last accepted click; onClick ignores any click that comes less than 500 ms after
     * it.
     */
    private long lastClickTime = 0;
    private AutoPlayAssistor autoPlayAssistor;
    /**
     * A roleId of 0 means the user has not joined the circle; both values are overwritten by every
     * successful load.
     */
    private int roleId,userSum;//圈子角色id

    /**
     * Stores the id and role id under the keys that onCreateView reads back, so the values survive
     * fragment re-creation through the arguments bundle.
     */
    public static CircleDetailFragment newInstance(String id, int roleId) {
        CircleDetailFragment fragment = new CircleDetailFragment();
        Bundle args = new Bundle();
        args.putString("CIRCLE_ID", id);
        args.putInt("ROLE_ID", roleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            circleId = args.getString("CIRCLE_ID");
            roleId = args.getInt("ROLE_ID");

        }
        // Cached snapshot that getCircleModel later uses as the input to refreshCircle whenever
        // the cache lookup for circleId misses.
        circleModel = CircleUtil.getCachedCircle(circleId);
        // initViews must run before initData, because initData wires listeners onto recyclerView
        // and createView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.circle_detail_post_list_fragment, container, false);
            initViews();
            initData();
        }
        setFragmentViewCreated(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Each unregister uses the same key and tag as the matching register in initData, so no
        // callbacks reach a destroyed fragment.
        EventEye.unRegisterObserver("CIRCLE_REMOVE_ALL_POST_SUCCESS", eventTag, this);
        EventEye.unRegisterObserver("CIRCLE_UPDATE_POST_INFO", eventTag, this);
        if (loginObserver != null) {
            NotificationMgr.removeObserver("LOGIN_STATE_CHANGE", loginObserver);
            loginObserver = null;
        }
        // After release the field is nulled, so that late callbacks such as updatePosts or
        // onUpdate skip their work.
        if (listController != null) {
            listController.release();
            listController = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts a refresh whenever the list is still empty, on the first show and again on any
        // later start that finds no items.
        if (listController.getItemCount() == 0) {
            recyclerView.startRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listController != null) {
            // Reporting is on only between onResume and onPause, so items are not reported while
            // the fragment is in the background.
            listController.setReportEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listController != null) {
            listController.setReportEnabled(false);
        }
    }

    @Override
    protected void onListEnter() {
        // On entering the list, the circle status is reported with value 1; nothing is reported if
        // no circle model can be found.
        super.onListEnter();
        CirCircleModel model = getCircleModel();
        if (model != null) {
            CircleReportAgent.reportCircleStatus(model, reportScenario, 1);
        }
    }

    @Override
    protected void onListExit() {
        // On leaving the list, circle detail is reported for the same scenario, again only when a
        // model exists.
        super.onListExit();
        CirCircleModel model = getCircleModel();
        if (model != null) {
            CircleReportAgent.reportCircleDetail(model, reportScenario);
        }
    }

    @Override
    public String getListReportScenario() {
        return reportScenario;
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.circle_detail_post_list_rv);

        // set layout manager.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        //下拉刷新，上拉加载
        recyclerView.setPullCallBackListener(this);
        recyclerView.setPullUpEnabled(true);
        // Sets the empty-state text and image that updateEmptyState shows when the controller has
        // no items.
        recyclerView.sendMessage(2, 4002, R.string.circle_circle_list_empty, R.drawable.lib_listview_emptyer_comics_nodata);
        createView = rootView.findViewById(R.id.circle_create_icon);
    }

    private void initData(){
        // Paging state lives here; loadData asks it for pages, and reset and replaceItems adjust
        // its page index.
        listSource = new CircleDetailListSource("0x0819ff", circleId);
        // The controller owns the adapter items that loadData, updatePosts, removePost and the
        // event handlers change.
        listController = new CircleDetailListController(reportScenario, recyclerView, this,2);
        createView.setOnClickListener(this);
        // Any change in login state re-runs onPullDown, so role and membership data are fetched
        // again for the new user.
        loginObserver = createLoginObserver();
        NotificationMgr.addObserver("LOGIN_STATE_CHANGE", loginObserver);
        EventEye.registerObserver("CIRCLE_REMOVE_ALL_POST_SUCCESS", eventTag, this);
        EventEye.registerObserver("CIRCLE_UPDATE_POST_INFO", eventTag, this);

        // Video auto play
        autoPlayAssistor = new AutoPlayAssistor();
        autoPlayAssistor.setupWithFragment(this, recyclerView, this);
        // Shows the create button while scrolling toward the top (dy < 0) and hides it for every
        // other scroll, including dy == 0.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A dy below zero shows the button; any other value hides it.
                if (dy < 0 ){
                    createView.show();
                }else{
                    createView.hide();
                }
            }
        });

    }

    /**
     * Example: a pull-up while idle sets mLoadingState to 2, asks for the next page and, on
     * success, appends the posts and sets the state back to 0.
     */
    private void loadData(final boolean isLoadMore) {
        // 1: pulling down, 2: loading more, 0: idle
        final int loadType = isLoadMore ? 2 : 1;
        // A request that comes while a load of either kind is running is dropped; onPullDown and
        // onPullUp close the other indicator before calling here.
        if (mLoadingState != 1 && mLoadingState != 2) {
            mLoadingState = isLoadMore ? 2 : 1;
            listSource.loadCirclePosts(isLoadMore,
                    new CircleDetailListSource.OnDataLoadedCallback<CirPostModel>() {
                        @Override
                        public void onDataLoaded(int roleId, int userSum,List<CirPostModel> list) {
                            // A result can arrive after the activity has started finishing; it is
                            // then ignored, and mLoadingState stays unchanged.
                            if (isActivityFinish()) {
                                return;
                            }
                            // The host activity is told the new role id only if it implements
                            // UpdateRoleIdListener.
                            if (getActivity() instanceof UpdateRoleIdListener) {
                                ((UpdateRoleIdListener) getActivity()).onRoleIdUpdated(roleId);
                            }
                            CircleDetailFragment.this.roleId=roleId;

                            CirCircleModel model = getCircleModel();
                            if (null != model){
                                model.setRoleId(roleId);
                                model.setUserSum(userSum);
                                //对application model做更新
                                if (CircleDetailFragment.this.roleId == 0){
                                    model.setIsAttention(false);
                                }else{
                                    model.setIsAttention(true);
                                }
                            }

                            // The list controller's mode is chosen from the role id returned with
                            // this page.
                            listController.setMoreMode(roleId);
                            CircleDetailFragment.this.userSum = userSum;
                            // The list changes run in the callback given to postPullResult, which
                            // is also given the type that closes the matching pull indicator.
                            recyclerView.postPullResult(loadType, () -> {
                                if (isActivityFinish()) {
                                    return;
                                }
                                if (isLoadMore) {
                                    listController.addItems(list, true);
                                } else {
                                    // After a fresh load that was accepted and held posts, the
                                    // page index becomes 2, so the next pull-up asks for the
                                    // second page.
                                    if (listController.replaceItems(list)) {
                                        if (!ListUtils.isEmpty(list)) {
                                            listSource.setPageIndex(2);
                                        }
                                    }
                                }
                                // The empty view is switched after the items change, so it
                                // reflects the new item count.
                                updateEmptyState();
                                // The state goes back to idle only after the list has been
                                // updated, which blocks a second load from starting while this one
                                // is applied.
                                mLoadingState = 0;
                                if (getActivity() instanceof CircleDetailActivity) {
                                    ((CircleDetailActivity) getActivity()).initProgressBarController();
                                }
                            });
                        }

                        @Override
                        public void onError(String message) {
                            if (isActivityFinish()) {
                                return;
                            }
                            // On failure the indicator is closed with no callback and the state
                            // reset right away, so the items already shown stay as they are.
                            recyclerView.postPullResult(loadType, null);
                            mLoadingState = 0;
                        }
                    });
        }
    }

    /**
     * Adds the given posts with the flag false (load-more passes true), then scrolls to the top so
     * the new posts can be seen; an empty list changes nothing.
     */
    public void updatePosts(List<CirPostModel> postModel){
        if (listController != null && recyclerView != null) {
            if (postModel.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                listController.addItems(postModel, false);
                recyclerView.scrollToPosition(0);
                updateEmptyState();
            }
        }
    }
    /**
     * Runs when all posts were removed: paging starts again from the beginning, the items are
     * cleared and load-more is enabled once more.
     */
    public void reset() {
        if (listSource != null) {
            listSource.resetPaging();
        }
        if (listController != null) {
            listController.clearItems();
        }
        if (recyclerView != null){
            recyclerView.showHasMoreData();
        }

    }

    public void updateItemInfo(String id, String snapshotId) {
        if (listController != null) {
            listController.updatePostId(id, snapshotId);
        }
    }

    public void removePost(String id) {
        if (listController != null) {
            listController.removeItem(id);
        }
    }

    /**
     * Switches between the content and the empty view by item count, and passes 1 or 0 to the
     * empty view's onEmptyerStop.
     */
    private void updateEmptyState() {
        if (listController != null && recyclerView != null) {
            if (listController.getItemCount() > 0) {
                recyclerView.showContent();
                recyclerView.getEmptyerView().onEmptyerStop(1);
            } else {
                recyclerView.showEmptyView();
                recyclerView.getEmptyerView().onEmptyerStop(0);
            }
        }
    }

    /**
     * The fragment listens to the dialog, so the user's choice arrives in onConfirm or onCancel.
     */
    private void showJoinDialog(Context context) {
        if (isActivityFinish()) {
            return;
        }
        confirmDialog = new ConfirmDialog(context);
        confirmDialog.setTitleRes(R.string.circle_join_dialog);
        confirmDialog.setClickListener(this);
        confirmDialog.show();
    }

    private Observer createLoginObserver() {
        // Skips the refresh when the activity is finishing; otherwise it runs the same refresh as
        // a manual pull-down.
        return (Observable observable, Object arg) -> {
            if (isActivityFinish()) {
                return;
            }
            onPullDown();
        };
    }

    public int getUserSum(){
        return userSum;
    }
    /**
     * Looks up the current cached circle first and falls back to refreshCircle with the snapshot
     * taken in onCreateView; the result can still be null.
     */
    private CirCircleModel getCircleModel() {
        CirCircleModel cacheCircle = CircleUtil.getCachedCircle(circleId);
        if (cacheCircle == null) {
            cacheCircle = CircleUtil.refreshCircle(circleModel);
        }
        return cacheCircle;
    }



    @Override
    public void onPullDown() {
        // A pull-down during load-more closes the refresh indicator through postPullResult(1,
        // null), and loadData(false) then returns without loading because mLoadingState is still
        // 2.
        if(mLoadingState == 2){
            if (recyclerView != null) {
                recyclerView.postPullResult(1, null);
            }
        }
        loadData(false);
    }

    @Override
    public void onPullUp() {
        // A pull-up during a refresh closes the load-more indicator, and loadData(true) then
        // returns without loading because mLoadingState is still 1.
        if(mLoadingState == 1){
            if (recyclerView != null) {
                recyclerView.postPullResult(2, null);
            }
        }
        loadData(true);
    }

    @Override
    public void onClick(View v) {
        // Drops a second tap that comes within 500 ms, for example at 1000 ms and then 1300 ms,
        // and drops every click while the activity is finishing.
        if ((System.currentTimeMillis() - lastClickTime < 500) || isActivityFinish()) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (v.getId() == R.id.circle_create_icon) {
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Create_post_button_click");
            // A user who is not logged in is sent to login, and no post or join flow starts.
            if (!CircleUserUtil.isLoggedIn()) {
                LoginController.openThirdLogin(getActivity());
                return;
            }
            if (TextUtils.isEmpty(circleId)) {
                CircleUtil.showFailedToast(getActivity());
            }
            // The membership check uses the cached circle; if nothing is cached for circleId, the
            // click does nothing more.
            CirCircleModel model = CircleUtil.getCachedCircle(circleId);
            if (model != null) {

                if (model.getRoleId() == 0) { //not joined yet

                    // The button stays disabled while the join dialog is open; onCancel, or either
                    // join result, enables it again.
                    createView.setEnabled(false);
                    showJoinDialog(getActivity());

                } else {
                    CircleController.openPostEditor(this, circleId);
                }
            }
        }
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        // The status is sent as "1", the same value that goes into CIRCLE_JOIN_STATE in the join
        // notification below.
        XZDataAgent.updateCircleStatus(reportScenario, circleId, null, String.valueOf(1),
                new IRequestCallback() {
                    @Override
                    public void onResult(final Result result) {
                        if (isActivityFinish()) {
                            return;
                        }
                        // role id after joining
                        roleId = 3;
                        if (createView != null) {
                            createView.setEnabled(true);
                        }
                        // The model update runs on the login executor, and the join event is
                        // posted back through rootView.post so observers are notified on the
                        // view's thread.
                        LoginUserSource.getExecutor().execute(() -> {
                            {
                                CirCircleModel model = getCircleModel();
                                if (null != model) {
                                    model.setIsAttention(true);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("CIRCLE_ID", circleId);
                                    bundle.putInt("CIRCLE_JOIN_STATE", 1);
                                    rootView.post(() -> {
                                        EventEye.notifyObservers("CIRCLE_JOINED_CIRCLE", null, bundle);
                                    });
                                }
                            }
                        });
                        // The editor is opened right away and does not wait for the executor task
                        // that updates the model.
                        CircleController.openPostEditor(CircleDetailFragment.this, circleId);
                    }

                    @Override
                    public void onError(int status, JSONObject extraData, String error) {
                        if (isActivityFinish()) {
                            return;
                        }
                        if (createView != null) {
                            createView.setEnabled(true);
                        }
                        boolean isExist = false;
                        String code = null;
                        // An error code is read only when extraData is present; a code equal to
                        // "321" gets the join-failed toast with that code, and every other case
                        // gets the generic failure toast.
                        if (extraData != null) {
                            code = extraData.optString("code");
                            isExist = "321".equals(code);
                        }
                        if (isExist) {
                            CircleUtil.showJoinFailedToast(rootView.getContext(), code);
                        } else {
                            CircleUtil.showFailedToast(rootView.getContext());
                        }
                    }

                    @Override
                    public Object parseResponse(JSONObject data) {
                        return data;
                    }
                });
    }

    @Override
    public void onCancel(ConfirmDialog dialog) {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        if (createView != null) {
            createView.setEnabled(true);
        }
    }

    @Override
    public void onUpdate(String key, EventEye.CustomObservable target, Bundle args) {
        // Clearing all posts resets the list; a post-info update refreshes the list only when its
        // CIRCLE_ID matches this circle, compared without regard to case.
        if ("CIRCLE_REMOVE_ALL_POST_SUCCESS".equals(key)) {
            reset();
        } else if ("CIRCLE_UPDATE_POST_INFO".equals(key)) {
            if (args != null) {
                String circleId = args.getString("CIRCLE_ID");
                if (this.circleId.equalsIgnoreCase(circleId)) {
                    if (listController != null) {
                        listController.refresh();
                    }
                }
            }
        }
    }

    @Override
    public boolean hasData() {
        if(listController == null) {
            return false;
        }
        return listController.getItemCount() > 0;
    }

    @Override
    public void onOfflineModeChanged(boolean offlineMode) {
    }

    /**
     * Playback follows visibility: becoming visible tries to start a video, and becoming invisible
     * or hidden stops auto-play.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        if (autoPlayAssistor != null) {
            autoPlayAssistor.tryPlay();
        }
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        if (autoPlayAssistor != null) {
            autoPlayAssistor.stopAutoPlay();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (autoPlayAssistor != null) {
            if (hidden) {
                autoPlayAssistor.stopAutoPlay();
            } else {
                autoPlayAssistor.tryPlay();
            }
        }
    }

    @Override
    public AutoPlayAssistor.AutoPlayVideoInfo getVideoInfo(Object arg) {
        if (null == listController) {
            return null;
        }

        List<CircleListItemModel> data = listController.getItems();
        final IRecyclerView recyclerView = this.recyclerView;
        int firstVisibleItem = recyclerView.getFirstVisiblePosition();
        int lastVisibleItem = recyclerView.getLastVisiblePosition();
        int itemCount = data.size();

        for (int i = firstVisibleItem; i <= lastVisibleItem; ++i) {
            // The adapter position minus the header count gives the data index; with one header,
            // visible rows 0 to 3 map to items -1 to 2, and row 0 is skipped.
            int position = i - recyclerView.getHeaderViewsCount();
            if (position < 0 || position >= itemCount) {
                continue;
            }
            CircleListItemModel item = data.get(position);

            String videoId = null;
            String videoUrl = "";
            // Default ratio used whenever the cover size is missing or has a zero side.
            float videoRatio = 1.785F;
            CirPostModel post = null;
            // Only items of type 5 or 3 that carry a CirPostModel, with a video that has an image,
            // are candidates.
            if ((item.itemType == 5 ||
                    item.itemType == 3) && (item.data instanceof CirPostModel)) {
                post = (CirPostModel) item.data;
                if (post.getVideo() != null && post.getVideo().getImage() != null) {
                    videoId = post.getPostId();
                    videoUrl = post.getVideo().getUrl();
                    int width = post.getVideo().getImage().getWidth();
                    int height = post.getVideo().getImage().getHeight();
                    if (width != 0 && height != 0) {
                        // The ratio comes from the cover image; for example 1280 by 720 gives
                        // about 1.78.
                        videoRatio = ((float) width / height);
                    }
                }
            }
            if (TextUtils.isEmpty(videoId)) {
                continue;
            }

            RecyclerView.ViewHolder rvh = recyclerView.findViewHolderForAdapterPosition(i);
            if (rvh == null) {
                // A visible row without a bound view holder ends the whole scan rather than
                // skipping to the next row.
                break;
            }
            View contentView = rvh.itemView;
            if (contentView != null) {
                View playerView = contentView.findViewById(R.id.news_player);
                if (playerView != null) {
                    View firstMediaItem = ((ViewGroup) contentView.findViewById(R.id.post_list_media_content_gv)).getChildAt(0);
                    if (firstMediaItem != null) {
                        int width = firstMediaItem.getWidth();
                        int height = firstMediaItem.getHeight();
                        // A media cell of zero size has not been laid out, so the row cannot host
                        // the player yet.
                        if (width > 0 && height > 0) {
                            if (arg == null) {
                                // without an argument the first playable visible item is taken
                                AutoPlayAssistor.AutoPlayVideoInfo playerInfo = new AutoPlayAssistor.AutoPlayVideoInfo();
                                playerInfo.container = (ViewGroup) playerView;
                                playerInfo.videoId = videoId;
                                playerInfo.videoUrl = videoUrl;
                                playerInfo.coverRatio = videoRatio;
                                playerInfo.coverWidth = width;
                                playerInfo.coverHeight = height;
                                playerInfo.videoId = post;
                                return playerInfo;
                            } else {
                                // Example: a list 1000 px high has its center at 500, so a row
                                // from 420 to 780 qualifies and a row from 520 to 900 does not.
                                int screenHeight = recyclerView.getHeight();
                                int listCenterY = screenHeight / 2;
                                int itemTop = contentView.getTop();
                                int itemBottom = contentView.getBottom();
                                if (itemTop < listCenterY && itemBottom > listCenterY) {
                                    AutoPlayAssistor.AutoPlayVideoInfo playerInfo = new AutoPlayAssistor.AutoPlayVideoInfo();
                                    playerInfo.container = (ViewGroup) playerView;
                                    playerInfo.videoId = videoId;
                                    playerInfo.videoUrl = videoUrl;
                                    playerInfo.coverRatio = videoRatio;
                                    playerInfo.coverWidth = width;
                                    playerInfo.coverHeight = height;
                                    playerInfo.videoId = post;
                                    return playerInfo;
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void onMaskClicked(Object autoPlayerObject, long duration) {
        // Playback resumes 200 ms before the reported position, never below 0; 150 gives 0 and
        // 5000 gives 4800.
        duration = Math.max(0L, duration - 200L);
        // The cast expects the CirPostModel that getVideoInfo stores into the player info.
        CirPostModel post = (CirPostModel) autoPlayerObject;
        CircleReportAgent.reportVisit(reportScenario, post);
        CircleItemClickHandler.playVideoAtPosition(getActivity(), post.getVideo(), duration, null);
    }

    public interface BundleKey {
    }
}
